/*
 * Holds one apartment's block, number and membership number, and whether the person is an owner
 * and whether they are a resident. These are two separate flags, so both can be true.
 */
package com.zalvito.buyer.datamodels;

/**
 * Data Holder class for apartment details.
 */
public class ApartmentDetails {

    private String blockName;
    private boolean isOwner;
    private boolean isResident;
    private String apartmentNumber;
    private String membershipNumber;

    public String getBlockName() {
        // Turns null into "" so callers can display the block without a null check. The apartment
        // and membership numbers get no such fallback and may return null.
        return blockName == null ? "" : blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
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

    public String getApartmentNumber() {
        return apartmentNumber;
    }

    public void setApartmentNumber(String apartmentNumber) {
        this.apartmentNumber = apartmentNumber;
    }

    public String getMembershipNumber() {
        return membershipNumber;
    }

    public void setMembershipNumber(String membershipNumber) {
        this.membershipNumber = membershipNumber;
    }
}
