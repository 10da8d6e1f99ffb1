/*
 * Holds one contact entry made of an ID, a name, descriptive text and two phone numbers, all as
 * strings. Each getter turns a null field into an empty string, so callers can read any field
 * without a null check, even one never set. The setters store values as given, null included.
 */
package com.zalvito.buyer.datamodels;

public class EmergencyContact
{
   private String contactID;

   private String contactName;

   private String contactDescription;

   private String contactNumberPrimary;

   private String contactNumberSecondary;

   /**
    * Defaults to null like the other fields; only its getter supplies the empty value.
    */
   private String additionalInformation;

	public String getContactID() {
		return contactID==null?"":contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public String getContactName() {
		return contactName==null?"":contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactDescription() {
		return contactDescription==null?"":contactDescription;
	}

	public void setContactDescription(String contactDescription) {
		this.contactDescription = contactDescription;
	}

	public String getContactNumberPrimary() {
		return contactNumberPrimary==null?"":contactNumberPrimary;
	}

	public void setContactNumberPrimary(String contactNumberPrimary) {
		this.contactNumberPrimary = contactNumberPrimary;
	}

	public String getContactNumberSecondary() {
		return contactNumberSecondary==null?"":contactNumberSecondary;
	}

	public void setContactNumberSecondary(String contactNumberSecondary) {
		this.contactNumberSecondary = contactNumberSecondary;
	}

	public String getAdditionalInformation() {
		return additionalInformation==null?"":additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
}
