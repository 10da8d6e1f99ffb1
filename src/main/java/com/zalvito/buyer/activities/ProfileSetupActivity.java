/*
 * Lets a buyer enter or edit a name, address, pin code and apartment details, prefilled from
 * shared preferences, and posts them to a server as JSON. onResume asks BuyerDetailsController
 * whether the user is new and sets isNewProfile. onClick then uses that flag to start either
 * SaveBuyerHomeAddress or UpdateBuyerDetails. Before a task starts, onClick copies the form
 * values, plus the mail ID and mobile number held by the controller, into activity fields that the
 * task reads on its worker thread. Each task shows a progress dialog, sends the request, reads a
 * statuscode from the reply and finishes the screen on 200.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ProfileSetupActivity extends AppCompatActivity implements View.OnClickListener{

    private FloatLabel nameField, addressField, pinCodeField, aptDetailsField;
    private Button saveButton, skipButton;
    private BuyerDetailsController buyerDetailsController;
    /**
     * Set in onClick just before a task is executed; the inner tasks take no parameters and read
     * these fields instead, so they must be filled before execute.
     */
    private String buyerName, buyerAddress, buyerPinCode, buyerAptDetails, buyerMailId, buyerMobileNumber;
    /**
     * Only a default; onResume overwrites it from the controller each time the screen comes to the
     * foreground, before any click can happen.
     */
    private boolean isNewProfile = true;
    /**
     * The dialog of the most recently started task, kept so onDestroy can close it if the activity
     * goes away while a request is still running.
     */
    private ProgressDialog shownDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_profile);

        nameField = (FloatLabel)findViewById(R.id.userName);
        addressField = (FloatLabel)findViewById(R.id.userAddress);
        pinCodeField = (FloatLabel)findViewById(R.id.userPinCode);
        aptDetailsField = (FloatLabel)findViewById(R.id.userCommApt);

        saveButton = (Button)findViewById(R.id.setProfile);
        skipButton = (Button)findViewById(R.id.skip_btn);

        buyerDetailsController = new BuyerDetailsController(getApplicationContext());

        saveButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        setActionBarView();
    }

    @Override
    protected void onDestroy() {
        // Closes a still-visible progress dialog before the activity is torn down, so no dialog
        // window stays attached to a destroyed activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        buyerDetailsController = new BuyerDetailsController(getApplicationContext());
        // loadSavedDetails runs before the branch below, so the button label it sets is always
        // replaced by Update or Save here.
        loadSavedDetails();
        if(!buyerDetailsController.isNewUser()){
            saveButton.setText("Update");
            skipButton.setText("Cancel");
            isNewProfile = false;
        }else{
            saveButton.setText("Save");
            skipButton.setText("Cancel");
            isNewProfile = true;
        }

    }

    /**
     * Prefills the four inputs from the app's private preferences file; a missing key yields an
     * empty string, so a buyer with nothing stored sees blank fields.
     */
    private void loadSavedDetails(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        String name = sharedPreferences.getString(Constants.DetailsKeys.BUYER_NAME, "");
        String address = sharedPreferences.getString(Constants.DetailsKeys.BUYER_ADDRESS,"");
        String pinCode = sharedPreferences.getString(Constants.DetailsKeys.BUYER_PIN_CODE, "");
        String aptDetails = sharedPreferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS, "");

        nameField.setText(name);
        addressField.setText(address);
        pinCodeField.setText(pinCode);
        aptDetailsField.setText(aptDetails);

        saveButton.setText("Update Address");
    }

    public void setActionBarView(){
        // Installs the layout's toolbar as the action bar; the null check guards the calls below
        // in case no action bar results.
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar's up arrow reports android.R.id.home and is handled as a back press, so
            // it leaves the screen the same way as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.setProfile :

                // Snapshots the form text into the fields read by the background task; mail ID and
                // mobile number are not edited on this screen and come from the controller.
                buyerName = nameField.getEditText().getText().toString();
                buyerAddress = addressField.getEditText().getText().toString();
                buyerPinCode = pinCodeField.getEditText().getText().toString();
                buyerAptDetails = aptDetailsField.getEditText().getText().toString();
                buyerMailId = buyerDetailsController.getBuyerMailID();
                buyerMobileNumber = buyerDetailsController.getBuyerMobileNumber();

                // No request starts unless the controller accepts all six values; when it rejects
                // them, the click does nothing further here.
                if(buyerDetailsController.validateDetails(buyerName, buyerMobileNumber, buyerMailId,buyerAptDetails, buyerAddress, buyerPinCode)){
                    // The flag set in onResume picks the endpoint: a save for a new user, an
                    // update for an existing one.
                    if(isNewProfile) {
                        new SaveBuyerHomeAddress(this).execute();
                    }
                    else {
                        new UpdateBuyerDetails(this).execute();
                    }
                }
                break;
            case R.id.skip_btn :
                // Cancel reports RESULT_CANCELED to a caller that started this screen for a
                // result, then closes it.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

    }

    /**
     * Posts all six details, including the mobile number, to the update URL and hands the server's
     * statuscode to onPostExecute, or null when sending, reading or parsing fails.
     */
    public class UpdateBuyerDetails extends AsyncTask<Void, Void, Integer>{

        private Activity activity;
        private ProgressDialog progressDialog;

        public UpdateBuyerDetails(Activity activity){
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registered with the activity so onDestroy can dismiss it if the screen is destroyed
            // mid-request.
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom layout is set after show(), and the message view is looked up inside that
            // layout, so the label line depends on this order.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            ((TextView)progressDialog.findViewById(R.id.asyn_task_msg)).setText("Updating Buyer Details...");
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // A new client for each request; the finally block shuts its connection manager down
            // on every path.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.UPDATE_BUYER_DETAILS_URL);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Constants.DetailsKeys.BUYER_NAME, buyerName);
                jsonObject.put(Constants.DetailsKeys.BUYER_NUMBER, buyerMobileNumber);
                jsonObject.put(Constants.DetailsKeys.BUYER_ADDRESS, buyerAddress);
                jsonObject.put(Constants.DetailsKeys.BUYER_PIN_CODE, buyerPinCode);
                jsonObject.put(Constants.DetailsKeys.BUYER_MAIL_ID, buyerMailId);
                jsonObject.put(Constants.DetailsKeys.BUYER_APT_DETAILS, buyerAptDetails);

                String entityString = jsonObject.toString();

                StringEntity stringEntity = new StringEntity(entityString, "UTF8");

                httpPost.setEntity(stringEntity);

                httpPost.setHeader("Content-type","application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);

                // The reply body must be a JSON object with an integer statuscode; a non-JSON body
                // or a missing key throws, is caught below, and ends in the null return.
                if(httpResponse != null){
                    try {
                        String responseStr = EntityUtils.toString(httpResponse.getEntity());
                        JSONObject statusObject = new JSONObject(responseStr);
                        return statusObject.getInt("statuscode");

                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs for the early return with the status code as well as after any exception.
                httpClient.getConnectionManager().shutdown();
            }
            // Reached only when something failed along the way.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // Dismissed before the result is examined, so the dialog closes whatever the outcome.
            progressDialog.dismiss();

            // 200 shows a success toast and finishes the activity; 500 or null shows the failure
            // toast; any other code shows nothing and leaves the form open.
            if(integer != null){
                if(integer == 200){
                    Toast.makeText(activity, "Details Updated", Toast.LENGTH_LONG).show();
                    finish();
                }else if(integer == 500){
                    Toast.makeText(activity, "Not able to update Details",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(activity, "Not able to update Details",Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Same flow as UpdateBuyerDetails, but posts to the save-address URL and leaves the mobile
     * number out of the JSON body.
     */
    public class SaveBuyerHomeAddress extends AsyncTask<Void, Void, Integer>{

        private Activity activity;
        private ProgressDialog progressDialog;

        public SaveBuyerHomeAddress(Activity activity){
            this.activity = activity;
            // Built on the outer activity, which is the same object onClick passes in as activity.
            progressDialog = new ProgressDialog(ProfileSetupActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            ((TextView)progressDialog.findViewById(R.id.asyn_task_msg)).setText("Saving Details...");
        }

        @Override
        protected Integer doInBackground(Void... params) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.SAVE_BUYER_HOME_ADDRESS);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Constants.DetailsKeys.BUYER_NAME, buyerName);
                jsonObject.put(Constants.DetailsKeys.BUYER_ADDRESS, buyerAddress);
                jsonObject.put(Constants.DetailsKeys.BUYER_PIN_CODE, buyerPinCode);
                jsonObject.put(Constants.DetailsKeys.BUYER_MAIL_ID, buyerMailId);
                jsonObject.put(Constants.DetailsKeys.BUYER_APT_DETAILS, buyerAptDetails);

                String entityStr = jsonObject.toString();

                StringEntity stringEntity = new StringEntity(entityStr, "UTF8");

                httpPost.setEntity(stringEntity);

                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);

                if (httpResponse != null){
                    try {
                        String str = EntityUtils.toString(httpResponse.getEntity());

                        JSONObject statusObj = new JSONObject(str);
                        return statusObj.getInt("statuscode");

                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // Null marks any failure; onPostExecute turns it into the Details Not Saved toast.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            progressDialog.dismiss();

            // On 200 the caller receives RESULT_OK before finish; 500 and null show the failure
            // toast, and other codes change nothing on screen.
            if (integer != null){
                if(integer == 200){
                    Toast.makeText(activity, "Details Saved", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                }else if(integer == 500){
                    Toast.makeText(activity, "Details Not Saved", Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(activity, "Details Not Saved", Toast.LENGTH_LONG).show();
            }

        }
    }

}
