/*
 * Holds one member's record as plain fields with getters and setters, plus two strings derived
 * from them. String fields start as empty strings, but setters accept null, and only some getters
 * turn null back into a default: memberStatus reads as "Approved", and profilePicUrl, blockName
 * and apartmentNumber read as empty; the rest return whatever was set. The isOwner and isResident
 * flags together drive the ownership label.
 */
package com.zalvito.buyer.datamodels;

public class CommunityMember
{
	private String membershipNumber="";

	private String blockName="";

	private String apartmentNumber="";

	private boolean billPayer=false ;

	private String memberID = "";

	private String memberEmail = "";

	private String memberName = "";

	private String mobileNumber = "";

	private String memberStatus = "";

	private boolean isOwner=false;

	private boolean isResident=false;

	private String profilePicUrl="";

	/**
	 * Held as a string, not a flag; no getter here converts it.
	 */
	private String hasVisitors="";

	private String inHouseStores="";

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getMemberEmail() {
		return memberEmail;
	}

	public void setMemberEmail(String memberEmail) {
		this.memberEmail = memberEmail;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}


	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * Only null maps to "Approved"; an empty status set from data stays empty.
	 */
	public String getMemberStatus() {
		return memberStatus==null?"Approved":memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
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

	public String getProfilePicUrl()
	{
		return profilePicUrl==null?"":profilePicUrl;
	}

	public void setProfilePicUrl(String profilePicUrl)
	{
		this.profilePicUrl = profilePicUrl;
	}

	public String getMembershipNumber() {
		return membershipNumber;
	}

	public void setMembershipNumber(String membershipNumber) {
		this.membershipNumber = membershipNumber;
	}

	public String getBlockName() {
		return blockName==null?"":blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public String getApartmentNumber() {
		return apartmentNumber==null?"":apartmentNumber;
	}

	public void setApartmentNumber(String apartmentNumber) {
		this.apartmentNumber = apartmentNumber;
	}

	public boolean isBillPayer() {
		return billPayer;
	}

	public void setBillPayer(boolean billPayer) {
		this.billPayer = billPayer;
	}

	/**
	 * Maps the two flags to a label: both true gives "Owner, Resident", owner alone "Owner,
	 * Non-Resident", resident alone "Tenant", and neither gives an empty string.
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

	/**
	 * Reads the fields directly: block "B" and apartment "12" give "B, 12", and with both left
	 * empty the result is ", ".
	 */
	public String getApartmentDetails()
	{
	  return blockName+", "+apartmentNumber;
	}

	public String getHasVisitors() {
		return hasVisitors;
	}

	public void setHasVisitors(String hasVisitors) {
		this.hasVisitors = hasVisitors;
	}

	public String getInHouseStores() {
		return inHouseStores;
	}

	public void setInHouseStores(String inHouseStores) {
		this.inHouseStores = inHouseStores;
	}
}
