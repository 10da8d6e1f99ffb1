/*
 * Holds one titled section of a partner's profile. It pairs the partner's identifiers with header
 * and description text, and keeps the creation time as an unparsed string. Getters and setters
 * pass values straight through with no defaults, so any field never set reads as null.
 */
package com.zalvito.buyer.datamodels;

public class PartnerProfileSection
{
   private String partnerProfileID ;

   private String partnerID;

   private String partnerEmail;

   private String sectionHeader;

   private String sectionDescription;

   private String secondaryDescription;

   /**
    * Unlike the other fields this one has package access, so classes in the same package can read
    * or write it without the accessors.
    */
   String createdAt;

	public String getPartnerProfileID() {
		return partnerProfileID;
	}

	public void setPartnerProfileID(String partnerProfileID) {
		this.partnerProfileID = partnerProfileID;
	}

	public String getPartnerID() {
		return partnerID;
	}

	public void setPartnerID(String partnerID) {
		this.partnerID = partnerID;
	}

	public String getPartnerEmail() {
		return partnerEmail;
	}

	public void setPartnerEmail(String partnerEmail) {
		this.partnerEmail = partnerEmail;
	}

	public String getSectionHeader() {
		return sectionHeader;
	}

	public void setSectionHeader(String sectionHeader) {
		this.sectionHeader = sectionHeader;
	}

	public String getSectionDescription() {
		return sectionDescription;
	}

	public void setSectionDescription(String sectionDescription) {
		this.sectionDescription = sectionDescription;
	}

	public String getSecondaryDescription() {
		return secondaryDescription;
	}

	public void setSecondaryDescription(String secondaryDescription) {
		this.secondaryDescription = secondaryDescription;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
