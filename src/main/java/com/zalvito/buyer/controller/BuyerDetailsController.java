package com.zalvito.buyer.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvito.buyer.utils.Constants;

/**
 * Controller Helper Class for Buyer's details screen.
 */
public class BuyerDetailsController {

    /**
     * Only the constructor sets this; no method here reads it.
     */
    private Context context = null;
    private SharedPreferences preferences;

    /**
     * Constructs with the given context.
     *
     * @param context Application's context.
     */
    public BuyerDetailsController(Context context) {
        this.context = context;
        // Opens the same private preferences file, Constants.PREF_NAME, that LoginController and
        // NewOrderController use, so values written here are visible to them.
        this.preferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns Buyer's mail ID
     * @return String Buyer's mail ID
     */
    public String getBuyerMailID() {
        // Returns an empty string when no mail ID has been saved.
        return preferences.getString(Constants.DetailsKeys.BUYER_MAIL_ID, "");
    }

    /**
     * Returns buyer's mobile number.
     * @return String buyer's mobile number.
     */
    public String getBuyerMobileNumber() {
        return preferences.getString(Constants.DetailsKeys.BUYER_NUMBER, "");
    }

    /**
     * Checks whether the user is new user i.e., not registered yet.
     *
     * @return boolean true if the user login first time else false.
     */
    public boolean isNewUser() {
        boolean isNewUser = false;
        String name = preferences.getString(Constants.DetailsKeys.BUYER_NAME, null);

        // A stored empty name counts the same as a missing one.
        if(name == null || name.length() == 0)
            isNewUser = true;
        return isNewUser;
    }

    /**
     * Saves the buyer's details.
     *
     * @param name buyer's name
     * @param mobileNumber buyer's mobile number
     * @param mailID buyer's mail ID
     * @param apartmentDetails buyer's apartment details
     * @param address buyer's address
     * @param pincode buyer's pincode
     * @return boolean always true
     */
    public boolean validateDetails(String name, String mobileNumber, String mailID,
                                   String apartmentDetails, String address,
                                   String pincode) {
        // Checks no field. Every value is written as given and the method returns true.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_NAME, name);
        editor.putString(Constants.DetailsKeys.BUYER_NUMBER, mobileNumber);
        editor.putString(Constants.DetailsKeys.BUYER_APT_DETAILS, apartmentDetails);
        editor.putString(Constants.DetailsKeys.BUYER_ADDRESS, address);
        editor.putString(Constants.DetailsKeys.BUYER_PIN_CODE, pincode);
        editor.putString(Constants.DetailsKeys.BUYER_MAIL_ID, mailID);
        // commit writes synchronously, so the details are on disk before this returns. Its boolean
        // result is ignored.
        editor.commit();
        return true;
    }

    /**
     * Saves the login name under both the user name key and the buyer mail ID key. The same commit
     * marks the user as logged in.
     */
    public void saveCredentials(String userName, String mobileNumber) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.UserKeys.USER_NAME, userName);
        editor.putString(Constants.DetailsKeys.BUYER_MAIL_ID, userName);
        editor.putString(Constants.DetailsKeys.BUYER_NUMBER, mobileNumber);
        // LoginController.isUserLoggedIn reads this flag.
        editor.putBoolean(Constants.IS_USER_LOGGED_IN, true);
        editor.commit();
    }
}
