/*
 * Groups six wealth summary values into one object: total, team count, team total, contribution,
 * income and expenditure. Each field is public and also has a getter and setter that only read or
 * assign it, so both access paths see the same value; numbers stay as text, so empty or
 * non-numeric values pass through unchanged.
 */
package cn.LormeRia.PetHelper.wealth.beans;

public class WealthBean {
	public String totalIntegral;
	/**
	 * A count held as a String, so text comparison differs from numeric: "9" sorts after "10".
	 */
	public String teamCount;
	public String teamIntegral;
	public String contributeValue;
	public String incomeValue;
	public String expendValue;
	public String getTotalIntegral() {
		return totalIntegral;
	}
	public void setTotalIntegral(String totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
	public String getTeamCount() {
		return teamCount;
	}
	public void setTeamCount(String teamCount) {
		this.teamCount = teamCount;
	}
	public String getTeamIntegral() {
		return teamIntegral;
	}
	public void setTeamIntegral(String teamIntegral) {
		this.teamIntegral = teamIntegral;
	}
	public String getContributeValue() {
		return contributeValue;
	}
	public void setContributeValue(String contributeValue) {
		this.contributeValue = contributeValue;
	}
	public String getIncomeValue() {
		return incomeValue;
	}
	public void setIncomeValue(String incomeValue) {
		this.incomeValue = incomeValue;
	}
	public String getExpendValue() {
		return expendValue;
	}
	public void setExpendValue(String expendValue) {
		this.expendValue = expendValue;
	}
	@Override
	public String toString() {
		return "WealthBean [totalIntegral=" + totalIntegral + ", teamCount="
				+ teamCount + ", teamIntegral=" + teamIntegral
				+ ", contributeValue=" + contributeValue + ", incomeValue="
				+ incomeValue + ", expendValue=" + expendValue + "]";
	}
	
}
