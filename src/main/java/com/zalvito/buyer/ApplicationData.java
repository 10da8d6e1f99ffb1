/*
 * Holds the buyer app's shared state in two places: static in-memory collections that screens fill
 * and read, and one private SharedPreferences file for the buyer profile, login flags, balance and
 * push token. All collections are static, so every reference, including INSTANCE, sees the same
 * data. setApplicationContext, or isUserLoggedIn, must run first. Until then most preference
 * readers return "", false or 0, and the unguarded writers throw. The list and map setters refill
 * the existing objects, so references taken earlier from the getters see new contents.
 * clearUserData resets almost everything for a fresh session.
 */
package com.zalvito.buyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvito.buyer.datamodels.Advertisement;
import com.zalvito.buyer.datamodels.AlbumImage;
import com.zalvito.buyer.datamodels.BalanceAmount;
import com.zalvito.buyer.datamodels.BillHead;
import com.zalvito.buyer.datamodels.BroadcastMessage;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.datamodels.Category;
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.datamodels.CommunityAlbum;
import com.zalvito.buyer.datamodels.CommunityElection;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.datamodels.CommunityPoll;
import com.zalvito.buyer.datamodels.Customer;
import com.zalvito.buyer.datamodels.EmergencyContact;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.datamodels.SellerReview;
import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationData {
    /**
     * Free-form category marker shared across screens; clearUserData resets it to "".
     */
    public static String current_category = "";
    /**
     * Created eagerly with the private constructor; since the fields are static, this object only
     * gives callers a handle to the shared state.
     */
    public static ApplicationData INSTANCE = new ApplicationData();
    public static SellerDetails current_seller;
    /**
     * Starts null and is set back to null by clearUserData.
     */
    public static SellerDetails myCommunity = null;
    private ApplicationData(){}
    /**
     * Keyed by buyer email; setCustomers rebuilds it, so with duplicate emails the last customer
     * in the list wins.
     */
    private static HashMap<String,Customer> customersByEmail = new HashMap<>();
    private static ArrayList<PlacedOrder> placedOrders = new ArrayList<PlacedOrder>();
    /**
     * Keyed by shop email and only grown by addSellers, so sellers from earlier calls stay until
     * clearUserData runs.
     */
    private static HashMap<String, SellerDetails> sellersByEmail = new HashMap<String, SellerDetails>();
    private static ArrayList<BalanceAmount> balanceAmounts = new ArrayList<>();
    private static ArrayList<BroadcastMessage> broadcastMessages = new ArrayList<>();
    private static ArrayList<ChatThread> chatThreads = new ArrayList<>();
    private static ArrayList<Advertisement> currentAds = new ArrayList<Advertisement>();
    private static HashMap<String,SellerItem> currentSellerItems = new HashMap<>();
    /**
     * Maps a location key, exactly as the caller supplied it, to the shops listed for it.
     */
    private static HashMap<String, ArrayList<SellerDetails>> availableShopsByLocation = new HashMap<String,ArrayList<SellerDetails>>();
    private static ArrayList<Category> currentCategories = new ArrayList<Category>();
    /**
     * Keyed by review reference ID; both setSellerReviews and addSellerReview merge into it rather
     * than replacing it.
     */
    private static HashMap<String,SellerReview> sellerReviewsById = new HashMap<String, SellerReview>();
    private static ArrayList<PlacedOrder> serviceRequests = new ArrayList<PlacedOrder>();
    private static ArrayList<BillHead> communityBillHeads = new ArrayList<BillHead>();
    private static ArrayList<CommunityAlbum> communityAlbums = new ArrayList<CommunityAlbum>();
    private static ArrayList<EmergencyContact> emergencyContacts = new ArrayList<EmergencyContact>();
    private static ArrayList<ChatThread> chatSubGroups = new ArrayList<ChatThread>();
    private static ArrayList<CommunityElection> communityElections = new ArrayList<CommunityElection>();
    private static ArrayList<CommunityPoll> communityPolls = new ArrayList<CommunityPoll>();
    /**
     * Plain reference set by setCommunityMember; clearUserData leaves it untouched.
     */
    private static CommunityMember communityMember = null;

    /**
     * Null until setApplicationContext or isUserLoggedIn assigns it; each method decides for
     * itself whether to guard against that.
     */
    private static SharedPreferences preferences;
    public void setApplicationContext(Context context){
        preferences = context.getSharedPreferences(Constants.PREF_NAME,Context.MODE_PRIVATE);
    }
    /**
     * Writes every profile field in one batch; apply() makes the values readable at once and
     * persists them in the background. Coordinates are stored as strings, for example 12.5 becomes
     * "12.5". Needs preferences to be set already.
     */
    public void setBuyerDetails(BuyerDetails details){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_ADDRESS,details.getBuyerAddress());
        editor.putString(Constants.DetailsKeys.BUYER_ADDRESS_ALT,details.getBuyerAddressAlt());
        editor.putString(Constants.DetailsKeys.BUYER_APT_DETAILS,details.getBuyerAptDetails());
        editor.putString(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT,details.getBuyerAptDetailsAlt());
        editor.putString(Constants.DetailsKeys.BUYER_MAIL_ID,details.getBuyerEmailID());
        editor.putString(Constants.DetailsKeys.BUYER_NUMBER,details.getBuyerMobileNuber());
        editor.putString(Constants.DetailsKeys.BUYER_NUMBER_ALT,details.getBuyerMobileNumberAlt());
        editor.putString(Constants.DetailsKeys.BUYER_NAME,details.getBuyerName());
        editor.putString(Constants.DetailsKeys.BUYER_PIN_CODE,details.getBuyerPinCode());
        editor.putString(Constants.DetailsKeys.BUYER_PIN_CODE_ALT,details.getBuyerPincodeAlt());
        editor.putString(Constants.DetailsKeys.BUYER_HOME_LON,String.valueOf(details.getLongitude()));
        editor.putString(Constants.DetailsKeys.BUYER_HOME_LAT,String.valueOf(details.getLatitude()));
        editor.putString(Constants.DetailsKeys.BUYER_COMMUNITY_NAME, details.getCommunityName());
        editor.putString(Constants.DetailsKeys.PROFILE_PIC_URL,details.getProfilePicUrl());
        editor.apply();
    }
    /**
     * Clears and refills the same list object instead of swapping it, so lists handed out earlier
     * stay valid. Passing the list returned by getPlacedOrders itself empties it before the copy,
     * leaving it empty.
     */
    public void setPlacedOrders(ArrayList<PlacedOrder> orders){
        placedOrders.clear();
        placedOrders.addAll(orders);
    }
    /**
     * Returns the live list, not a copy; changes by the caller show up for every other reader.
     */
    public ArrayList<PlacedOrder> getPlacedOrders(){return placedOrders;}
    public ArrayList<PlacedOrder> getServiceRequests(){
        return serviceRequests;
    }

    public void setServiceRequests(ArrayList<PlacedOrder> items){
        serviceRequests.clear();
        serviceRequests.addAll(items);
    }

    public HashMap<String,SellerDetails> getSellerDetailsMap(){return sellersByEmail;}

    public ArrayList<BalanceAmount> getBalanceAmounts() {
        return balanceAmounts;
    }

    public void setBalanceAmounts(ArrayList<BalanceAmount> items){
        balanceAmounts.clear();
        balanceAmounts.addAll(items);
    }

    public void setBroadcastMessages(ArrayList<BroadcastMessage> items){
        broadcastMessages.clear();
        broadcastMessages.addAll(items);
    }
    public ArrayList<BroadcastMessage> getBroadcastMessages(){
        return broadcastMessages;
    }
    public void setChatThreads(ArrayList<ChatThread> items){
        chatThreads.clear();
        chatThreads.addAll(items);
    }

    public ArrayList<ChatThread> getChatThreads(){return chatThreads;}
    /**
     * Merges into the map; a seller whose shop email is already present replaces the stored one.
     */
    public void addSellers(ArrayList<SellerDetails> sellers){
        for(int i=0; i<sellers.size(); i++){
            SellerDetails seller = sellers.get(i);
            sellersByEmail.put(seller.getShopEmail(),seller);
        }

    }
    public ArrayList<Advertisement> getCurrentAds(){
        return currentAds;
    }
    /**
     * Builds a new list on each call; it is empty when no ad's shop mail equals mail_id exactly.
     */
    public ArrayList<Advertisement> getAdsByMailId(String mail_id){
        ArrayList<Advertisement> temp = new ArrayList<>();
        for (Advertisement ad:currentAds) {
            if(ad.getShopMail().equals(mail_id))
                temp.add(ad);
        }
        return temp;
    }
    public void setCurrentSellerItems(HashMap<String,SellerItem> items){
        currentSellerItems.clear();
        currentSellerItems.putAll(items);
    }
    public HashMap<String,SellerItem> getCurrentSellerItems(){
        return currentSellerItems;
    }
    /**
     * Returns "" both when preferences is not set yet and when no mail ID was ever saved.
     */
    public String getBuyerMailId(){
        if(preferences==null)
            return "";

        return preferences.getString(Constants.DetailsKeys.BUYER_MAIL_ID,"");
    }
    public String getBuyerName(){
        if(preferences==null)
            return "";
        return preferences.getString(Constants.DetailsKeys.BUYER_NAME,"");
    }
    public String getBuyerMobileNumber(){
        if (preferences==null)
            return "";
        return preferences.getString(Constants.DetailsKeys.BUYER_NUMBER,"");
    }
    public String getBuyerAddress(){
        if(preferences==null)
            return "";
        return preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS,"");
    }
    public String getBuyerPiniCode(){
        if(preferences==null)
            return "";
        return preferences.getString(Constants.DetailsKeys.BUYER_PIN_CODE,"");
    }

    /**
     * Joins the mail ID, the separator constant and the buyer name. With nothing saved, only the
     * separator comes back.
     */
    public String getIdToLoadOrders(){
        if(preferences==null)
            return "";
        String mailId = preferences.getString(Constants.DetailsKeys.BUYER_MAIL_ID,"");
        String buyerName = preferences.getString(Constants.DetailsKeys.BUYER_NAME,"");
        return mailId+Constants.ORDER_BUYER_ID_SEP+buyerName;
    }

    /**
     * Unlike the other readers, this one sets preferences from the context when it is still null,
     * so it can be the first call made. It returns false when the flag was never written.
     */
    public boolean isUserLoggedIn(Context context){
        if(preferences==null)
            preferences = context.getSharedPreferences(Constants.PREF_NAME,Context.MODE_PRIVATE);
        return preferences.getBoolean(Constants.IS_USER_LOGGED_IN,false);
    }
    public String getBuyerAptDetails(){
        if (preferences == null)
            return "";

        return preferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS,"");
    }

    public void setAvailableShopsByLocation(HashMap<String,ArrayList<SellerDetails>> newShops){
        availableShopsByLocation.clear();
        availableShopsByLocation.putAll(newShops);
    }
    public HashMap<String, ArrayList<SellerDetails>> getAvailableShopsByLocation(){
        return availableShopsByLocation;
    }

    public ArrayList<Category> getCurrentCategories(){
        return currentCategories;
    }

    public void setCurrentCategories(ArrayList<Category> categories){
        currentCategories.clear();
        currentCategories.addAll(categories);
    }

    /**
     * Adds or overwrites by reference ID and keeps any reviews not in reviews_list.
     */
    public void setSellerReviews(ArrayList<SellerReview> reviews_list){
        for(SellerReview mReview: reviews_list){
            sellerReviewsById.put(mReview.getReferenceID(),mReview);
        }
    }

    /**
     * Returns null when no review with that reference ID has been stored.
     */
    public SellerReview getSellerReview(String referenceId){
        if(sellerReviewsById.containsKey(referenceId)){
            return sellerReviewsById.get(referenceId);
        }
        return null;
    }

    public void addSellerReview(SellerReview review){
        sellerReviewsById.put(review.getReferenceID(),review);
    }

    /**
     * No null check: preferences must already be set. Values go to the same keys setBuyerDetails
     * uses, as strings.
     */
    public void saveBuyerLocation(double latitude,double longitude){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_HOME_LON,String.valueOf(longitude));
        editor.putString(Constants.DetailsKeys.BUYER_HOME_LAT,String.valueOf(latitude));
        editor.apply();
    }

    /**
     * Stored as an int; getOutstandingBalance reads it back with 0 as the default.
     */
    public void saveOutStandingAmount(int amount){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Constants.OUT_STANDING,amount);
        editor.apply();
    }

    /**
     * Uses the literal key "GcmToken", the same key clearUserData copies across its wipe; both
     * must change together.
     */
    public void saveGcmToken(String token){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("GcmToken",token);
        editor.apply();
    }

    public String getGcmToken(){
        if(preferences==null)
            return "";

        return preferences.getString("GcmToken","");
    }

    public int getOutstandingBalance(){
        if(preferences==null)
            return 0;
        return preferences.getInt(Constants.OUT_STANDING, 0);
    }

    /**
     * Defaults to true when the flag was never written. There is no null check, so preferences
     * must be set.
     */
    public boolean getOrdersUpadteRequired(){
        return preferences.getBoolean(Constants.ORDERS_UPDATE_REQUIRED,true);
    }

    public void saveCommunityName(String mCommunityName){
        if(preferences==null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_COMMUNITY_NAME,mCommunityName);
        editor.apply();
    }

    public void setBuyerName(String mName){
        if(preferences==null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_NAME,mName);
        editor.apply();
    }

    public void setAptDetails(String apartment){
        if(preferences==null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_APT_DETAILS,apartment);
        editor.apply();
    }

    public String getCommunityName(){
        if(preferences==null)
            return "";
        return preferences.getString(Constants.DetailsKeys.BUYER_COMMUNITY_NAME,"");
    }

    /**
     * Stored under a literal key that clearUserData does not preserve, so the flag is lost when
     * the user's data is cleared.
     */
    public void setUserJoinedToCommunity(boolean isJoined){
        if(preferences==null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isUserJoinedToCommunity",isJoined);
        editor.apply();
    }

    public boolean isUserJoinedToCommunity(){
        if(preferences==null)
            return false;
        return preferences.getBoolean("isUserJoinedToCommunity",false);
    }

    /**
     * All four of name, address, apartment and number must be non-empty; the pin code is not
     * checked. For example, name "A", address "B", apartment "" gives false.
     */
    public boolean isHomeAddressAvailable(){
        if(preferences==null)
            return false;
        String mName = preferences.getString(Constants.DetailsKeys.BUYER_NAME,"");
        String mAddress = preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS,"");
        String mApt = preferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS,"");
        String mNumber = preferences.getString(Constants.DetailsKeys.BUYER_NUMBER,"");

        if(mName.isEmpty()||mAddress.isEmpty()||mApt.isEmpty()||mNumber.isEmpty())
            return false;
        return true;
    }

    /**
     * Checks only the alternate number, address and apartment; the buyer name is shared with the
     * home address and is not tested.
     */
    public boolean isAlternateAddressAvailable(){
        if(preferences==null)
            return false;

        String mNumber = preferences.getString(Constants.DetailsKeys.BUYER_NUMBER_ALT,"");
        String mAddress = preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS_ALT,"");
        String mApt = preferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT,"");

        if(mNumber.isEmpty()||mAddress.isEmpty()||mApt.isEmpty())
            return false;
        return true;
    }

    public HashMap<String, Customer> getCustomersMap(){
        return customersByEmail;
    }

    /**
     * Rebuilds the map from scratch, keyed by each customer's buyer email.
     */
    public void setCustomers(ArrayList<Customer> customers){
        customersByEmail.clear();
        for (Customer cus: customers) {
            customersByEmail.put(cus.getBuyerEmail(), cus);
        }
    }

    public ArrayList<BillHead> getCommunityBillHeads(){
        return communityBillHeads;
    }

    /**
     * Empties every cached collection and the static selections, then wipes the preference file.
     * communityMember is not reset.
     */
    public void clearUserData(){
        current_category = "";
        current_seller = null;
        myCommunity = null;
        sellersByEmail.clear();
        placedOrders.clear();
        currentAds.clear();
        currentSellerItems.clear();
        availableShopsByLocation.clear();
        currentCategories.clear();
        balanceAmounts.clear();
        broadcastMessages.clear();
        chatThreads.clear();
        customersByEmail.clear();
        serviceRequests.clear();
        sellerReviewsById.clear();
        communityBillHeads.clear();
        emergencyContacts.clear();
        communityAlbums.clear();
        chatSubGroups.clear();
        communityElections.clear();
        communityPolls.clear();
        // Wipes the whole preference file but carries the last known location and the device's
        // push token across it (the login screens read the token after this). The values must be
        // read before clear(), because they are gone once the first commit() runs.
        // Missing lat/lon come back as "0" and a missing value as "". preferences must already be
        // set here.
        String last_location_lat = preferences.getString(Constants.LAST_LOCATION_LAT,"0");
        String last_location_lon = preferences.getString(Constants.LAST_LOCATION_LON,"0");
        String last_location_value = preferences.getString(Constants.LAST_LOCATION_VALUE,"");
        String gcm_token = preferences.getString("GcmToken","");
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        // The same editor is reused after the first commit; the second commit writes these four
        // values to disk before the method returns.
        editor.putString(Constants.LAST_LOCATION_LAT,last_location_lat);
        editor.putString(Constants.LAST_LOCATION_LON,last_location_lon);
        editor.putString(Constants.LAST_LOCATION_VALUE,last_location_value);
        editor.putString("GcmToken",gcm_token);
        editor.commit();
    }

    public String getProfilePicUrl(){
        if(preferences==null)
            return "";
        return  preferences.getString(Constants.DetailsKeys.PROFILE_PIC_URL,"");
    }

    public void saveProfilePicPath(String profilePicPath){
        if(preferences==null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.PROFILE_PIC_URL,profilePicPath);
        editor.apply();
    }

    public ArrayList<CommunityAlbum> getCommunityAlbums(){
        return communityAlbums;
    }
    /**
     * Refills the existing list so earlier references from getCommunityAlbums stay current.
     */
    public void setCommunityAlbums(ArrayList<CommunityAlbum> albums){communityAlbums.clear();communityAlbums.addAll(albums);}
    /**
     * Returns the images of the first album whose ID equals id. When none matches, it returns a
     * new empty list, never null.
     */
    public ArrayList<AlbumImage> getAlbumImagesAsList(String id){
        for (CommunityAlbum album: communityAlbums) {
            if(id.equals(album.getID())){
                return album.getAlbumImagesAsList();
            }
        }
        return new ArrayList<AlbumImage>();
    }
    public ArrayList<EmergencyContact> getEmergencyContacts(){
        return emergencyContacts;
    }

    public ArrayList<ChatThread> getChatSubGroups(){
        return chatSubGroups;
    }
    public void setChatSubGroups(ArrayList<ChatThread> sub_groups){
        chatSubGroups.clear();
        chatSubGroups.addAll(sub_groups);
    }
    /**
     * Moves the thread to the front. An entry with a matching ID is removed, then the new one is
     * inserted at index 0. For example, [A, B, C] updated with B' becomes [B', A, C].
     */
    public void updateChatSubGroup(ChatThread thread){

        //Check if the thread is already present
        for (ChatThread sub_group: chatSubGroups) {
            if(thread.getThreadID()==sub_group.getThreadID()){
                // The break right after remove is required. Continuing the for-each over a list
                // just changed would throw ConcurrentModificationException, and it also means only
                // the first match is removed.
                chatSubGroups.remove(sub_group);
                break;
            }
        }
        chatSubGroups.add(0,thread);
    }
    public ArrayList<CommunityElection> getCommunityElections(){return communityElections;}
    public ArrayList<CommunityPoll>  getCommunityPolls(){
        return communityPolls;
    }
    public CommunityMember getCommunityMember(){
        return communityMember;
    }
    public void setCommunityMember(CommunityMember user){
        communityMember = user;
    }
}
