package com.zalvito.buyer.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

/**
 * Controller Helper Class for new order screen.
 */
public class NewOrderController {

    private Context context = null;
    private SharedPreferences preferences;

    /**
     * Constructs with the given context.
     *
     * @param context Application's context.
     */
    public NewOrderController(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * validates the input fields from the FloatLabel.
     *
     * @param inputField FloatLabel from which user provides the input
     */
    public void validateInput(FloatLabel inputField) {
        // Sets or clears the error on the field's EditText and returns nothing. Callers must check
        // the error state themselves.
        if(!inputField.getEditText().getText().toString().isEmpty()) {

            String inputText = inputField.getEditText().getText().toString();

            switch (inputField.getId()) {
                case R.id.new_delivery_comm_apt:
                    inputField.getEditText().setError(null);
                    break;
                case R.id.new_delivery_address:
                    inputField.getEditText().setError(null);
                    break;
                case R.id.new_delivery_pin_code:
                    // Compares the character count only. "56001" (5 characters) is flagged, while
                    // any 6-character text passes.
                    if(inputText.length() != 6)
                        inputField.getEditText().setError("Please Enter 6 digit PIN code.");
                    break;
                case R.id.new_delivery_contact_number:
                    // Also counts characters: exactly 10 are needed to avoid the error.
                    if (inputText.length() != 10)
                        inputField.getEditText().setError("Please Enter 10 digit mobile number.");
                    break;

                // Non-empty fields with any other id have their error cleared.
                default:
                    inputField.getEditText().setError(null);
                    break;
            }
        } else {
            switch (inputField.getId()) {
                case R.id.new_delivery_comm_apt:
                    inputField.getEditText().setError("Enter Community Name and Appartment details.");
                    break;
                case R.id.new_delivery_address:
                    inputField.getEditText().setError("Please add valid address.");
                    break;
                case R.id.new_delivery_pin_code:
                    inputField.getEditText().setError("Don't leave PIN code empty.");
                    break;
                case R.id.new_delivery_contact_number:
                    inputField.getEditText().setError("Please add valid mobile number.");
                    break;
                // Empty fields with any other id keep whatever error they already had.
                default:
                    break;
            }
        }
    }


    /**
     * validates the delivery details provided by the buyer
     * @param buyerAlternateContactNumber alternate contact number
     * @param buyerAddress delivery address
     * @param buyerAddressPinCode delivery PIN code
     * @param buyerAddressAptDetails delivery apartment details
     * @return boolean true if the delivery details are valid
     */
    public boolean validateDetails(String buyerAlternateContactNumber, String buyerAddress,
                                   String buyerAddressPinCode,
                                   String buyerAddressAptDetails) {

        // None of the four arguments may be null, since equals is called on each. Any empty value
        // shows a toast and nothing is saved.
        if(buyerAlternateContactNumber.equals("") || buyerAddress.equals("") || buyerAddressPinCode.equals("")
                || buyerAddressAptDetails.equals("")) {
            Toast.makeText(context, "Don't leave Fields Empty", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Writes only the alternate (_ALT) keys, so the primary address is left as it was.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Constants.DetailsKeys.BUYER_NUMBER_ALT, buyerAlternateContactNumber);
            editor.putString(Constants.DetailsKeys.BUYER_ADDRESS_ALT, buyerAddress);
            editor.putString(Constants.DetailsKeys.BUYER_PIN_CODE_ALT, buyerAddressPinCode);
            editor.putString(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT, buyerAddressAptDetails);
            editor.commit();
            return true;
        }
    }

    public boolean validateBuyerDetails(String buyerName, String buyerAddress, String buyerPinCode, String buyerAptDetails) {
        // Checks only name, address and apartment details for empty. buyerPinCode is saved as
        // given.
        if(buyerName.equals("") || buyerAddress.equals("") || buyerAptDetails.equals("")) {
            Toast.makeText(context, "Don't leave Fields Empty", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Constants.DetailsKeys.BUYER_NAME, buyerName);
            editor.putString(Constants.DetailsKeys.BUYER_ADDRESS, buyerAddress);
            editor.putString(Constants.DetailsKeys.BUYER_PIN_CODE, buyerPinCode);
            editor.putString(Constants.DetailsKeys.BUYER_APT_DETAILS, buyerAptDetails);
            editor.commit();
            return true;
        }
    }


    /**
     * provides the current shop location
     * @return current shop location
     */
    public String getCurrentShopLocation() {
        // Reads the buyer address key and returns an empty string when it was never saved.
        return preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS, "");
    }

    public String getCurrentDeliveryAddress() {
        // Builds lines joined by ",\n" in this order: name, apartment details, address, number,
        // PIN code.
        String address = preferences.getString(Constants.DetailsKeys.BUYER_NAME, "");
        address += ",\n";
        // This static flag chooses between the primary keys and the alternate _ALT keys.
        if(OrderSummaryActivity.isDeliveryToHome) {
            address += preferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS, "");
            address += ",\n";
            address += preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS, "");
            address += ",\n";
            address += preferences.getString(Constants.DetailsKeys.BUYER_NUMBER, "");
            address += ",\n";
            address += preferences.getString(Constants.DetailsKeys.BUYER_PIN_CODE, "");
        } else {
            address += preferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT, "");
            address += ",\n";
            address += preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS_ALT, "");
            address += ",\n";
            address += preferences.getString(Constants.DetailsKeys.BUYER_NUMBER_ALT, "");
            address += ",\n";
            address += preferences.getString(Constants.DetailsKeys.BUYER_PIN_CODE_ALT, "");
        }
        // Missing keys leave empty segments. For example, if only a name is saved, the result is
        // "Name,\n,\n,\n,\n".
        return address;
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
}
