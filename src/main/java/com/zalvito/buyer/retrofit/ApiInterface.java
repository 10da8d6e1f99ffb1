/*
 * Declares the server calls as Retrofit methods. Each one POSTs a multipart form to a path
 * resolved against the client's base URL and yields a Call whose reply Gson turns into an
 * ApiResponse. Callers get an implementation from Retrofit.create on the ApiClient client and put
 * each form field into the map as a text part. They then run the call with execute or enqueue,
 * since building the Call sends nothing. Several endpoints come in pairs that share one path, one
 * taking an extra file part and one without it.
 */
package com.zalvito.buyer.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiInterface {

    @Multipart
    @POST("saveBusinessProfile")
    Call<ApiResponse> saveBusinessProfile(@PartMap Map<String, RequestBody> postData,
                                          @Part MultipartBody.Part file);

    /**
     * Same path as the method above, for saving without a file; Java tells the two apart by
     * parameter count.
     */
    @POST("saveBusinessProfile")
    @Multipart
    Call<ApiResponse> saveBusinessProfile(@PartMap Map<String, RequestBody> postData);

    @POST("updateApartmentBillPayer")
    @Multipart
    Call<ApiResponse> updateApartmentBillPayer(@PartMap Map<String, RequestBody> postData);

    /**
     * The method name differs from the path, so finding the server endpoint needs the path string,
     * not the method name.
     */
    @POST("saveResidentIdentityProof")
    @Multipart
    Call<ApiResponse> saveIdentityProof(@PartMap Map<String, RequestBody> postData,
                                        @Part MultipartBody.Part file);

    @POST("saveResidentIdentityProof")
    @Multipart
    Call<ApiResponse> saveIdentityProof(@PartMap Map<String, RequestBody> postData);

    @POST("addChatParticipants")
    @Multipart
    Call<ApiResponse> addChatParticipants(@PartMap Map<String, RequestBody> postData);

    @POST("updateChatParticipant")
    @Multipart
    Call<ApiResponse> updateChatParticipant(@PartMap Map<String, RequestBody> postData);

    @POST("createChatSubGroup")
    @Multipart
    Call<ApiResponse> createChatSubGroup(@PartMap Map<String, RequestBody> postData,
                                         @Part MultipartBody.Part file);

    @POST("createChatSubGroup")
    @Multipart
    Call<ApiResponse> createChatSubGroup(@PartMap Map<String, RequestBody> postData);

    /**
     * Both overloads post to sendChatDocument, so text-only messages go through the same endpoint
     * as ones with a file.
     */
    @POST("sendChatDocument")
    @Multipart
    Call<ApiResponse> sendChatMessage(@PartMap Map<String, RequestBody> postData,
                                      @Part MultipartBody.Part file);

    @POST("sendChatDocument")
    @Multipart
    Call<ApiResponse> sendChatMessage(@PartMap Map<String, RequestBody> postData);

    /**
     * Lookups also go out as multipart POSTs, so their parameters travel in the part map rather
     * than the URL.
     */
    @POST("getPartnerProfileDetails")
    @Multipart
    Call<ApiResponse> getPartnerProfileDetails(@PartMap Map<String, RequestBody> postData);

    @POST("getResidentCompleteDetails")
    @Multipart
    Call<ApiResponse> getResidentCompleteDetails(@PartMap Map<String, RequestBody> postData);

    /**
     * Unlike the paired endpoints, this one has no overload without the file part.
     */
    @POST("updateProfilePic")
    @Multipart
    Call<ApiResponse> updateProfilePic(@PartMap Map<String, RequestBody> postData,
                                       @Part MultipartBody.Part file);

    @POST("getInstallationsList")
    @Multipart
    Call<ApiResponse> getInstallationsList(@PartMap Map<String, RequestBody> postData);

    @POST("getCommunityMemberDetails")
    @Multipart
    Call<ApiResponse> getCommunityMemberDetails(@PartMap Map<String, RequestBody> postData);

    @POST("getPartnerChatThreads")
    @Multipart
    Call<ApiResponse> getPartnerChatThreads(@PartMap Map<String, RequestBody> postData);

    @POST("deleteChatMessage")
    @Multipart
    Call<ApiResponse> deleteChatMessage(@PartMap Map<String, RequestBody> postData);

    @POST("getCommunityElections")
    @Multipart
    Call<ApiResponse> getCommunityElections(@PartMap Map<String, RequestBody> postData);

    @POST("getCommunityElectionDetails")
    @Multipart
    Call<ApiResponse> getCommunityElectionDetails(@PartMap Map<String, RequestBody> postData);

    @POST("lockDeviceForElection")
    @Multipart
    Call<ApiResponse> lockDeviceForElection(@PartMap Map<String, RequestBody> postData);

    @POST("submitVotesForElection")
    @Multipart
    Call<ApiResponse> submitVotesForElection(@PartMap Map<String, RequestBody> postData);

    @POST("getInformationForStaffExit")
    @Multipart
    Call<ApiResponse> getInformationForStaffExit(@PartMap Map<String, RequestBody> postData);

    @POST("informGateOnStaffExit")
    @Multipart
    Call<ApiResponse> informGateOnStaffExit(@PartMap Map<String, RequestBody> postData);

    @POST("sendEmergencyAlertToSecurity")
    @Multipart
    Call<ApiResponse> sendEmergencyAlertToSecurity(@PartMap Map<String, RequestBody> postData);

    @POST("getCommunityFacilities")
    @Multipart
    Call<ApiResponse> getCommunityFacilities(@PartMap Map<String, RequestBody> postData);

    @POST("getCommunityFacilityDetails")
    @Multipart
    Call<ApiResponse> getCommunityFacilityDetails(@PartMap Map<String, RequestBody> postData);

    @POST("getCommunityFacilityBookings")
    @Multipart
    Call<ApiResponse> getCommunityFacilityBookings(@PartMap Map<String, RequestBody> postData);

    @POST("saveCommunityFacilityBooking")
    @Multipart
    Call<ApiResponse> saveCommunityFacilityBooking(@PartMap Map<String, RequestBody> postData);

    @POST("updateFacilityBookingStatus")
    @Multipart
    Call<ApiResponse> updateFacilityBookingStatus(@PartMap Map<String, RequestBody> postData);

    @POST("loadCommunityInHouseStores")
    @Multipart
    Call<ApiResponse> loadCommunityInHouseStores(@PartMap Map<String, RequestBody> postData);

}
