/*
 * Gson fills this envelope from each ApiInterface reply: a status code, an error text, an untyped
 * output, and many typed payload fields, of which a reply sets only those whose keys it contains.
 * Gson matches JSON keys through the @SerializedName values and writes the fields directly, so the
 * getters and setters serve app code only. Keys a reply lacks leave object and array fields null
 * and int fields 0, so callers must null-check the payload they read.
 */
package com.zalvito.buyer.retrofit;

import com.google.gson.annotations.SerializedName;
import com.zalvito.buyer.datamodels.ApartmentDetails;
import com.zalvito.buyer.datamodels.BusinessProfile;
import com.zalvito.buyer.datamodels.ChatMessage;
import com.zalvito.buyer.datamodels.ChatParticipant;
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.datamodels.CommunityElection;
import com.zalvito.buyer.datamodels.CommunityElectionOption;
import com.zalvito.buyer.datamodels.CommunityFacility;
import com.zalvito.buyer.datamodels.CommunityFacilityBooking;
import com.zalvito.buyer.datamodels.CommunityInformGate;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.Installation;
import com.zalvito.buyer.datamodels.PartnerProfileSection;
import com.zalvito.buyer.datamodels.ResidentDetails;
import com.zalvito.buyer.datamodels.ResidentIdentityProof;
import com.zalvito.buyer.datamodels.ResidentPet;
import com.zalvito.buyer.datamodels.ResidentVehicle;
import com.zalvito.buyer.datamodels.SellerDetails;

public class ApiResponse {

    /**
     * Read from the key statuscode; its getter and setter keep that lower-case spelling while the
     * field is statusCode, so renaming one does not rename the others.
     */
    @SerializedName("statuscode")
    private int statusCode;

    /**
     * Stays null when the reply has no error key, so a null check, not an empty check, tells
     * whether the server sent one.
     */
    @SerializedName("error")
    private String error;

    /**
     * Declared as Object, so Gson builds it from whatever JSON arrives: objects become maps,
     * arrays lists, numbers Double and strings String; callers must cast or convert it themselves.
     */
    @SerializedName("output")
    private Object output;

    @SerializedName("chatMessage")
    private ChatMessage chatMessage;

    /**
     * chatMessage and residentIdentityProof hold one record each; the plural
     * residentIdentityProofs field further down is a separate key.
     */
    @SerializedName("residentIdentityProof")
    private ResidentIdentityProof residentIdentityProof;

    @SerializedName("businessProfile")
    private BusinessProfile businessProfile;

    /**
     * Holds a ChatThread under the key chatSubGroup, so a created sub-group is read with the same
     * model as an entry of the chatThreads list.
     */
    @SerializedName("chatSubGroup")
    private ChatThread chatSubGroup;

    /**
     * Array fields stay null when the key is absent and become empty arrays when it holds [], so
     * callers need to handle both.
     */
    @SerializedName("chatParticipants")
    private ChatParticipant[] chatParticipants;

    @SerializedName("partnerProfileSections")
    private PartnerProfileSection[] partnerProfileSections;

    /**
     * The singular and plural facility fields use separate keys, communityFacility and
     * communityFacilities, and Gson fills each only from its own key.
     */
    @SerializedName("communityFacility")
    private CommunityFacility communityFacility;

    @SerializedName("communityFacilities")
    private CommunityFacility[] communityFacilities;

    @SerializedName("communityFacilityBooking")
    private CommunityFacilityBooking communityFacilityBooking;

    /**
     * Filled from the key facilityBookings, not communityFacilityBookings, even though the single
     * booking uses communityFacilityBooking.
     */
    @SerializedName("facilityBookings")
    private CommunityFacilityBooking[] facilityBookings;

    @SerializedName("communityMember")
    private CommunityMember communityMember;

    /**
     * Owner and tenant records use the same CommunityMember model as the single communityMember
     * field.
     */
    @SerializedName("ownerTenants")
    private CommunityMember[] ownerTenants;

    @SerializedName("apartmentDetails")
    private ApartmentDetails apartmentDetails;

    @SerializedName("staffExitInfo")
    private CommunityInformGate[] staffExitInfo;

    /**
     * Singular in key but an array in type: residentDetails maps to a list of ResidentDetails, not
     * one record.
     */
    @SerializedName("residentDetails")
    private ResidentDetails[] residentDetails;

    @SerializedName("inHouseStores")
    private SellerDetails[] inHouseStores;

    @SerializedName("residentVehicles")
    private ResidentVehicle[] residentVehicles;

    @SerializedName("residentPets")
    private ResidentPet[] residentPets;

    @SerializedName("residentIdentityProofs")
    private ResidentIdentityProof[] residentIdentityProofs;

    /**
     * Separate from the single businessProfile field; a reply may fill either, both or neither,
     * depending on its keys.
     */
    @SerializedName("businessProfiles")
    private BusinessProfile[] businessProfiles;

    @SerializedName("chatThreads")
    private ChatThread[] chatThreads;

    @SerializedName("communityElections")
    private CommunityElection[] communityElections;

    /**
     * A single CommunityElection, read from electionDetails, separate from the communityElections
     * list above.
     */
    @SerializedName("electionDetails")
    private CommunityElection electionDetails;

    @SerializedName("electionOptions")
    private CommunityElectionOption[] electionOptions;

    @SerializedName("installations")
    private Installation[] installations;

    /**
     * An int, so a reply without optionsSelected gives 0, and callers cannot tell a missing count
     * from a real zero.
     */
    @SerializedName("optionsSelected")
    private int optionsSelected;

    /**
     * Returns 0 when the reply had no statuscode key, since int fields default to 0.
     */
    public int getStatuscode() {
        return statusCode;
    }

    public void setStatuscode(int statuscode) {
        this.statusCode = statuscode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the value as Gson built it, such as a map, list, Double, String or Boolean, so
     * numbers read from it are doubles: a 5 in the reply comes back as 5.0.
     */
    public Object getOutput() {
        return output;
    }

    public void setOutput(Object output) {
        this.output = output;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ResidentIdentityProof getResidentIdentityProof() {
        return residentIdentityProof;
    }

    public void setResidentIdentityProof(ResidentIdentityProof residentIdentityProof) {
        this.residentIdentityProof = residentIdentityProof;
    }

    public BusinessProfile getBusinessProfile() {
        return businessProfile;
    }

    public void setBusinessProfile(BusinessProfile businessProfile) {
        this.businessProfile = businessProfile;
    }

    public ChatThread getChatSubGroup() {
        return chatSubGroup;
    }

    public void setChatSubGroup(ChatThread chatSubGroup) {
        this.chatSubGroup = chatSubGroup;
    }

    /**
     * Array getters hand back the stored array itself, so changing its elements changes what every
     * later getter call sees.
     */
    public ChatParticipant[] getChatParticipants() {
        return chatParticipants;
    }

    public void setChatParticipants(ChatParticipant[] chatParticipants) {
        this.chatParticipants = chatParticipants;
    }

    public ApartmentDetails getApartmentDetails() {
        return apartmentDetails;
    }

    public void setApartmentDetails(ApartmentDetails apartmentDetails) {
        this.apartmentDetails = apartmentDetails;
    }

    public CommunityMember[] getOwnerTenants() {
        return ownerTenants;
    }

    public void setOwnerTenants(CommunityMember[] ownerTenants) {
        this.ownerTenants = ownerTenants;
    }

    public ResidentDetails[] getResidentDetails() {
        return residentDetails;
    }

    public void setResidentDetails(ResidentDetails[] residentDetails) {
        this.residentDetails = residentDetails;
    }

    public ResidentVehicle[] getResidentVehicles() {
        return residentVehicles;
    }

    public void setResidentVehicles(ResidentVehicle[] residentVehicles) {
        this.residentVehicles = residentVehicles;
    }

    public ResidentPet[] getResidentPets() {
        return residentPets;
    }

    public void setResidentPets(ResidentPet[] residentPets) {
        this.residentPets = residentPets;
    }

    public ResidentIdentityProof[] getResidentIdentityProofs() {
        return residentIdentityProofs;
    }

    public void setResidentIdentityProofs(ResidentIdentityProof[] residentIdentityProofs) {
        this.residentIdentityProofs = residentIdentityProofs;
    }

    public BusinessProfile[] getBusinessProfiles() {
        return businessProfiles;
    }

    public void setBusinessProfiles(BusinessProfile[] businessProfiles) {
        this.businessProfiles = businessProfiles;
    }

    public CommunityElection[] getCommunityElections() {
        return communityElections;
    }

    public void setCommunityElections(CommunityElection[] communityElections) {
        this.communityElections = communityElections;
    }

    public CommunityElection getElectionDetails() {
        return electionDetails;
    }

    public void setElectionDetails(CommunityElection electionDetails) {
        this.electionDetails = electionDetails;
    }

    public CommunityElectionOption[] getElectionOptions() {
        return electionOptions;
    }

    public void setElectionOptions(CommunityElectionOption[] electionOptions) {
        this.electionOptions = electionOptions;
    }

    /**
     * Returns 0 both for an explicit zero and for a reply that lacked the key.
     */
    public int getOptionsSelected() {
        return optionsSelected;
    }

    public void setOptionsSelected(int optionsSelected) {
        this.optionsSelected = optionsSelected;
    }

    public Installation[] getInstallations() {
        return installations;
    }

    public void setInstallations(Installation[] installations) {
        this.installations = installations;
    }

    public CommunityMember getCommunityMember() {
        return communityMember;
    }

    public void setCommunityMember(CommunityMember communityMember) {
        this.communityMember = communityMember;
    }

    public ChatThread[] getChatThreads() {
        return chatThreads;
    }

    public void setChatThreads(ChatThread[] chatThreads) {
        this.chatThreads = chatThreads;
    }

    public CommunityInformGate[] getStaffExitInfo() {
        return staffExitInfo;
    }

    public void setStaffExitInfo(CommunityInformGate[] staffExitInfo) {
        this.staffExitInfo = staffExitInfo;
    }

    public CommunityFacility[] getCommunityFacilities() {
        return communityFacilities;
    }

    public void setCommunityFacilities(CommunityFacility[] communityFacilities) {
        this.communityFacilities = communityFacilities;
    }

    public CommunityFacility getCommunityFacility() {
        return communityFacility;
    }

    public void setCommunityFacility(CommunityFacility communityFacility) {
        this.communityFacility = communityFacility;
    }

    public CommunityFacilityBooking getCommunityFacilityBooking() {
        return communityFacilityBooking;
    }

    public void setCommunityFacilityBooking(CommunityFacilityBooking communityFacilityBooking) {
        this.communityFacilityBooking = communityFacilityBooking;
    }

    /**
     * Returns the array filled from facilityBookings, which is distinct from the single booking
     * returned by getCommunityFacilityBooking.
     */
    public CommunityFacilityBooking[] getFacilityBookings() {
        return facilityBookings;
    }

    public void setFacilityBookings(CommunityFacilityBooking[] facilityBookings) {
        this.facilityBookings = facilityBookings;
    }

    public PartnerProfileSection[] getPartnerProfileSections() {
        return partnerProfileSections;
    }

    public void setPartnerProfileSections(PartnerProfileSection[] partnerProfileSections) {
        this.partnerProfileSections = partnerProfileSections;
    }

    /**
     * Returns null when the reply carried no inHouseStores key, as with each payload getter here.
     */
    public SellerDetails[] getInHouseStores() {
        return inHouseStores;
    }

    public void setInHouseStores(SellerDetails[] inHouseStores) {
        this.inHouseStores = inHouseStores;
    }
}
