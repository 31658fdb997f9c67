/*
 * Holds a single day's contribution entry as two text fields, readable directly or through
 * accessors, with no parsing or validation; toString prints both values, null ones included.
 */
package cn.LormeRia.PetHelper.wealth.beans;

public class PersonalContributeMonthDetailBean {
	
	public String days;
	public String contributeIntegral;
	
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getContributeIntegral() {
		return contributeIntegral;
	}
	public void setContributeIntegral(String contributeIntegral) {
		this.contributeIntegral = contributeIntegral;
	}
	@Override
	public String toString() {
		return "PersonalContributeMonthDetailBean [days=" + days
				+ ", contributeIntegral=" + contributeIntegral + "]";
	}
	
	
}
