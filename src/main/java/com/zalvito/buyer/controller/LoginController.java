package com.zalvito.buyer.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.EditText;

import com.zalvito.buyer.R;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

/**
 * Controller class for Login Page
 */
public class LoginController {

    private SharedPreferences preferences;

    /**
     * Constructs with the Required context.
     *
     * @param context Application's context.
     */
    public LoginController(Context context) {
        // Uses the same preferences file as the other controllers, so the buyer keys are shared.
        this.preferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * checks whether the user is already logged in or not.
     * @return boolean true if logged in else false
     */
    public boolean isUserLoggedIn() {
        // Defaults to false when the flag was never written.
        return preferences.getBoolean(Constants.IS_USER_LOGGED_IN, false);
    }

    /**
     * Checks whether the user is new user i.e., not registered yet.
     *
     * @return boolean true if the user login first time else false.
     */
    public boolean isNewUser() {
        boolean isNewUser = false;
        String name = preferences.getString(Constants.DetailsKeys.BUYER_NAME, null);

        if(name == null || name.length() == 0)
            isNewUser = true;
        return isNewUser;
    }

    /**
     * validates the input fields from the EditText.
     *
     * @param inputField EditText from which user provides the input
     * @return boolean true if the value entered is valid else false.
     */
    public boolean validateInput(EditText inputField) {
        // Empty input fails, and only the mail ID field also shows an error. Non-empty input
        // passes only on the mail ID field, and only when it matches the email pattern. Any other
        // field id returns false.
        boolean isValidInput = false;
        String inputText = "";

        if(!inputField.getText().toString().isEmpty())
            inputText = inputField.getText().toString();
        else if(inputField.getId() == R.id.check_user_mail_id) {
            inputField.setError("Please Enter Mail Id");
            return false;
        }
        else
            return false;

        switch (inputField.getId()) {
            case R.id.check_user_mail_id:
                if(Patterns.EMAIL_ADDRESS.matcher(inputText).matches()) {
                    inputField.setError(null);
                    isValidInput = true;
                }else {
                    inputField.setError("Enter Valid Mail Id.");
                }
                break;
            default:
                break;
        }

        return isValidInput;
    }

    /**
     * Returns true for any non-empty text, without checking its format. Empty text returns false,
     * and an error is set only on the login_password field.
     */
    public boolean validateInput(FloatLabel inputField) {
        if(!inputField.getEditText().getText().toString().isEmpty())
            return true;
        else if(inputField.getId() == R.id.login_password)
            inputField.getEditText().setError("Please Enter Mobile Number");
        else
            return false;
        return false;
    }

    /**
     * Saves the buyer's mail ID in the app
     * @param buyerMailID buyer's mail ID.
     */
    public void saveBuyerMailID(String buyerMailID) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.DetailsKeys.BUYER_MAIL_ID, buyerMailID);
        // apply writes to disk asynchronously, but the new value can be read from this preferences
        // object at once.
        editor.apply();
    }

    public String getBuyerMailID() {
        return preferences.getString(Constants.DetailsKeys.BUYER_MAIL_ID, "");
    }

    /**
     * returns whether the home location is set or not
     * @return boolean true if home location is set else false.
     */
    public boolean isHomeLocationAvailable() {
        // Missing values default to "0". A stored non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        Double latitude = Double.valueOf(preferences.getString(Constants.DetailsKeys.BUYER_HOME_LAT, "0"));
        Double longitude = Double.valueOf(preferences.getString(Constants.DetailsKeys.BUYER_HOME_LON, "0"));

        // A coordinate of exactly 0 on either axis counts as unset. For example, latitude 12.9
        // with longitude 0 returns false.
        return (latitude != 0 && longitude != 0);
    }

    /**
     * Returns the home location latitude.
     * @return Home's latitude
     */
    public String getHomeLatitude() {
        if(preferences == null)
            return "0";
        return preferences.getString(Constants.DetailsKeys.BUYER_HOME_LAT, "0");
    }

    /**
     * Returns the home location longitude.
     * @return Home's longitude
     */
    public String getHomeLongitude() {
        if(preferences == null)
            return "0";
        return preferences.getString(Constants.DetailsKeys.BUYER_HOME_LON, "0");
    }

    public String getCurrentLatitude() {
        if(preferences == null)
            return "0";
        return preferences.getString(Constants.DetailsKeys.BUYER_HOME_LAT, "0");
    }

    public String getCurrentLongitude() {
        if(preferences == null)
            return "0";
        return preferences.getString(Constants.DetailsKeys.BUYER_HOME_LON, "0");
    }

    public void setShoppingLocation(String shopLocation) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.SHOPPING_LOCATION, shopLocation);
        editor.apply();
    }

    public String getShoppingLocation() {
        if(preferences == null)
            return "Current";
        // Defaults to "Current" when no shopping location has been saved.
        return preferences.getString(Constants.SHOPPING_LOCATION, "Current");
    }

    public boolean isLastKnownLocationAvailable() {
        double latitude = Double.valueOf(preferences.getString(Constants.LAST_LOCATION_LAT, "0"));
        double longitude = Double.valueOf(preferences.getString(Constants.LAST_LOCATION_LON, "0"));

        // Uses the same rule as the home location: a 0 on either axis means no last known
        // location.
        return (latitude != 0 && longitude != 0);
    }

    public Double getLastKnownLocationLat() {
        return Double.valueOf(preferences.getString(Constants.LAST_LOCATION_LAT, "0"));
    }

    public Double getLastKnownLocationLon() {
        return Double.valueOf(preferences.getString(Constants.LAST_LOCATION_LON, "0"));
    }

    public String getLastKnownLocationValue() {
        return preferences.getString(Constants.LAST_LOCATION_VALUE, "");
    }

    public void saveLastKnownLocation(double latitude, double longitude, String location) {
        SharedPreferences.Editor editor = preferences.edit();
        // Coordinates are stored as strings and read back with Double.valueOf. For example, 12.97
        // is saved as "12.97".
        editor.putString(Constants.LAST_LOCATION_LAT, String.valueOf(latitude));
        editor.putString(Constants.LAST_LOCATION_LON, String.valueOf(longitude));
        editor.putString(Constants.LAST_LOCATION_VALUE, location);
        // commit writes all three values in one synchronous write.
        editor.commit();
    }
}
