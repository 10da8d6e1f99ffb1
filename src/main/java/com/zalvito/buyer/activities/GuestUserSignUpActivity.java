/*
 * Collects a guest's name, mobile number and optional email, posts them as a buyer sign-up, and on
 * success stores the returned buyer details and hands the caller back its shop email. onCreate
 * wires the field checks and the button, which copies the inputs into the guest fields and starts
 * SignUpTask. That task shows a progress dialog, posts on a background thread and fills
 * ApplicationData, then onSignUpResult either finishes with RESULT_OK or re-enables the button.
 * When a push token is already stored, registerDeviceToken starts a second background post that
 * registers this install; its result is not acted on. The dialog is also kept in shownDialog so
 * onDestroy can dismiss it if the activity goes away mid-request.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GuestUserSignUpActivity extends AppCompatActivity
{
    /**
     * Bound by ButterKnife.bind in onCreate; these stay null until that call has run.
     */
    @BindView(R.id.guest_user_name)
    EditText guest_user_name;
    @BindView(R.id.guest_user_mobile)
    EditText guest_user_mobile;
    @BindView(R.id.guest_user_email)
    EditText guest_user_email;
    @BindView(R.id.guest_user_start_conversation)
    AppCompatButton guest_user_start_conversation;

    /**
     * loginController supplies the last known and home locations; buyerDetailsController stores
     * the credentials after a successful sign-up.
     */
    private LoginController loginController;
    private BuyerDetailsController buyerDetailsController;

    /**
     * Copied from the inputs on each valid button press and then read by SignUpTask on its
     * background thread, so they must be set before execute() is called.
     */
    private String guestName = "";
    private String guestMobile = "";
    private String guestEmail = "";
    /**
     * Read from the launching intent's "shopEmail" extra and put back into the result intent on
     * success; it is null if the caller sent no such extra.
     */
    private String shopEmail;

    /**
     * Filled by the installation task just before its request; only packageName and versionName
     * are read from it.
     */
    private PackageInfo packageInfo;
    /**
     * Holds the dialog of the most recent SignUpTask so onDestroy can reach it.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guest_user_sign_up_layout);
        // If binding throws, the stack trace is logged and the activity is asked to finish.
        try
        {
            ButterKnife.bind(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.finish();
        }

        setupToolbar();

        loginController = new LoginController(this);
        buyerDetailsController = new BuyerDetailsController(this);
        shopEmail = getIntent().getStringExtra("shopEmail");

        // These checks only mark the field with an error when it loses focus; they do not stop the
        // button from submitting.
        guest_user_name.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (guest_user_name.getText().toString().isEmpty())
                    {
                        guest_user_name.setError("Enter Full Name");
                    }
                }
            }
        });

        // The empty check comes first, so an empty field gets the missing-number message; any
        // other length than 10, e.g. "98765", gets the 10-digit message.
        guest_user_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (guest_user_mobile.getText().toString().isEmpty())
                    {
                        guest_user_mobile.setError("Enter Mobile Number");
                    }
                    else if (guest_user_mobile.getText().toString().length() != 10)
                    {
                        guest_user_mobile.setError("Enter 10 digit mobile number");
                    }
                }
            }
        });

        guest_user_start_conversation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before submitting, the button only requires name and mobile to be non-empty;
                // email is optional.
                if (guest_user_name.getText().toString().isEmpty() || guest_user_mobile.getText().toString().isEmpty())
                {
                    Toast.makeText(getApplicationContext(), "Please enter details", Toast.LENGTH_SHORT).show();
                    return;
                }

                guestName = guest_user_name.getText().toString();
                guestMobile = guest_user_mobile.getText().toString();

                if (guest_user_email.getText().toString().isEmpty())
                {
                    guestEmail = guestMobile + "@gmail.com";
                }
                else
                {
                    guestEmail = guest_user_email.getText().toString();
                }

                // A new task is created on each press because an AsyncTask instance can run only
                // once; onPreExecute disables the button so a second submit cannot start while
                // this one runs.
                new SignUpTask().execute();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing the dialog here keeps it from leaking its window when the activity is
        // destroyed while a sign-up is still running.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Shows a back arrow with an empty title; presses on the arrow reach onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow acts as a back press; any other item goes to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the sign-up off the main thread and returns the statuscode from the JSON body. It
     * returns 500 when the response is null or when reading or parsing it fails, and null when
     * building or sending the request throws.
     */
    private class SignUpTask extends AsyncTask<Void,Void, Integer>
    {
        /**
         * Dismissed in onSignUpResult and also published to shownDialog for onDestroy.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(GuestUserSignUpActivity.this);
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom layout is applied after show(), and the message view is then found inside
            // it, so async_task_dialog_view must contain asyn_task_msg.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView asyn_task_msg = (TextView)progressDialog.findViewById(R.id.asyn_task_msg);
            asyn_task_msg.setText("Starting conversation...");

            // The button is re-enabled only on the failure paths of onSignUpResult; on success the
            // activity finishes instead.
            guest_user_start_conversation.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            HttpClient httpClient = new DefaultHttpClient();
            try
            {
                HttpPost postRequest = new HttpPost(Constants.Urls.SIGN_UP_URL);

                // The email doubles as the user name and the mobile number is sent as the password
                // field; the location comes from the last known fix.
                JSONObject sentObj = new JSONObject();
                sentObj.put(Constants.UserKeys.USER_NAME,guestEmail);
                sentObj.put(Constants.DetailsKeys.BUYER_NAME,guestName);
                sentObj.put(Constants.UserKeys.USER_PWD,guestMobile);
                sentObj.put(Constants.UserKeys.USER_TYPE,"Buyer");
                sentObj.put("latitude", loginController.getLastKnownLocationLat());
                sentObj.put("longitude",loginController.getLastKnownLocationLon());
                sentObj.put("appName", "Android B2C");
                sentObj.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
                sentObj.put("deviceOsVersion", Build.VERSION.RELEASE);

                String sentData = sentObj.toString();
                // The body is encoded as UTF-8 and marked as JSON by the header set below.
                StringEntity stringEntity = new StringEntity(sentData,"UTF8");

                postRequest.setEntity(stringEntity);
                postRequest.setHeader("Content-type","application/json");

                HttpResponse httpResponse = httpClient.execute(postRequest);
                String response = null;

                if (httpResponse != null)
                {
                    try
                    {
                        response = EntityUtils.toString(httpResponse.getEntity());
                        JSONObject jsonObject = new JSONObject(response);

                        // Success is decided by the statuscode field inside the JSON body, not by
                        // the HTTP status line.
                        if (jsonObject.getInt("statuscode") == 200)
                        {
                            // Clearing runs before saveCredentials and setBuyerDetails, so it
                            // cannot remove what this response is about to store.
                            ApplicationData.INSTANCE.clearUserData();
                            buyerDetailsController.saveCredentials(guestEmail,guestMobile);

                            Gson gson = new GsonBuilder().create();

                            // When the server returns buyerDetails, the object is mapped with Gson
                            // and "outstanding" is read as well. getString throws if that key is
                            // absent, which lands in the catch below and yields 500 even though
                            // the credentials are already saved.
                            if (jsonObject.has("buyerDetails"))
                            {
                                BuyerDetails buyerDetails = gson.fromJson(jsonObject.getJSONObject("buyerDetails").toString(),BuyerDetails.class);
                                ApplicationData.INSTANCE.setBuyerDetails(buyerDetails);

                                String outStandingAmountInString = jsonObject.getString("outstanding");
                                int outStandingAmount = 0;
                                // The amount may arrive as a JSON null, which getString turns into
                                // "null", as an empty string, or as a number. For example, "null"
                                // or "" keep 0, and "150" gives 150. A value such as "12.5" makes
                                // parseInt throw, so the task returns 500.
                                if (outStandingAmountInString != null &&
                                        (!outStandingAmountInString.equalsIgnoreCase("null")) &&
                                        (!outStandingAmountInString.isEmpty()))
                                {
                                    outStandingAmount = Integer.parseInt(outStandingAmountInString);
                                }
                                ApplicationData.INSTANCE.saveOutStandingAmount(outStandingAmount);
                            }
                            else
                            {
                                // Without buyerDetails in the response, a local record is built
                                // from the form values and the last known location.
                                BuyerDetails buyerDetails = new BuyerDetails();
                                buyerDetails.setBuyerEmailID(guestEmail);
                                buyerDetails.setBuyerMobileNuber(guestMobile);
                                buyerDetails.setBuyerName(guestName);
                                buyerDetails.setLatitude(loginController.getLastKnownLocationLat());
                                buyerDetails.setLongitude(loginController.getLastKnownLocationLon());
                                ApplicationData.INSTANCE.setBuyerDetails(buyerDetails);
                            }
                        }
                        // Codes other than 200 are returned unchanged, and onSignUpResult treats
                        // each of them as a failure.
                        return jsonObject.getInt("statuscode");
                    }
                    catch(ParseException e)
                    {
                        // A ParseException falls through to the 500 returned below.
                        e.printStackTrace();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        return 500;
                    }
                }
                return 500;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Shutting down the connection manager in finally releases the client on every
                // path, including the early returns.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer statusCode)
        {
            onSignUpResult(statusCode);
        }

        /**
         * Runs on the main thread with the value from doInBackground. A null value and any code
         * other than 200 lead to the same retry message and re-enabled button.
         */
        protected void onSignUpResult(Integer statusCode)
        {
            progressDialog.dismiss();

            if (statusCode != null)
            {
                if (statusCode == 200)
                {
                    Toast.makeText(getApplicationContext(), "Successfully created...", Toast.LENGTH_LONG).show();
                    String gcmToken = ApplicationData.INSTANCE.getGcmToken();
                    // Registration is skipped when no push token has been stored.
                    if (!gcmToken.isEmpty())
                        registerDeviceToken(gcmToken);

                    // The launching intent itself is reused as the result, so its original extras
                    // go back to the caller along with shopEmail.
                    Intent intentToReturn = getIntent();
                    intentToReturn.putExtra("shopEmail",shopEmail);
                    setResult(Activity.RESULT_OK,intentToReturn);
                    // registerDeviceToken has only started its task at this point, and an
                    // AsyncTask is not cancelled when the activity finishes, so the post continues
                    // after this activity closes.
                    GuestUserSignUpActivity.this.finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Try after some time", Toast.LENGTH_SHORT).show();
                    guest_user_start_conversation.setEnabled(true);
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Try after some time", Toast.LENGTH_SHORT).show();
                guest_user_start_conversation.setEnabled(true);
            }
        }
    }

    /**
     * Sends an installation record for the newly signed-in buyer on a background thread, using the
     * push token passed in.
     */
    private void registerDeviceToken(final String deviceToken)
    {
        AsyncTask<String,Void,String> asynTask = new AsyncTask<String,Void,String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                return sendInstallation(params);
            }

            @Override
            protected void onPostExecute(String result)
            {
                handleInstallationResult(result);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            // Returns "Success" for statuscode 200 and "Failure" for 500. It returns "" for any
            // other code, an empty token, a null response or any exception.
            protected String sendInstallation(String... params)
            {
                HttpClient client = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(Constants.Urls.SAVE_INSTALLATION_URL);

                JSONObject sentObj = new JSONObject();
                try
                {
                    if (deviceToken.isEmpty())
                    {
                        return "";
                    }

                    try
                    {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        // The buyer email is read from ApplicationData, which the sign-up task
                        // filled just before this runs, and is prefixed with "Buyer----".
                        String installationId = "Buyer----" + ApplicationData.INSTANCE.getBuyerMailId();
                        sentObj.put("installationID", installationId);
                        sentObj.put("appName","Zalvito B2C");
                        sentObj.put("appIdentifier", packageInfo.packageName);
                        sentObj.put("appVersion", packageInfo.versionName);
                        sentObj.put("deviceType", "Android");
                        sentObj.put("deviceToken", deviceToken);
                        sentObj.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
                        sentObj.put("deviceOsVersion", Build.VERSION.RELEASE);
                        sentObj.put("deviceModel", Build.MODEL);

                        // The location falls back in order: the saved home location first, then
                        // the last known fix, and otherwise 0.0, 0.0.
                        Double latitude = 0.0d;
                        Double longitude = 0.0d;

                        if (loginController.isHomeLocationAvailable())
                        {
                            latitude = Double.valueOf(loginController.getHomeLatitude());
                            longitude = Double.valueOf(loginController.getHomeLongitude());
                        }
                        else if(loginController.isLastKnownLocationAvailable())
                        {
                            latitude = loginController.getLastKnownLocationLat();
                            longitude = loginController.getLastKnownLocationLon();
                        }

                        sentObj.put("latitude",latitude);
                        sentObj.put("longitude",longitude);

                        String sentData = sentObj.toString();
                        StringEntity stringEntity = new StringEntity(sentData,"UTF8");

                        postRequest.setEntity(stringEntity);
                        postRequest.setHeader("Content-type","application/json");

                        HttpResponse httpResponse = client.execute(postRequest);
                        String response = null;

                        if (httpResponse == null)
                        {
                            return "";
                        }

                        try
                        {
                            response = EntityUtils.toString(httpResponse.getEntity());
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getInt("statuscode") == 200)
                            {
                                return "Success";
                            }
                            else if(jsonObject.getInt("statuscode") == 500)
                            {
                                return "Failure";
                            }
                            else
                            {
                                return "";
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    client.getConnectionManager().shutdown();
                }
                return "";
            }

            protected void handleInstallationResult(String result)
            {
            }
        };
        asynTask.execute();
    }
}
