/*
 * Reads and writes the buyer's delivery details in the app's private shared preferences, and sends
 * a new order and its pictures to the server. validateInput only sets or clears error messages on
 * form fields, while validateDetails and validateBuyerDetails store the alternate and the primary
 * address sets under separate keys. getCurrentDeliveryAddress reads back one of those two sets,
 * chosen by the static OrderSummaryActivity.isDeliveryToHome flag. uploadPictures and createOrder
 * block on the network and let failures escape as exceptions, so they have to run on a worker
 * thread.
 */
package com.zalvito.buyer.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Controller Helper Class for new order screen.
 */
public class NewOrderController {

    /**
     * Used for the Toast messages in the two save methods and for building each file part in
     * uploadPictures.
     */
    private Context context = null;
    private SharedPreferences preferences;

    /**
     * Constructs with the given context.
     *
     * @param context Application's context.
     */
    public NewOrderController(Context context) {
        this.context = context;
        // Every read and write in this class goes through this one private preferences file. The
        // other controllers open the same Constants.PREF_NAME file, so keys written here are
        // visible to them.
        this.preferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * validates the input fields from the FloatLabel.
     *
     * @param inputField FloatLabel from which user provides the input
     */
    public void validateInput(FloatLabel inputField) {
        // The method returns nothing, so callers learn the outcome only from the error shown on
        // the field.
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
                    // Length counts characters, not digits: "56001" (5 characters) gets the error
                    // and "560001" does not.
                    if(inputText.length() != 6)
                        inputField.getEditText().setError("Please Enter 6 digit PIN code.");
                    break;
                case R.id.new_delivery_contact_number:
                    if (inputText.length() != 10)
                        inputField.getEditText().setError("Please Enter 10 digit mobile number.");
                    break;

                default:
                    inputField.getEditText().setError(null);
                    break;
            }
        } else {
            // An empty field gets a message specific to its id; an unknown id gets no message.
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

        // One empty field is enough to stop the save. equals is called on each argument, so none
        // of them may be null.
        if(buyerAlternateContactNumber.equals("") || buyerAddress.equals("") || buyerAddressPinCode.equals("")
                || buyerAddressAptDetails.equals("")) {
            Toast.makeText(context, "Don't leave Fields Empty", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Stores the alternate set under the _ALT keys, which getCurrentDeliveryAddress reads
            // when delivery is not to home. commit() writes synchronously, so a read made right
            // after this method returns sees the new values.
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
        // buyerPinCode is not part of the emptiness check, so an empty pin code is saved as it is.
        if(buyerName.equals("") || buyerAddress.equals("") || buyerAptDetails.equals("")) {
            Toast.makeText(context, "Don't leave Fields Empty", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Writes the primary set that getCurrentDeliveryAddress reads when delivery is to
            // home.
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
        // Returns the saved primary address, or "" if none has been saved.
        return preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS, "");
    }

    public String getCurrentDeliveryAddress() {
        // Parts are joined with ",\n" after the buyer's name. For name "N", apartment "B-12",
        // address "MG Road", number "9876543210" and pin "560001", the result is "N,\nB-12,\nMG
        // Road,\n9876543210,\n560001". A missing key adds "", but its separators still appear.
        String address = preferences.getString(Constants.DetailsKeys.BUYER_NAME, "");
        address += ",\n";
        // This static flag from another screen decides whether the primary set or the _ALT set is
        // used.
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
        return address;
    }

    /**
     * Checks whether the user is new user i.e., not registered yet.
     *
     * @return boolean true if the user login first time else false.
     */
    public boolean isNewUser() {
        boolean isNewUser = false;
        // A null default lets a missing name and an empty name both count as a new user.
        String name = preferences.getString(Constants.DetailsKeys.BUYER_NAME, null);

        if(name == null || name.length() == 0)
            isNewUser = true;
        return isNewUser;
    }

    /**
     * Uploads the pictures to ORDER_IMAGE_UPLOAD_URL as "<orderID>_<n>.jpg", off the main thread.
     *
     * @return the stored file names joined by commas, or null when an upload failed
     */
    public String uploadPictures(String orderID, List<String> pictures) throws Exception {
        // Collects the stored file names, separated by commas. An empty pictures list returns "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < pictures.size(); i++) {
            // Sends one multipart request per picture, numbered from 1. For order "X", the second
            // picture is sent as "X_2.jpg".
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fileName", orderID + "_" + (i + 1) + ".jpg")
                    .addPart(ApiClient.getFilePart(context, "uploadFile", new File(pictures.get(i))))
                    .build();
            Request request = new Request.Builder().url(Constants.Urls.ORDER_IMAGE_UPLOAD_URL).post(body).build();
            // Each picture gets a fresh OkHttpClient. execute() blocks until the server replies
            // and throws on a connection failure.
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                JSONObject result = new JSONObject(response.body().string());
                // A non-200 statuscode stops the loop and returns null. Pictures uploaded before
                // that point have already been sent.
                if (result.getInt("statuscode") != 200) {
                    return null;
                }
                // Uses the server's fileName if one is returned, otherwise the name that was sent.
                // A comma goes before every name except the first, giving for example
                // "X_1.jpg,X_2.jpg".
                names.append(i == 0 ? "" : ",").append(result.optString("fileName", orderID + "_" + (i + 1) + ".jpg"));
            } finally {
                // Closes the response on every path, including an early return or a JSON parse
                // error.
                response.close();
            }
        }
        return names.toString();
    }

    /**
     * Creates the order (or one-tap request) with PLACE_NEW_ORDER_URL, off the main thread.
     *
     * @return true when the server's statuscode is 200
     */
    public boolean createOrder(PlacedOrder order) throws Exception {
        // The JSON keys are copied from the order exactly as written, including
        // "orderDeliverAdress", so the request body keeps these names.
        JSONObject json = new JSONObject();
        json.put("orderID", order.getOrderID());
        json.put("buyerID", order.getBuyerID());
        json.put("sellerID", order.getSellerID());
        json.put("selectedItems", order.getSelectedItems());
        json.put("itemsDescription", order.getItemsDescription());
        json.put("itemsListImage", order.getItemsListImage());
        json.put("itemsListImageUrl", order.getItemsListImageUrl());
        json.put("orderDeliverAdress", order.getOrderDeliverAdress());
        json.put("orderStatus", order.getOrderStatus());
        json.put("paymentStatus", order.getPaymentStatus());
        json.put("promoCode", order.getPromoCode());
        HttpPost post = new HttpPost(Constants.Urls.PLACE_NEW_ORDER_URL);
        // The body is sent as UTF-8 text with a JSON content type.
        post.setEntity(new StringEntity(json.toString(), "UTF8"));
        post.setHeader("Content-type", "application/json");
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(post);
            // Returns true only when a response arrives and its body has statuscode 200. A body
            // without a statuscode makes getInt throw a JSONException instead of returning false.
            return response != null && new JSONObject(EntityUtils.toString(response.getEntity())).getInt("statuscode") == 200;
        } finally {
            // Shuts down the client's connections on every path, including when execute or parsing
            // throws.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
