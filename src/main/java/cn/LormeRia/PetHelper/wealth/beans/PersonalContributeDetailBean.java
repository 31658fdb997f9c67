/*
 * Holds one month's personal contribution record as four text fields, readable directly or through
 * getter/setter pairs; nothing is parsed or checked, so any string or null is kept as given.
 */
package cn.LormeRia.PetHelper.wealth.beans;

public class PersonalContributeDetailBean {
	public String month;
	public String years;
	public String personalContribute;
	public String awardIntegral;
	
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getYears() {
		return years;
	}
	public void setYears(String years) {
		this.years = years;
	}
	public String getPersonalContribute() {
		return personalContribute;
	}
	public void setPersonalContribute(String personalContribute) {
		this.personalContribute = personalContribute;
	}
	public String getAwardIntegral() {
		return awardIntegral;
	}
	public void setAwardIntegral(String awardIntegral) {
		this.awardIntegral = awardIntegral;
	}
	@Override
	public String toString() {
		// Every field is included, so unset values print as null.
		return "PersonalContributeDetailBean [month=" + month + ", years="
				+ years + ", personalContribute=" + personalContribute
				+ ", awardIntegral=" + awardIntegral + "]";
	}
	
	
}
