/*
 * Holds a buyer's details and derives missing values from others on read. The buyer ID carries two
 * parts joined by "----". The email and name getters split it when their own field is empty, then
 * store the part they took. Status reads as "Approved" when null. The apartment text is built from
 * block and apartment number when both are present, and otherwise comes from buyerAptDetails.
 */
package com.zalvito.buyer.datamodels;

import android.text.TextUtils;

public class Customer
{
	private String buyerEmail;

	private String buyerName;

	private String buyerNumber;

	private String buyerID;

	private String buyerAptDetails;

	private String status;

	private boolean isOwner;

	private boolean isResident;

	private String profilePicUrl;

	private String membershipNumber;

	private String blockName;

	private String apartmentNumber;

	private int businessProfiles=0;

    // Falls back to the email part of the "email----name" buyer ID
    public String getBuyerEmail() {

		// The extracted part is written back into buyerEmail, so once read it no longer follows
		// later setBuyerID calls; an empty or null ID stores an empty string.
		if(TextUtils.isEmpty(buyerEmail)) {
			if (TextUtils.isEmpty(buyerID)) {
				buyerEmail = "";
			} else {
				// Example: an ID of "x----Ann" yields "x"; an ID without the separator yields the
				// whole ID, since split then returns one element.
				buyerEmail = buyerID.split("----")[0];
			}
		}
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    // Falls back to the name part of the "email----name" buyer ID
    public String getBuyerName() {
		if(TextUtils.isEmpty(buyerName))
		{
			// Here the ID must contain "----", since index 1 is read; "x----Ann " stores "Ann "
			// and the method returns "Ann", because trimming happens only on the way out.
			if(TextUtils.isEmpty(buyerID))
				buyerName = "";
			else
			  buyerName = buyerID.split("----")[1];
		}
        return buyerName.trim();
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerNumber() {
        return buyerNumber;
    }

    public void setBuyerNumber(String buyerNumber) {
        this.buyerNumber = buyerNumber;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

	public String getBuyerAptDetails() {
		return buyerAptDetails;
	}

	public void setBuyerAptDetails(String buyerAptDetails) {
		this.buyerAptDetails = buyerAptDetails;
	}

	public String getStatus() {
		// Only null maps to "Approved"; an empty status is returned as is.
		return status==null?"Approved":status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean owner) {
		isOwner = owner;
	}

	public boolean isResident() {
		return isResident;
	}

	public void setResident(boolean resident) {
		isResident = resident;
	}

    public String getProfilePicUrl() {
    	return profilePicUrl==null?"":profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

	public String getMembershipNumber() {
		return membershipNumber;
	}

	public void setMembershipNumber(String membershipNumber)
	{
		this.membershipNumber = membershipNumber;
	}

	public String getBlockName() {
		return blockName==null?"":blockName;
	}

	public void setBlockName(String blockName)
	{
		this.blockName = blockName;
	}

	public String getApartmentNumber()
	{
		return apartmentNumber==null?"":apartmentNumber;
	}

	public void setApartmentNumber(String apartmentNumber)
	{
		this.apartmentNumber = apartmentNumber;
	}

	public int getBusinessProfiles() {
		return businessProfiles;
	}

	public void setBusinessProfiles(int businessProfiles) {
		this.businessProfiles = businessProfiles;
	}

	/**
	 * Same mapping as on a community member: both flags give "Owner, Resident", owner only "Owner,
	 * Non-Resident", resident only "Tenant", and neither gives an empty string.
	 */
	public String getResidentOwnerShip()
	{
		if(isOwner && isResident)
			return "Owner, Resident";
		else if(isOwner)
			return "Owner, Non-Resident";
		else if(isResident)
			return "Tenant";
		else
			return "";
	}

	public String getApartmentDetails()
	{
		// The getters turn null into empty, so a null block or apartment also selects
		// buyerAptDetails; block "B" with apartment "12" gives "B, 12".
		if(getBlockName().isEmpty() || getApartmentNumber().isEmpty())
		  return buyerAptDetails;
		else
		  return blockName+", "+apartmentNumber;
	}
}
