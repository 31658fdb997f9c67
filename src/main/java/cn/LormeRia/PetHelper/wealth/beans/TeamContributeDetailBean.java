/*
 * Holds one month's team contribution record: month, years, team contribution and award values,
 * all plain strings stored exactly as set with no conversion, and toString lists all four.
 */
package cn.LormeRia.PetHelper.wealth.beans;

public class TeamContributeDetailBean {
	public String month;
	public String years;
	/**
	 * Kept as text, so callers doing arithmetic must parse it themselves.
	 */
	public String teamContribute;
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
	public String getTeamContribute() {
		return teamContribute;
	}
	public void setTeamContribute(String teamContribute) {
		this.teamContribute = teamContribute;
	}
	public String getAwardIntegral() {
		return awardIntegral;
	}
	public void setAwardIntegral(String awardIntegral) {
		this.awardIntegral = awardIntegral;
	}
	@Override
	public String toString() {
		return "TeamContributeDetailBean [month=" + month + ", years=" + years
				+ ", teamContribute=" + teamContribute + ", awardIntegral="
				+ awardIntegral + "]";
	}
	
	
}
