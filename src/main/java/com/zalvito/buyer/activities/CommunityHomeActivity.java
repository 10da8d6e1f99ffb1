/*
 * Community home screen for a buyer. On creation it shows the community already cached in
 * ApplicationData.myCommunity or, when none is cached and the user is logged in, asks the server
 * in the background to verify the user as a resident. A verified result is cached and the home is
 * shown; any other outcome, or a logged-out user, closes this screen and opens
 * AddToCommunityActivity. Showing the home resets shared buyer state in ApplicationData and
 * CurrentContext, fills the toolbar and loads CommunityHomeFragment when the network is up. The
 * menu can pin a home-screen shortcut, first downloading the shop logo on a background task.
 * shownDialog holds the last task dialog so onDestroy can close it.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.fragments.CommunityHomeFragment;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Home screen of the user's community
 */

public class CommunityHomeActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and used as the anchor for showSnackBar.
     */
    @BindView(R.id.community_home_layout)
    CoordinatorLayout community_home_layout;

    /**
     * Title and subtitle are set from myCommunity in setupToolbar.
     */
    @BindView(R.id.action_bar_shop_name)
    TextView toolbar_title;

    @BindView(R.id.action_bar_shop_promo)
    TextView toolbar_sub_title;
    /**
     * Each background task stores its progress dialog here before showing it, so onDestroy can
     * dismiss a dialog that is still open instead of leaving it attached to a destroyed window.
     */
    private ProgressDialog shownDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before binding, because the binding searches the window's views
        // for the ids.
        setContentView(R.layout.community_home_layout);

        try{
            // Binding throws when a required view is missing; that is caught and the activity is
            // finished.
            ButterKnife.bind(CommunityHomeActivity.this);
        }catch (Exception ex){
            ex.printStackTrace();
            finish();
        }
        ZalvitoPermissions.init(CommunityHomeActivity.this.getApplicationContext());

        // myCommunity is static and outlives this activity, so a later launch skips the server
        // check and shows the cached community directly.
        if(ApplicationData.myCommunity == null){
            verifyCommunity();
        }else {
            showCommunityHome();
        }
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Requires ApplicationData.myCommunity to be set, since setupToolbar reads its name and promo
     * text.
     */
    private void showCommunityHome(){
        setupToolbar();
        // Clears seller items, customers, chat threads, image paths, selected items and the manual
        // description, so nothing from an earlier screen carries over. The "ADD NEW" entry is then
        // put back as the only image path.
        ApplicationData.INSTANCE.getCurrentSellerItems().clear();
        ApplicationData.INSTANCE.getCustomersMap().clear();
        ApplicationData.INSTANCE.getChatThreads().clear();
        CurrentContext.imagePaths.clear();
        CurrentContext.selectedItems.clear();
        CurrentContext.manual_desc = "";
        CurrentContext.imagePaths.add("ADD NEW");
        RelativeLayout no_internet_layout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        // When offline, only the no-internet layout is shown and no fragment is loaded.
        if(!NextWorkUtils.INSTANCE.isNetworkAvailable(CommunityHomeActivity.this)){
            no_internet_layout.setVisibility(View.VISIBLE);
        }else {
            // replace keeps a single CommunityHomeFragment in the frame.
            getSupportFragmentManager().beginTransaction().replace(R.id.community_home_frame_layout, new CommunityHomeFragment()).commit();
        }
    }

    private void verifyCommunity(){
        LoginController loginController = new LoginController(CommunityHomeActivity.this.getApplicationContext());

        // A logged-in user is checked against the stored community name; anyone else is sent
        // straight to AddToCommunityActivity.
        if(loginController.isUserLoggedIn()){
            String communityName = ApplicationData.INSTANCE.getCommunityName();
            new VerifyResidentTask(CommunityHomeActivity.this, false).execute(communityName);
        }else{
            this.finish();
            startActivity(new Intent(this, AddToCommunityActivity.class));
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.place_order_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            }
            // Returning false leaves the touch unconsumed, so the toolbar still handles it,
            // including the up arrow. A tap's down, moves and up all arrive here, so only the up
            // opens the community's details.
            toolbar.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent shopActivity = new Intent(CommunityHomeActivity.this.getApplicationContext(), ShopDetailsActivity.class);
                        shopActivity.putExtra("Origin", "Community");
                        startActivity(shopActivity);
                    }
                    return false;
                }
            });
        }

        // These run even when the toolbar is absent, because the title views are bound separately.
        toolbar_title.setText(ApplicationData.myCommunity.getShopName());
        toolbar_sub_title.setText(ApplicationData.myCommunity.getShopPromoDesc());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_home_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up goes back; the shortcut item opens a dialog whose buttons are numbered for order: "1.
        // Open Settings" (the positive button) lets the user grant the permission, then "2. Add
        // Shortcut" (the negative button) installs the shortcut.
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_add_shortcut:
                AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
                myBuilder
                        .setTitle("Required 'Add shortcuts to Home screen' permission.")
                        .setMessage("Click on 'Add Shortcut' button after granting the permission.")
                        .setNegativeButton("2. Add Shortcut", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                addShortcutWithIcon(ApplicationData.myCommunity.getProfilePicUrl());
                            }
                        })   .setPositiveButton("1. Open Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Open App Settings
                                Intent appSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // A "package:" URI with this app's package name opens this app's
                                // own details page in system settings.
                                appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(appSettingsIntent);
                            }
                        })
                        .setCancelable(true)
                        .show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void addShortcutWithIcon(String shopLogoUrl){
        // A null or empty logo URL skips the download and installs the shortcut with the launcher
        // icon.
        if(shopLogoUrl == null || shopLogoUrl.isEmpty()){
            installShortcut(null);
        }else{
            new DownloadShortcutIconTask(CommunityHomeActivity.this).execute(shopLogoUrl);
        }
    }

    /**
     * Before Android O the shortcut is requested by the legacy launcher broadcast; from O on it
     * goes through a pin request to ShortcutManagerCompat. A null bitmap means the launcher icon
     * is used on both paths.
     */
    private void installShortcut(Bitmap shopLogoBmp){

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

            Intent shortcutIntent = new Intent(CommunityHomeActivity.this, CommunityHomeActivity.class);
            // The shortcut opens this activity with ACTION_MAIN.
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ApplicationData.myCommunity.getShopName());
            if(shopLogoBmp == null){
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(CommunityHomeActivity.this, R.drawable.ic_launcher);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            }else {
                // The logo is scaled to exactly 128×128 with filtering, so a 512×256 logo is
                // squeezed to 128×128 without keeping its aspect ratio.
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(shopLogoBmp, 128, 128, true));
            }
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // The "duplicate" extra is set to false for the launcher.
            addIntent.putExtra("duplicate", false);
            sendBroadcast(addIntent);

        }else{

            Intent shortcutInfoIntent = new Intent(CommunityHomeActivity.this, CommunityHomeActivity.class);
            // NEW_TASK and CLEAR_TOP are added so the shortcut starts this activity in a task and
            // clears any activities above an existing instance.
            shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Shortcut intents must carry an action, so "ZalvitoB2C" is set here.
            shortcutInfoIntent.setAction("ZalvitoB2C");

            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {

                // The callback broadcast has action "ZalvitoB2C" and extra msg=approve, and uses
                // request code 99 with no flags. Its IntentSender is sent when the shortcut gets
                // pinned.
                Intent pinnedShortcutCallbackIntent = new Intent("ZalvitoB2C");
                pinnedShortcutCallbackIntent.putExtra("msg", "approve");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 99, pinnedShortcutCallbackIntent, 0);

                // Fall back to the launcher icon when no shop logo is available
                IconCompat shortcutIcon = shopLogoBmp == null
                        ? IconCompat.createWithResource(CommunityHomeActivity.this, R.drawable.ic_launcher)
                        : IconCompat.createWithBitmap(shopLogoBmp);
                // The id "Zalvito B2C" is fixed, so every request refers to the same shortcut.
                ShortcutInfoCompat pinShortcutInfo =
                        new ShortcutInfoCompat.Builder(CommunityHomeActivity.this, "Zalvito B2C")
                                .setShortLabel(ApplicationData.myCommunity.getShopName())
                                .setIcon(shortcutIcon)
                                .setIntent(shortcutInfoIntent)
                                .build();
                ShortcutManagerCompat.requestPinShortcut(getApplicationContext(), pinShortcutInfo, pendingIntent.getIntentSender());

            } else {
                // A launcher that cannot pin shortcuts gets a toast and no shortcut.
                Toast.makeText(getApplicationContext(), "Shortcut is not supported by your launcher", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the shop logo off the UI thread behind a progress dialog and then installs the
     * shortcut. The result is null when the download or decoding fails.
     */
    private class DownloadShortcutIconTask extends AsyncTask<String,Void,Bitmap> {

        private ProgressDialog progressDialog;

        private DownloadShortcutIconTask(Activity activity) {
            progressDialog = new ProgressDialog(CommunityHomeActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before setContentView, and its custom layout then supplies the
            // message view that is looked up next.
            shownDialog = progressDialog;
            progressDialog.show();
            // Not cancelable, so the dialog stays until onIconDownloaded dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView txtProgress = (TextView)progressDialog.findViewById(R.id.asyn_task_msg);
            txtProgress.setText("Downloading image...");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params);
        }

        protected Bitmap downloadBitmap(String... params) {
            Bitmap myBitmap = null;
            HttpURLConnection connection = null;
            try {
                String fileName = params[0];
                // Only spaces are encoded; for example, ".../shop logo.png" becomes
                // ".../shop%20logo.png".
                fileName = fileName.replace(" ","%20");
                //Define URL where image is located
                URL url = new URL(fileName);
                //Create a new HTTP URL connection
                connection = (HttpURLConnection)url.openConnection();
                //Connection parameter are set true for data IO
                connection.setDoInput(true);
                // Establish connection to the server
                connection.connect();
                //Create inputstream of connection
                InputStream input = connection.getInputStream();
                //Decode stream
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();

            } catch (IOException e) {
            } finally {
                // Disconnects on both success and IOException.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return myBitmap;
        }

        /**
         * Runs on the UI thread once the download finishes.
         */
        protected void onPostExecute(Bitmap result) {
            onIconDownloaded(result);
        }

        protected void onIconDownloaded(Bitmap shopLogoBmp){
            progressDialog.dismiss();
            installShortcut(shopLogoBmp);
        }
    }

    /**
     * Its result type is Object: SellerDetails when the server returns a match, the community name
     * String when the output array is empty, an Integer when the body's statuscode is not 200, and
     * null on any error. onPostExecute treats only SellerDetails as success.
     */
    private class VerifyResidentTask extends AsyncTask<String, Void, Object> {

        private ProgressDialog progressDialog;

        private VerifyResidentTask(Activity activity, boolean flag) {
            progressDialog = new ProgressDialog(CommunityHomeActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView txtProgress = (TextView)progressDialog.findViewById(R.id.asyn_task_msg);
            txtProgress.setText("Verifying details...");
        }

        @Override
        protected Object doInBackground(String... params) {
            return verifyResident(params);
        }

        protected Object verifyResident(String... params) {
            // The JSON body carries the buyer's mail id under "userID" and the community name
            // under BUYER_COMMUNITY_NAME.
            JSONObject requestObject = new JSONObject();
            String communityName = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postReq = new HttpPost(Constants.Urls.VERIFY_RESIDENT_REQUEST);

            try {
                requestObject.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
                requestObject.put(Constants.DetailsKeys.BUYER_COMMUNITY_NAME, communityName);
            }catch (Exception ex){
                ex.printStackTrace();
                // This early return is outside the try whose finally shuts down the client, so the
                // connection manager is shut down here.
                httpClient.getConnectionManager().shutdown();
                return null;
            }

            try {
                String request = requestObject.toString();
                StringEntity params1 = new StringEntity(request, "UTF8");
                postReq.setEntity(params1);
                postReq.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(postReq);
                if(response != null){
                    try {
                        String entity = EntityUtils.toString(response.getEntity());
                        JSONObject responseBody = new JSONObject(entity);
                        Gson gson = new GsonBuilder().create();
                        // The status is read from the JSON body, not the HTTP status line; for
                        // example, a body statuscode of 404 returns Integer 404, and the user is
                        // sent to AddToCommunityActivity.
                        int statusCode = responseBody.getInt("statuscode");

                        if(statusCode == 200) {
                            // The "output" array is parsed with Gson, and only its first element
                            // is used.
                            SellerDetails[] sellerDetailsArray = gson.fromJson(responseBody.getJSONArray("output").toString(),SellerDetails[].class);
                            if (sellerDetailsArray.length > 0){
                                return sellerDetailsArray[0];
                            }else {
                                return communityName;
                            }
                        }else{
                            return statusCode;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Shuts the client down on every path through this try, including the returns
                // inside it.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        protected void onPostExecute(Object resident) {
            // Dismisses the dialog first, then either caches the community and shows the home or
            // leaves for AddToCommunityActivity.
            progressDialog.dismiss();
            if ( resident instanceof  SellerDetails){
                SellerDetails sellerDetails = (SellerDetails)resident;
                ApplicationData.myCommunity = sellerDetails;
                // The details are also cached in the seller map, keyed by shop email.
                ApplicationData.INSTANCE.getSellerDetailsMap().put(sellerDetails.getShopEmail(),sellerDetails);
                showCommunityHome();
            }else {
                CommunityHomeActivity.this.finish();
                startActivity(new Intent(CommunityHomeActivity.this, AddToCommunityActivity.class));
            }
        }
    }

    /**
     * Shows a long snackbar anchored to the coordinator layout; callable from outside this
     * activity.
     */
    public  void showSnackBar(String snackBarMsg) {
        Snackbar snackBar =  Snackbar.make(community_home_layout, snackBarMsg, Snackbar.LENGTH_LONG);
        snackBar.show();
    }
}
