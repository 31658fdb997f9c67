/*
 * Describes one team member row: identifier, name, referee identifier, team size, and this month's
 * personal and team contribution. All six values are public strings with pass-through accessors,
 * so nothing is parsed, trimmed or validated, and toString joins every field in declaration order.
 */
package cn.LormeRia.PetHelper.wealth.beans;

public class WealthMyTeamMineBean {
	public String number;
	public String name;
	/**
	 * Stored as given; no link to another member is resolved here.
	 */
	public String refereeNumber;
	public String teamCount;
	public String personalMonthContribute;
	public String teamMonthContribute;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefereeNumber() {
		return refereeNumber;
	}

	public void setRefereeNumber(String refereeNumber) {
		this.refereeNumber = refereeNumber;
	}

	public String getTeamCount() {
		return teamCount;
	}

	public void setTeamCount(String teamCount) {
		this.teamCount = teamCount;
	}

	public String getPersonalMonthContribute() {
		return personalMonthContribute;
	}

	public void setPersonalMonthContribute(String personalMonthContribute) {
		this.personalMonthContribute = personalMonthContribute;
	}

	public String getTeamMonthContribute() {
		return teamMonthContribute;
	}

	public void setTeamMonthContribute(String teamMonthContribute) {
		this.teamMonthContribute = teamMonthContribute;
	}

	
	
	@Override
	public String toString() {
		return "WealthMyTeamMineBean [number=" + number + ", name=" + name
				+ ", refereeNumber=" + refereeNumber + ", teamCount="
				+ teamCount + ", personalMonthContribute="
				+ personalMonthContribute + ", teamMonthContribute="
				+ teamMonthContribute + "]";
	}

}
