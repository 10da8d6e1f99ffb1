/*
 * Holds one pet record linked to a user ID, with type, vaccination value and update time all kept
 * as strings.
 */
package com.zalvito.buyer.datamodels;

public class ResidentPet
{
	private String ID;

	private String userID;

	private String petType;

	private String vaccinated;

	private String updatedAt;

	/**
	 * Only the ID getter maps null to an empty string; the other getters can return null.
	 */
	public String getID() {
		return ID==null?"":ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPetType() {
		return petType;
	}

	public void setPetType(String petType) {
		this.petType = petType;
	}

	public String getVaccinated() {
		return vaccinated;
	}

	public void setVaccinated(String vaccinated) {
		this.vaccinated = vaccinated;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
