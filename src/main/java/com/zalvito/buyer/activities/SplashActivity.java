/*
 * Shows a splash screen, waits until the device has a network, then loads a remote JSON config
 * into the Constants URL fields before opening HomePage. onCreate registers a connectivity
 * receiver, and each broadcast it gets calls updateConnectivityState. Once a network is available,
 * startSplashDelay runs a one-shot SplashDelayThread. That thread waits 500 ms and then runs
 * GetApiBaseUrlTask. The task reads the config in the background, and its onPostExecute starts
 * HomePage and finishes this activity. The splashStarted flag makes sure this chain starts only
 * once, and onDestroy unregisters the receiver.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SplashActivity  extends Activity {
    private Intent homeIntent;
    private final int requestCode = 2342;
    Button retryButton;
    private TextView noConnectionText;
    private RelativeLayout noInternetLayout;
    private LoginController loginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        ZalvitoPermissions.init(getApplicationContext());

        ApplicationData.INSTANCE.setApplicationContext(getApplicationContext());
        loginController = new LoginController(getApplicationContext());
        noConnectionText = (TextView) findViewById(R.id.no_con_text);
        noInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        retryButton = (Button) findViewById(R.id.net_availability_retry);
        // Registering here drives the whole screen. Every connectivity broadcast leads to
        // updateConnectivityState, and onDestroy must unregister this same receiver object.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * Only the current network's info decides which message is shown. The other extras are read
     * into locals but nothing here branches on them.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

            NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            // A connected network hides the retry button, because the splash chain is about to
            // start. Any other state, including a null network info, shows the "enable" message
            // instead.
            if(currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
                noConnectionText.setText("Connecting please wait...");
                retryButton.setVisibility(View.GONE);
            }
            else {
                noConnectionText.setText("No Internet Connection, Please Enable...");
            }
            // Whether to go ahead is decided again by NextWorkUtils, not by the broadcast's own
            // network info.
            updateConnectivityState();
        }
    };
    /**
     * When a network is present it starts the splash chain. Otherwise it shows the offline layout
     * and a retry button, and the button re-checks the network on each click.
     */
    private void updateConnectivityState() {
        if(NextWorkUtils.INSTANCE.isNetworkAvailable(getApplicationContext())) {
            startSplashDelay();
        }
        else {
            noInternetLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            // A new listener is set on each offline broadcast and replaces the previous one. A
            // click while still offline does nothing.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NextWorkUtils.INSTANCE.isNetworkAvailable(getApplicationContext())) {
                        startSplashDelay();
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }
    /**
     * A background thread, so the 500 ms pause does not block the UI thread before the config task
     * is launched.
     */
    private class SplashDelayThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            new GetApiBaseUrlTask().execute();
        }
    }

    /**
     * This flag is read and set only from the receiver and the click listener, which both run on
     * the UI thread. A second broadcast or click after it is set is ignored.
     */
    private boolean splashStarted = false;

    private void startSplashDelay() {
        // Every connectivity broadcast comes here: the home page is started once.
        if (splashStarted)
            return;
        splashStarted = true;
        new SplashDelayThread().start();
    }
    /**
     * Only request code 111 is handled. If the network is back by then, the activity is recreated,
     * which registers the receiver again and restarts the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 111) {
            if(NextWorkUtils.INSTANCE.isNetworkAvailable(getApplicationContext())) {
                recreate();
            }
        }
    }

    /**
     * Loads the config JSON and copies each non-empty value into its Constants field. Any
     * exception is only printed, so HomePage still opens with whatever Constants held before.
     */
    public class GetApiBaseUrlTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = null;
            httpPost = new HttpPost("http://app-config.example/base-url.json");
            HttpResponse response = null;
            try {
                httpPost.setHeader("Content-type", "application/json");

                response = httpclient.execute(httpPost);
                String apiBaseUrl = null;
                // HTTP Response
                if(response != null) {
                    try {
                        // getString throws JSONException when a key is missing. The inner catch
                        // then skips every key after it and the http rewrite, but keeps the values
                        // already assigned.
                        String resultStr = EntityUtils.toString(response.getEntity());
                        JSONObject resultObj = new JSONObject(resultStr);
                        apiBaseUrl = resultObj.getString("API_BASE_URL");
                        // An empty or null value leaves the existing Constants value untouched.
                        if(apiBaseUrl != null && !(apiBaseUrl.isEmpty())) {
                            Constants.API_BASE_URL = apiBaseUrl;
                        }
                        apiBaseUrl = resultObj.getString("IMAGES_BASE_URL");
                        if(apiBaseUrl != null && !(apiBaseUrl.isEmpty())) {
                            Constants.IMAGES_BASE_URL = apiBaseUrl;
                        }
                        apiBaseUrl = resultObj.getString("BASE_URL");
                        if(apiBaseUrl != null && !(apiBaseUrl.isEmpty())) {
                            Constants.BASE_URL = apiBaseUrl;
                        }
                        apiBaseUrl = resultObj.getString("TEST_API_BASE_URL");
                        if(apiBaseUrl != null && !(apiBaseUrl.isEmpty())) {
                            Constants.TEST_API_BASE_URL = apiBaseUrl;
                        }
                        String appAdmins = resultObj.getString("APP_ADMINS");
                        if(appAdmins != null && !(appAdmins.isEmpty())) {
                            Constants.APP_ADMINS = appAdmins;
                        }
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Constants.API_BASE_URL = Constants.API_BASE_URL.replace("https", "http");
                            Constants.IMAGES_BASE_URL = Constants.IMAGES_BASE_URL.replace("https", "http");
                            Constants.BASE_URL = Constants.BASE_URL.replace("https", "http");
                            Constants.TEST_API_BASE_URL = Constants.TEST_API_BASE_URL.replace("https", "http");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The finally block releases the client's connections after both success and
                // failure.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

                // This always runs after doInBackground, whether or not the config loaded.
                homeIntent = new Intent(SplashActivity.this,
                        HomePage.class);
                startActivity(homeIntent);
                finish();
            }

    }

}
