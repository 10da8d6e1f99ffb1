/*
 * Holds app-wide static values in one place: preference key names, string separators, action and
 * channel identifiers, server base addresses, and nested holders for endpoint addresses, key
 * strings and shared formatters. No logic runs here except the field initialisers. They run once,
 * when Constants or a nested class is first used. Most fields are non-final static, so any code
 * can reassign them at runtime and every later reader sees the new value. The two final ones are
 * instead copied into callers at compile time.
 */
package com.zalvito.buyer.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Constants {

    public static String PREF_NAME = "ZalvitoBuyer";
    /**
     * Latitude and longitude are kept under separate keys, so a reader needs both, and writing
     * only one leaves a pair that mixes two locations. Renaming any key string here makes values
     * saved under the old string unreachable.
     */
    public static String LAST_LOCATION_LAT = "LastKnownLocationLat";
    public static String LAST_LOCATION_LON = "LastKnownLocationLon";
    public static String LAST_LOCATION_VALUE = "LastKnownLocationValue";
    /**
     * Neither ';' nor '-' is a regular-expression metacharacter outside a character class, so
     * these separators can be passed to String.split as they are.
     */
    public static String SELECTED_ITEM_SEP = ";;";
    public static String SELLER_ITEM_ID_SEP = "--";
    public static String _PREF_SHOP = "_PrefShop";
    public static String APP_ADMINS = "";
    public static String OUT_STANDING = "outStanding";
    public static String ORDERS_UPDATE_REQUIRED = "ordersUpdateRequired";
    public static String CHAT_NOTIFICATIONS_ON_OFF = "ChatNotificationsOnOff";
    public static String IS_USER_LOGGED_IN = "IsLoggedIn";
    public static String CHAT_MESSAGE_LISTENER_THREADS = "com.zalvito.buyer.activities.ChatMessagesListenerTreads";
    public static String CHAT_MESSAGE_LISTENER_CHATTING = "com.zalvito.buyer.activities.ChatMessagesListenerChatting";
    public static String CHANNEL_ID = "com.zalvito.buyer";
    /**
     * This is the same three-dash text as ORDER_SELLER_ID_SEP, so a joined string cannot show
     * which of the two separators produced it.
     */
    public static String IMAGE_NAME_SEP = "---";
    /**
     * Unlike most fields here, this one is final. As a compile-time constant its text is copied
     * into every class that uses it, so a change takes effect only after those classes are
     * recompiled, and it cannot be reassigned at runtime.
     */
    public static final String GCM_TOKEN = "GcmToken";
    public static String SHOPPING_LOCATION = "ShoppingLocation";
    public static String CATEGORY_SERVICES = "Services";
    public static final String PROJECT_NUMEBR = "YOUR_GCM_SENDER_ID";
    public static String CALL_ACTION = "com.zalvito.buyer.CALL";
    /**
     * FileProvider only builds content URIs for an authority that matches a declared provider, so
     * this must equal the authority declared for ZalvitoFileProvider.
     */
    public static String FILE_PROVIDER_AUTHORITY = "com.zalvito.buyer.utils.zalvitoFileProvider";
    /**
     * BASE_URL, API_BASE_URL, TEST_API_BASE_URL and IMAGES_BASE_URL are each written out in full
     * rather than built from one another, so moving the server means editing every one. Each ends
     * with '/', which the Urls entries rely on because they append names with no separator.
     */
    public static String BASE_URL = "https://marketplace.example/admin/";
    public static String API_BASE_URL = "https://marketplace.example/admin/api/android/";
    public static String TEST_API_BASE_URL = "https://marketplace.example/admin/api/test/";
    public static String IMAGES_BASE_URL = "https://marketplace.example/admin/images/";
    /**
     * ORDER_BUYER_ID_SEP is this value plus one more '-', so text joined with four dashes also
     * matches three. Splitting "a----b" on "---" yields "a" and "-b", so split only on the
     * separator that did the joining.
     */
    public static String ORDER_SELLER_ID_SEP = "---";
    public static String ORDER_BUYER_ID_SEP = "----";

    public static String GUEST_ENTRY_REQUEST = "com.zalvito.buyer.GUEST_ENTRY_REQUEST";
    public static String GUEST_REQUEST_APPROVE = "com.zalvito.buyer.GUEST_REQUEST_APPROVE";
    public static String GUEST_REQUEST_DECLINE = "com.zalvito.buyer.GUEST_REQUEST_DECLINE";

    /**
     * Each entry is built by concatenation when Urls is first initialised, reading the outer base
     * fields at that moment. Reassigning a base field afterwards does not change entries already
     * built, so any switch of base must happen before Urls is first touched.
     */
    public static class Urls {
        public static String CHECK_FOR_USER_URL = API_BASE_URL + "checkForUser";
        public static String SIGN_UP_URL = API_BASE_URL + "signUpNewBuyer";
        public static String LOG_IN_URL = API_BASE_URL + "loginExistingUser";
        public static String SAVE_BUYER_HOME_ADDRESS = API_BASE_URL + "saveBuyerHomeAddress";
        public static String UPDATE_BUYER_DETAILS_URL = API_BASE_URL + "updateBuyerDetails";
        public static String GET_SELLER_ITEMS_URL = API_BASE_URL + "getSellerItemsByID";
        public static String PLACE_NEW_ORDER_URL = API_BASE_URL + "createOrdersForBuyer";
        public static String LOAD_ADVERTISEMENTS_URL = API_BASE_URL + "getAdsByLocation";
        public static String GET_ORDERS_DETAILS_URL = API_BASE_URL + "getOrderDetailsForBuyer";
        public static String UPDATE_BUYER_ALT_ADDRESS_URL = API_BASE_URL + "updateBuyerAltAdrress";
        public static String UPDATE_ORDER_DETAILS_URL = API_BASE_URL + "updatePlacedOrderDetails";
        public static String GET_SELLER_DETAILS_BY_MAIL_URL = API_BASE_URL + "getSellerDetailsByMailId";
        public static String GET_SHOPS_AVAILABILITY = API_BASE_URL + "getShopsAvailabilityByLatLon";
        public static String UPDATE_PASSWORD_URL = API_BASE_URL + "updateUserPassword";
        public static String GENERATE_OTP_URL = API_BASE_URL + "generateOTP";
        public static String LOAD_SHOPS_BY_LOCATION = API_BASE_URL + "getShopsByLocation";
        public static String ADD_NEW_CALL_LOG = API_BASE_URL + "addCallLog";
        public static String SAVE_INSTALLATION_URL = API_BASE_URL + "addInstallation";
        public static String SEND_NOTIFICATION_URL = API_BASE_URL + "sendNormalNofication";
        public static String ADD_SELLER_REVIEW = API_BASE_URL + "addSellerReview";
        public static String CHECK_USER_STATUS_URL = API_BASE_URL + "checkUserStatus";
        public static String SAVE_BUYER_LOCATION = API_BASE_URL + "updateBuyerHomeLocation";
        public static String SEND_CRASH_REPORT_URL = API_BASE_URL + "reportNewCrash";
        public static String LOAD_BALANCE_AMOUNTS_URL = API_BASE_URL + "getBalanceAmountsForBuyer";
        public static String LOAD_ALL_CATEGORIES = API_BASE_URL + "getAvailableCategories";
        public static String GET_CHAT_MESSAGES_URL = API_BASE_URL + "getChatMessages";
        public static String LOAD_BROADCAST_MESSAGES_URL = API_BASE_URL + "getBroadcastMessages";
        public static String SAVE_COMMUNITY_NAME = API_BASE_URL + "saveNewCommunity";
        public static String SAVE_PAYMENT_TRANSACTION = API_BASE_URL + "savePaymentTransaction";
        public static String GET_COMMUNITY_NAMES = API_BASE_URL + "getCommunityNamesList";
        public static String VERIFY_PROMO_CODE_URL = API_BASE_URL + "verifyPromoCode";
        public static String VERIFY_RESIDENT_REQUEST = API_BASE_URL + "verifyCommunityJoinResident";
        public static String JOIN_COMMUNITY = API_BASE_URL + "sendRequestToJoinCommunity";
        public static String GET_RESIDENTS_LIST_URL = API_BASE_URL + "getCommunityResidentsList";
        public static String GET_COMMUNITY_ADS = API_BASE_URL + "getCommunityAds";
        public static String GET_COMMUNITY_BROAD_CASTS = API_BASE_URL + "getCommunityBroadcasts";
        public static String GET_SERVICE_REQUESTS = API_BASE_URL + "getServiceRequests";
        public static String GET_PLACED_ORDERS = API_BASE_URL + "getPlacedOrders";
        public static String GET_CURRENT_MONTH_BILLS = API_BASE_URL + "getCurrentMonthBills";
        public static String GET_COMMUNITY_BILL_HEADS = API_BASE_URL + "getCommunityBillHeads";
        public static String GET_RESIDENT_COMPLETE_DETAILS = API_BASE_URL + "getResidentCompleteDetails";
        public static String GET_COMMUNITY_MONTHLY_BILLS = API_BASE_URL + "getCommunityMonthlyBills";
        public static String SAVE_RESIDENT_DETAILS = API_BASE_URL + "saveResidentDetails";
        public static String SAVE_VEHICLE_DETAILS = API_BASE_URL + "saveVehicleDetails";
        public static String SAVE_PET_DETAILS = API_BASE_URL + "savePetDetails";
        public static String GET_COMMUNITY_POLLS = API_BASE_URL + "getCommunityPolls";
        public static String GET_COMMUNITY_POLL_DETAILS = API_BASE_URL + "getCommunityPollDetails";
        public static String CREATE_NEW_COMMUNITY_POLL = API_BASE_URL + "createNewCommunityPoll";
        public static String SUBMIT_COMMUNITY_POLL_OPTION = API_BASE_URL + "submitCommunityPollOption";
        public static String UPDATE_PROFILE_PIC = API_BASE_URL + "updateProfilePic";
        public static String GET_COMMUNITY_ALBUMS = API_BASE_URL + "getCommunityAlbums";
        public static String GET_EMERGENCY_CONTACTS = API_BASE_URL + "getEmergencyContacts";
        public static String GET_COMMUNITY_GUESTS = API_BASE_URL + "getCommunityGuests";
        public static String UPDATE_GUEST_REQUEST_STATUS = API_BASE_URL + "updateGuestRequestStatus";
        public static String LOAD_BUSINESS_PROFILE = API_BASE_URL + "loadBusinessProfile";
        public static String GET_CHAT_SUB_GROUPS_URL = API_BASE_URL + "getChatSubGroups";
        public static String GET_CHAT_GROUP_INFO_URL = API_BASE_URL + "getChatGroupInfo";
        public static String GET_COMMUNITY_STAFF_LISTINGS = API_BASE_URL + "getCommunityStaffListings";
        public static String GET_STAFF_ALLOCATIONS = API_BASE_URL + "getStaffAllocations";
        public static String ADD_COMMUNITY_GUEST = API_BASE_URL + "addUpdateCommunityGuest";
        public static String DELETE_STAFF_ALLOCATIONS = API_BASE_URL + "deleteStaffAllocations";
        public static String GET_COMMUNITY_STAFF = API_BASE_URL + "getCommunityStaff";
        public static String SAVE_STAFF_ALLOCATIONS = API_BASE_URL + "saveStaffAllocations";

        /**
         * Folder prefixes end in '/', so a caller appends only the file name. The two upload
         * entries below use BASE_URL instead and name a script directly.
         */
        public static String PROFILE_PICS_FOLDER_PATH = IMAGES_BASE_URL + "profilePics/";
        public static String ORDERS_IMAGE_BASE_URL = IMAGES_BASE_URL + "placeorders/";
        public static String CHAT_THREAD_ICON_PATH = IMAGES_BASE_URL + "chatThreadIcons/";
        public static String BUSINESS_PROFILE_LOGOS = IMAGES_BASE_URL + "businessLogos/";
        public static String RESIDENT_IDENTITY_PROOFS = IMAGES_BASE_URL + "residentIdentityProofs/";
        public static String PROFILE_PIC_UPLOAD_URL = BASE_URL + "saveProfilePic.php";
        public static String ORDER_IMAGE_UPLOAD_URL = BASE_URL + "orderImageUpload.php";
    }

    public static class SellerKeys {
        public static String SELLER_EMAIL = "shopEmail";
    }

    /**
     * A Java field name and its key string can differ, e.g. BUYER_NUMBER is "buyerMobileNuber" and
     * BUYER_HOME_LAT is "latitude". The string is what gets used, so it must match the other side
     * exactly, spelling included.
     */
    public static class DetailsKeys {
        public static String BUYER_NAME = "buyerName";
        public static String BUYER_NUMBER = "buyerMobileNuber";
        public static String BUYER_NUMBER_ALT = "buyerMobileNumberAlt";
        public static String BUYER_MAIL_ID = "buyerEmailID";
        public static String BUYER_COMMUNITY_NAME = "communityName";
        public static String BUYER_APT_DETAILS = "buyerAptDetails";
        public static String BUYER_APT_DETAILS_ALT = "buyerAptDetailsAlt";
        public static String BUYER_ADDRESS = "buyerAddress";
        public static String BUYER_ADDRESS_ALT = "buyerAddressAlt";
        public static String BUYER_PIN_CODE = "buyerPinCode";
        public static String BUYER_PIN_CODE_ALT = "buyerPincodeAlt";
        public static String BUYER_HOME_LAT = "latitude";
        public static String BUYER_HOME_LON = "longitude";
        public static String PROFILE_PIC_URL = "profilePicUrl";
    }

    public static class UserKeys {
        public static String USER_NAME = "mailID";
        public static String USER_PWD = "user_password";
        public static String USER_TYPE = "userType";
    }

    public static class Formats {
        /**
         * The negative subpattern after ';' supplies only its '-' prefix, while the digits follow
         * the positive pattern. So 1234.5 becomes "+1,234.50", -1234.5 becomes "-1,234.50" and
         * zero becomes "+0.00".
         */
        public static DecimalFormat SIGNED_NUMBER_FORMAT = new DecimalFormat("+#,##0.00;-#");
        /**
         * HH is the 24-hour clock, while the display formats use hh with a, which is a 12-hour
         * clock plus an AM/PM marker. None of these formatters is given a Locale or TimeZone, so
         * they use the device defaults in effect when Formats was initialised.
         */
        public static SimpleDateFormat DATE_TIME_SERVER_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public static SimpleDateFormat DATE_TIME_DISPLAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        public static SimpleDateFormat DATE_TIME_DISPLAY_SHORT_FORMAT = new SimpleDateFormat("MMM dd, hh:mm a");
        public static SimpleDateFormat DATE_TIME_DISPLAY_FULL_FORMAT = new SimpleDateFormat("EEE MMM dd, hh:mm a");
        /**
         * Parsing with this pattern reads only year and month, so the day becomes 1 and the time
         * midnight.
         */
        public static SimpleDateFormat DATE_MONTH_SERVER_FORMAT = new SimpleDateFormat("yyyy-MM");
        /**
         * MMMM prints the full month name and MMM the abbreviation, both in the default locale.
         */
        public static SimpleDateFormat MONTH_DISPLAY_FORMAT = new SimpleDateFormat("MMMM yyyy");
        public static SimpleDateFormat DATE_MONTH_DISPLAY_FORMAT = new SimpleDateFormat("MMMM dd, yyyy");
        public static SimpleDateFormat DATE_SERVER_FORMAT = new SimpleDateFormat("yyyy-MM-dd");


    }
}
