/*
 * Hosts the buyer home screen: a navigation drawer whose menu either swaps HomePageFragment into
 * the container or launches other screens, under a header that shows the buyer's profile and a
 * home location turned into text. onCreate wires the drawer, shows the home fragment on a fresh
 * start, registers a notification receiver and, for logged-in users, posts a status check whose
 * reply can open an update, migration or status dialog. onResume rebuilds the header, posts an
 * installation record when a push token already exists, and registers local receivers that onPause
 * removes. Menu items that need an account go through CheckForUserActivity with a request code,
 * and onActivityResult resumes the chosen action. A location picked in the chooser is posted by
 * SaveBuyerLocation, which on success clears the cached ads, shops and messages and notifies the
 * registered location callback.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.fragments.HomePageFragment;
import com.zalvito.buyer.gcm.ZalvitoBroadcastReceiver;
import com.zalvito.buyer.interfaces.ILocationChangedCallback;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.views.MarqueeTextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * The activity is its own drawer listener, so every tap on a drawer item reaches
 * onNavigationItemSelected and from there handleMenuAction.
 */
public class HomePage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Held in static fields, so these views outlive this instance until the next onCreate
     * overwrites them with the new activity's views.
     */
    public static DrawerLayout mDrawerLayout;
    public static NavigationView navigationView;

    /**
     * Built anew by each registerGCM call in onResume, registered there for both registration
     * actions, and unregistered in onPause.
     */
    private BroadcastReceiver gcmReceiver;
    private LoginController loginController;

    /**
     * Set by the background installation and status tasks. showAppUpdateDialog reads its
     * versionName, and it only runs after the status task has set this field.
     */
    private PackageInfo packageInfo;
    /**
     * True during the two seconds after a first back press; a second press inside that window
     * really exits.
     */
    boolean exitPending = false;

    /**
     * Coordinates returned by the location chooser. They are kept here so SaveBuyerLocation can
     * send them and then display them; 0 means nothing has been picked.
     */
    private double selectedLat = 0;
    private double selectedLon = 0;

    /**
     * Filled from the status reply on the background thread and read in showAppUpdateDialog on the
     * main thread; an empty value skips the version comparison.
     */
    private String latestVersion = "";
    /**
     * Registered in createChannelForNotifications and set to null once onDestroy unregisters it,
     * so the null check there prevents a second unregister.
     */
    ZalvitoBroadcastReceiver notificationReceiver = new ZalvitoBroadcastReceiver();

    /**
     * Bound in loadNavigationHeader. updateHomeLocation writes to it, so the header has to be
     * loaded before any location update runs.
     */
    private TextView homeLocationText;
    private ImageView homeLocationIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_layout);
        // Hands the shared application data this activity as its context before the controllers
        // and lists below are used.
        ApplicationData.INSTANCE.setApplicationContext(this);
        CurrentContext.CURRENT_ACTIVITY = "HomePage";
        loginController  = new LoginController(getApplicationContext());

        // The drawer views have to be bound before handleMenuAction and onResume, because both of
        // them use these fields.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The balance label sits in the menu item's action view rather than in the header, so it
        // is reached through the menu; onResume fills in its text.
        outstandingBalanceText = (TextView) navigationView.getMenu().findItem(R.id.nav_out_standing).getActionView()
                .findViewById(R.id.out_standing_balance);

        // Runs only on a fresh start. After a recreation the fragment manager restores the
        // previous fragment, and replacing it here would throw that state away.
        if (savedInstanceState == null) {
            handleMenuAction(R.id.nav_home);
        }
        // Registers notificationReceiver, which onDestroy unregisters once.
        createChannelForNotifications();

        // Once the ads data is older than its time limit, the three cached lists are emptied.
        // SaveBuyerLocation clears the same three lists after a location is saved.
        if (CurrentContext.isTimedOut(this, "DataLoadTimeAds")) {
            ApplicationData.INSTANCE.getCurrentAds().clear();
            ApplicationData.INSTANCE.getBroadcastMessages().clear();
            ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
        }

        if (loginController.isUserLoggedIn()) {
            checkAppStatus();   //Checks the user's status and the latest app version.
        }
    }

    private AppCompatImageView profilePic;
    private MarqueeTextView nameText, emailText, mobileText;
    private TextView outstandingBalanceText;
    /**
     * Rebuilds the header from ApplicationData on every onResume, so logins, profile edits and
     * location changes made in other screens show on return. Each run sets the click listeners
     * again, replacing the earlier ones.
     */
    private void loadNavigationHeader() {
        View headerView = navigationView.getHeaderView(0);
        LinearLayout profileLayout = (LinearLayout) headerView.findViewById(R.id.nav_header_profile_layout);
        profilePic = (AppCompatImageView) headerView.findViewById(R.id.nav_header_user_profile_pic);
        nameText = (MarqueeTextView) headerView.findViewById(R.id.nav_header_user_name);
        emailText = (MarqueeTextView) headerView.findViewById(R.id.nav_header_user_email);
        mobileText = (MarqueeTextView) headerView.findViewById(R.id.nav_header_user_number);
        AppCompatButton loginButton = (AppCompatButton) headerView.findViewById(R.id.nav_header_login_button);
        CardView loginButtonCard = (CardView) headerView.findViewById(R.id.nav_header_login_button_card);

        // The name is written only when it is non-empty, so an empty name leaves whatever text the
        // view already holds.
        if (!TextUtils.isEmpty(ApplicationData.INSTANCE.getBuyerName()))
            nameText.setText(ApplicationData.INSTANCE.getBuyerName());
        emailText.setText(ApplicationData.INSTANCE.getBuyerMailId());
        mobileText.setText(ApplicationData.INSTANCE.getBuyerMobileNumber());

        //LocationLayout
        homeLocationText = (TextView) headerView.findViewById(R.id.nav_header_location_txt);
        LinearLayout locationLayout = (LinearLayout) headerView.findViewById(R.id.nav_header_location_layout);
        homeLocationIcon = (ImageView) headerView.findViewById(R.id.nav_header_location_icon);
        // This text is short-lived: updateHomeLocation replaces it at once with its own interim
        // message, and the lookup result replaces that.
        homeLocationText.setText("Retrieving Home Location...");
        // A saved home location wins, then the last known location. With neither, (0, 0) is still
        // passed to the lookup and the icon keeps its layout default.
        Double lat = 0.0D, lon = 0.0D;
        if (loginController.isHomeLocationAvailable()) {
            // Home coordinates are stored as strings and parsed here, so a non-numeric stored
            // value would throw NumberFormatException.
            lat = Double.valueOf(loginController.getHomeLatitude());
            lon = Double.valueOf(loginController.getHomeLongitude());
            homeLocationIcon.setImageResource(R.drawable.svg_ic_home);
        } else if (loginController.isLastKnownLocationAvailable()) {
            lat = loginController.getLastKnownLocationLat();
            lon = loginController.getLastKnownLocationLon();
            homeLocationIcon.setImageResource(R.drawable.svg_ic_map_pin);
        }
        updateHomeLocation(lat, lon);

        // Logged-out users see only the name line and a login button; logged-in users see email
        // and mobile and no button.
        if (!loginController.isUserLoggedIn()) {
            emailText.setVisibility(View.GONE);
            mobileText.setVisibility(View.GONE);
            loginButtonCard.setVisibility(View.VISIBLE);
        } else {
            emailText.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.VISIBLE);
            loginButtonCard.setVisibility(View.GONE);
        }

        // Request code 999 has no case in onActivityResult's switch, so its result only reaches
        // fragments through the forwarding loop there.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePage.this, CheckForUserActivity.class);
                intent.putExtra("loginRequired", true);
                intent.putExtra("origin", "Home");
                startActivityForResult(intent, 999);
            }
        });

        // An empty URL skips Glide and shows the default avatar. With a URL, the same drawable
        // covers loading and failure, and the image is cropped to a 48 by 48 circle.
        String userPic = ApplicationData.INSTANCE.getProfilePicUrl();
        if (!userPic.isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(userPic)
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.drawable.svg_user_profile_white)
                            .error(R.drawable.svg_user_profile_white)
                            .override(48, 48)
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(profilePic);
        } else {
            profilePic.setImageResource(R.drawable.svg_user_profile_white);
        }

        // A tap on the header opens the profile only for logged-in users; for anyone else it does
        // nothing.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginController.isUserLoggedIn()) {
                    Intent intent = new Intent(HomePage.this, UserProfileActivity.class);
                    intent.putExtra("isViewProfile", true);
                    startActivity(intent);
                }
            }
        });

        // The item is hidden first and then shown only for a logged-in buyer whose email is in
        // Constants.APP_ADMINS, so its visibility is worked out again on every resume.
        MenuItem debugModeItem = navigationView.getMenu().findItem(R.id.nav_debug_mode);
        if (debugModeItem != null) {
            debugModeItem.setVisible(false);
        }

        if (ApplicationData.INSTANCE.isUserLoggedIn(getApplicationContext())) {
            if (debugModeItem != null && Constants.APP_ADMINS.contains(ApplicationData.INSTANCE.getBuyerMailId()))
                debugModeItem.setVisible(true);
        }
    }

    /**
     * Shows an interim message and then asks NextWorkUtils to turn the coordinates into text. The
     * callback writes a non-empty String result, writes a fallback message for an empty one, and
     * ignores any other type, which leaves the interim message showing.
     */
    private void updateHomeLocation(Double lat, Double lon) {
        homeLocationText.setText("Updating Home Location...");
        NextWorkUtils.INSTANCE.getLocationFromLatLon(this, lat, lon, new IResultAsyncCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    String retrievedLocation = (String) o;
                    if (retrievedLocation.isEmpty()) {
                        homeLocationText.setText("Home Location Not Avaialble");
                        return;
                    }
                    homeLocationText.setText(retrievedLocation);
                }
            }
        });
    }

    /**
     * Every result is passed to each non-null fragment before this activity acts on it, so
     * fragments also see codes such as 999 that the switch below ignores.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }

        // Only successful results continue an action. 234, 235 and 236 are the codes
        // handleMenuAction gives requestLoginForResult, so after a login the requested screen
        // opens; 453 is the location chooser's code.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 234:
                    startActivity(new Intent(this, BalanceAmountsActivity.class));
                    break;
                case 235:

                    startActivity(new Intent(this, ProfileSetupActivity.class));
                    break;
                case 236:
                    openLocationChooser();
                    break;
                case 453:
                    // A missing IS_HOME_SELECTED flag counts as true, so nothing is saved. Missing
                    // coordinates fall back to the stored home values. If either value is exactly
                    // 0 the save is skipped, e.g. latitude 0 with longitude 77 sends nothing.
                    if (!data.getBooleanExtra("IS_HOME_SELECTED", true)) {
                        selectedLat = data.getDoubleExtra("SELECTED_LAT", Double.valueOf(loginController.getHomeLatitude()));
                        selectedLon = data.getDoubleExtra("SELECTED_LON", Double.valueOf(loginController.getHomeLongitude()));
                        if (selectedLat != 0 && selectedLon != 0)
                            new SaveBuyerLocation().execute();
                    }
                    break;
                default:
                    break;
            }
    }

    /**
     * The toolbar's home button opens the drawer from the start edge; every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the item, closes the drawer and runs the item's action. Returning true keeps the item
     * displayed as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(true);
        mDrawerLayout.closeDrawers();
        handleMenuAction(item.getItemId());
        return true;
    }

    /**
     * Most items start an activity or intent directly. Only nav_home builds a fragment, which is
     * swapped into R.id.container at the end. Items that need an account go through
     * requestLoginForResult with a code that onActivityResult maps back to the same action.
     */
    private void handleMenuAction(int itemId) {
        android.support.v4.app.Fragment fragment = null;
        Intent intent;
        switch (itemId) {
            case R.id.nav_home:
                fragment = new HomePageFragment();
                break;
            // A failure while building or launching the share chooser is caught and only logged,
            // so the drawer action ends quietly.
            case R.id.nav_share:
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Shoplet");
                    String shareBody = "\n Try this application.\n\n" + "\n https://share.example/app \n\n";
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.nav_feedback:
                String subject = "Shoplet Feedback";
                String bodyText = "Nice Application!";
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@shoplet.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, bodyText);
                startActivity(Intent.createChooser(intent, "Send email..."));
                break;
            case R.id.nav_policy:
                startActivity(new Intent(HomePage.this, PrivacyPolicyActivity.class));
                break;

            // User data is cleared synchronously between show and dismiss, so the dialog is up
            // only for that moment; the activity then finishes.
            case R.id.nav_signout:
                final ProgressDialog pgDialog = new ProgressDialog(this);
                pgDialog.show();
                pgDialog.setContentView(R.layout.async_task_dialog_view);
                TextView asyncTaskMsg = (TextView) pgDialog.findViewById(R.id.asyn_task_msg);
                asyncTaskMsg.setText("Logging out, please wait...");
                ApplicationData.INSTANCE.clearUserData();
                pgDialog.dismiss();
                finish();
                break;

            case R.id.nav_missing_notifications:
                startActivity(new Intent(HomePage.this, MissingNotificationsActivity.class));
                break;

            case R.id.nav_out_standing:
                if (!loginController.isUserLoggedIn()) {
                    requestLoginForResult(234);
                } else {
                    startActivity(new Intent(HomePage.this, BalanceAmountsActivity.class));
                }
                break;
            case R.id.nav_Address:
                if (!loginController.isUserLoggedIn()) {
                    requestLoginForResult(235);
                } else {
                    intent = new Intent(HomePage.this, UserProfileActivity.class);
                    intent.putExtra("isViewProfile", true);
                    startActivity(intent);
                }
                break;

            case R.id.nav_location:
                if (!loginController.isUserLoggedIn()) {
                    requestLoginForResult(236);
                } else {
                    openLocationChooser();
                }
                break;
            case R.id.nav_debug_mode:
                showDebugModeDialog();
                break;
        }

        // The transaction is not added to the back stack, so each replace discards the previous
        // fragment and back presses go straight to onBackPressed.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Uses the same extras as the header's login button. Only the request code differs, and it
     * tells onActivityResult which action to resume once the login succeeds.
     */
    private void requestLoginForResult(int requestCode) {
        Intent intent = new Intent(this, CheckForUserActivity.class);
        intent.putExtra("loginRequired", true);
        intent.putExtra("origin", "Home");
        startActivityForResult(intent, requestCode);
    }

    /**
     * The chooser is started with code 453, so the picked coordinates come back to
     * onActivityResult, which may then start SaveBuyerLocation.
     */
    private void openLocationChooser() {
        Intent intent = new Intent(this, ChangeCurrentLocation.class);
        intent.putExtra("IsResultRequired", true);
        intent.putExtra("EditHomeLocation", true);
        startActivityForResult(intent, 453);
    }

    /**
     * Set through the setter and called by SaveBuyerLocation after a successful save; when it is
     * null, no one is notified.
     */
    private ILocationChangedCallback locationChangedCallback;

    public ILocationChangedCallback getILocationChangedCallback() {
        return locationChangedCallback;
    }

    public void setILocationChangedCallback(ILocationChangedCallback locationChangedCallback) {
        this.locationChangedCallback = locationChangedCallback;
    }

    /**
     * Posts selectedLat, selectedLon and the buyer's email as JSON. doInBackground returns true
     * only when the reply's statuscode is 200. As an inner class it reads the activity's fields
     * directly and keeps a reference to the activity while it runs.
     */
    public class SaveBuyerLocation extends AsyncTask<Void, Void, Boolean> {

        public SaveBuyerLocation() {
        }

        @Override
        protected Boolean doInBackground(Void... res) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.SAVE_BUYER_LOCATION);
            JSONObject jsonBuyerDetails = new JSONObject();

            try {
                jsonBuyerDetails.put("longitude", selectedLon);
                jsonBuyerDetails.put("latitude", selectedLat);
                jsonBuyerDetails.put("buyerEmailID", ApplicationData.INSTANCE.getBuyerMailId());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // A network or parse error, a 500, or any other status code all fall through to false.
            // The finally block shuts the connection manager down whatever the outcome.
            try {
                String jsonDetails = jsonBuyerDetails.toString();
                StringEntity se = new StringEntity(jsonDetails, "UTF8");
                post.setEntity(se);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);
                if (response != null) {
                    try {
                        String jsonResult = EntityUtils.toString(response.getEntity());
                        JSONObject jsonResultObj = new JSONObject(jsonResult);
                        if (jsonResultObj.getInt("statuscode") == 200) {
                            return true;
                        } else if (jsonResultObj.getInt("statuscode") == 500) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean readyToLogIn) {
            super.onPostExecute(readyToLogIn);

            if (readyToLogIn) {
                ApplicationData.INSTANCE.getCurrentAds().clear();
                ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
                ApplicationData.INSTANCE.getBroadcastMessages().clear();
                loginController.setShoppingLocation("Home");
                updateHomeLocation(selectedLat, selectedLon);
                ApplicationData.INSTANCE.saveBuyerLocation(selectedLat, selectedLon);
                if (locationChangedCallback != null)
                    locationChangedCallback.onLocationChanged();
            } else
                Toast.makeText(HomePage.this, "Not able to save location", Toast.LENGTH_SHORT).
                        show();
        }
    }

    /**
     * A first press only sets exitPending and shows a snackbar. A second press within 2000 ms does
     * the normal back action and clears the cached ads and shops. For example, presses at 0 ms and
     * 1500 ms exit, while presses at 0 ms and 2500 ms only set the flag again.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            ApplicationData.INSTANCE.getCurrentAds().clear();
            ApplicationData.INSTANCE.getAvailableShopsByLocation().clear();
        } else {
            exitPending = true;
            Snackbar.make(findViewById(R.id.container), "Tap back again to exit",
                    Snackbar.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Initialises Firebase and builds a fresh gcmReceiver for onResume to register. If a token
     * already exists it is sent at once. Tokens that arrive later come in through the receiver's
     * RegistrationSuccess branch, which also stores them.
     */
    public void registerGCM() {
        FirebaseApp.initializeApp(getApplicationContext());

        gcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("RegistrationSuccess")) {
                    // The installation is posted before the token is saved locally; both use the
                    // same token from the broadcast.
                    String token = intent.getStringExtra("token");
                    registerInstallation(token);
                    ApplicationData.INSTANCE.saveGcmToken(token);
                } else if (intent.getAction().equals("RegistrationError")) {
                    Toast.makeText(HomePage.this, "GCM registration error!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(HomePage.this, "Error occurred", Toast.LENGTH_LONG).show();
                }
            }
        };
        String token = FirebaseInstanceId.getInstance().getToken();
        if(token != null && !token.isEmpty()) {
            registerInstallation(token);
        }
    }

    /**
     * Order matters here: registerGCM has to run before the registrations because it replaces
     * gcmReceiver, and loadNavigationHeader binds the views that later location updates write to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadNavigationHeader();
        registerGCM();
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver,
                new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver,
                new IntentFilter("RegistrationError"));

        // Checks the first menu item every time the screen returns, whatever item was tapped last.
        navigationView.getMenu().getItem(0).setChecked(true);
        // Puts the rupee sign in front of the balance formatted with
        // Constants.Formats.SIGNED_NUMBER_FORMAT.
        outstandingBalanceText.setText("\u20B9 " + Constants.Formats.SIGNED_NUMBER_FORMAT.format(ApplicationData.INSTANCE.getOutstandingBalance()));
    }

    /**
     * One unregister call removes both registrations that onResume made for this receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);
    }

    /**
     * Subscribes to the shared topics, plus AppAdmins for a logged-in buyer whose email is listed,
     * and then posts the device and app details with the token on a background task.
     */
    private void registerInstallation(final String token) {
        subscribeToTopic("global");
        subscribeToTopic("buyer");

        if (ApplicationData.INSTANCE.isUserLoggedIn(getApplicationContext())) {
            if (Constants.APP_ADMINS.contains(ApplicationData.INSTANCE.getBuyerMailId())) {
                subscribeToTopic("AppAdmins");
            }
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return sendInstallation(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onRegistrationResult(result);
            }

            protected String sendInstallation(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(Constants.Urls.SAVE_INSTALLATION_URL);
                JSONObject jsonGcmInfo = new JSONObject();
                try {
                    // An empty token ends the task with an empty result before any request is
                    // sent; the finally block still shuts the connection manager down.
                    if (token.isEmpty())
                        return "";
                    // Home coordinates are used when they are stored; otherwise the last known
                    // values are sent as the controller returns them.
                    Double latitude = 0.0, longitude = 0.0;
                    if (loginController.isHomeLocationAvailable()) {
                        latitude = Double.valueOf(loginController.getHomeLatitude());
                        longitude = Double.valueOf(loginController.getHomeLongitude());
                    } else {
                        latitude = loginController.getLastKnownLocationLat();
                        longitude = loginController.getLastKnownLocationLon();
                    }
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Installs with no buyer email are labelled "Guest"; otherwise the ID is
                    // "Buyer----" followed by the email.
                    if (!ApplicationData.INSTANCE.getBuyerMailId().equals(""))
                        jsonGcmInfo.put("installationID", "Buyer----" + ApplicationData.INSTANCE.getBuyerMailId());
                    else
                        jsonGcmInfo.put("installationID", "Guest");
                    jsonGcmInfo.put("appName", "Shoplet B2C");
                    jsonGcmInfo.put("appIdentifier", packageInfo.packageName);
                    jsonGcmInfo.put("appVersion", packageInfo.versionName);
                    jsonGcmInfo.put("deviceType", "Android");
                    jsonGcmInfo.put("deviceToken", token);
                    final String androidId = Settings.Secure.getString(HomePage.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    jsonGcmInfo.put("deviceId", androidId);
                    jsonGcmInfo.put("deviceOsVersion", Build.VERSION.RELEASE);
                    jsonGcmInfo.put("deviceModel", Build.MODEL);
                    jsonGcmInfo.put("latitude", latitude);
                    jsonGcmInfo.put("longitude", longitude);
                    String jsonDetails = jsonGcmInfo.toString();
                    StringEntity se = new StringEntity(jsonDetails, "UTF8");
                    post.setEntity(se);
                    post.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(post);
                    // The result is "Success" for statuscode 200 and "Failure" for 500. Any other
                    // code, any error or an empty token gives an empty string.
                    if (response != null) {
                        try {
                            String jsonResult = EntityUtils.toString(response.getEntity());
                            JSONObject jsonResultObj = new JSONObject(jsonResult);
                            if (jsonResultObj.getInt("statuscode") == 200) {
                                return "Success";
                            } else if (jsonResultObj.getInt("statuscode") == 500) {
                                return "Failure";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return "";
            }

            protected void onRegistrationResult(String result) {
                result.equals("Success");
            }
        }.execute();
    }

    /**
     * Posts the buyer email and the app and device identifiers to the status endpoint, then maps
     * the reply to a string that onStatusResult turns into one of three dialogs.
     */
    private void checkAppStatus() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return fetchStatus(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onStatusResult(result);
            }

            protected String fetchStatus(Void... params) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(Constants.Urls.CHECK_USER_STATUS_URL);
                JSONObject jsonGcmInfo = new JSONObject();
                try {

                    // packageInfo is assigned here as well, and showAppUpdateDialog relies on it
                    // after a "Success" result.
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    jsonGcmInfo.put("email", ApplicationData.INSTANCE.getBuyerMailId());
                    jsonGcmInfo.put("appName", "Shoplet B2C");
                    jsonGcmInfo.put("appIdentifier", packageInfo.packageName);
                    final String androidId = Settings.Secure.getString(HomePage.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    jsonGcmInfo.put("deviceId", androidId);
                    jsonGcmInfo.put("appVersion", packageInfo.versionName);

                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                try {
                    String jsonDetails = jsonGcmInfo.toString();
                    StringEntity se = new StringEntity(jsonDetails, "UTF8");
                    post.setEntity(se);
                    post.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(post);
                    if (response != null) {
                        try {
                            String jsonResult = EntityUtils.toString(response.getEntity());
                            JSONObject jsonResultObj = new JSONObject(jsonResult);
                            // The reply maps as follows: 200 gives "Success" (storing
                            // latestVersion when present), 2549 gives "Migrated", 500 gives the
                            // server's error text, and any other code or failure gives "Internet
                            // connection is slow".
                            if (jsonResultObj.getInt("statuscode") == 200) {

                                if (jsonResultObj.has("latestVersion")) {
                                    latestVersion = jsonResultObj.getString("latestVersion");
                                }
                                return "Success";
                            } else if (jsonResultObj.getInt("statuscode") == 2549) {
                                return "Migrated";
                            } else if (jsonResultObj.getInt("statuscode") == 500) {
                                return jsonResultObj.getString("error");
                            } else {
                                return "Internet connection is slow";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "Internet connection is slow";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return "Internet connection is slow";
            }

            // Any result other than "Migrated" or "Success" becomes the message of a
            // non-cancelable dialog whose OK button closes this activity, e.g. the error text from
            // a 500 reply.
            protected void onStatusResult(String result) {
                if ("Migrated".equals(result)) {
                    showAppMigratedDialog();
                } else if ("Success".equals(result)) {
                    showAppUpdateDialog();
                } else if (!"Success".equals(result)) {
                    final ProgressDialog statusDialog = new ProgressDialog(HomePage.this);
                    statusDialog.setCancelable(false);
                    statusDialog.setCanceledOnTouchOutside(false);
                    // show() is skipped while the activity is finishing, but the content view and
                    // button are still set up on the dialog.
                    if (!isFinishing())
                        statusDialog.show();
                    statusDialog.setContentView(R.layout.shop_closed_dialog_view);
                    Button ok = (Button) statusDialog.findViewById(R.id.shop_closed_ok_btn);
                    TextView shopReplyMsg = (TextView) statusDialog.findViewById(R.id.shop_closed_text);
                    shopReplyMsg.setText(result);

                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            statusDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Shows a dismissible update prompt only when the status reply carried a latestVersion that is
     * newer than the installed versionName.
     */
    protected void showAppUpdateDialog() {
        if (!latestVersion.isEmpty()) {
            if (isNewerVersion(latestVersion, packageInfo.versionName)) {

                final Dialog updateDialog = new Dialog(this, R.style.Theme_Dialog);
                updateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                updateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                updateDialog.setContentView(R.layout.update_app_dialog);
                final Button later, update;
                later = (Button) updateDialog.findViewById(R.id.update_dialog_later_btn);
                update = (Button) updateDialog.findViewById(R.id.update_dialog_update_btn);
                later.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        updateDialog.dismiss();
                    }
                });
                update.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Tries the market: URI for an installed store app first. If no activity
                        // handles it, ActivityNotFoundException falls back to the store's web
                        // page.
                        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        // These flags open the store as a separate document task and keep it out
                        // of this task's history.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });
                if (!isFinishing())
                    updateDialog.show();
            }
        }
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9.1"); a part's
     * non-digit tail ("0-beta") is left out.
     */
    static boolean isNewerVersion(String latest, String current) {
        // Missing parts count as 0, so "1.2" and "1.2.0" are equal and the result is false. The
        // first differing part decides, e.g. "2.0" against "1.9.9" gives true at index 0.
        String[] newParts = latest.split("\\."), currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(newParts.length, currentParts.length); i++) {
            int newPart = i < newParts.length ? leadingNumber(newParts[i]) : 0;
            int currentPart = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
            if (newPart != currentPart)
                return newPart > currentPart;
        }
        // Equal versions are not treated as newer.
        return false;
    }

    private static int leadingNumber(String part) {
        // Keeps the digits at the start of the part; a part with none, such as "beta" or "-1",
        // counts as 0. A digit run too long for int would throw NumberFormatException.
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Reuses the update layout as a forced prompt: it cannot be cancelled, the Later button is
     * hidden and the texts are replaced, so Update is the only button left.
     */
    protected void showAppMigratedDialog() {
        Dialog updateDialog = new Dialog(this, R.style.Theme_Dialog);
        // Returns without showing anything when the dialog has no window.
        if (updateDialog.getWindow() == null)
            return;
        updateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        updateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        updateDialog.setContentView(R.layout.update_app_dialog);
        updateDialog.setCancelable(false);
        TextView title = (TextView) updateDialog.findViewById(R.id.app_update_dialog_title);
        TextView message = (TextView) updateDialog.findViewById(R.id.app_update_dialog_msg);
        final Button later, update;
        later = (Button) updateDialog.findViewById(R.id.update_dialog_later_btn);
        update = (Button) updateDialog.findViewById(R.id.update_dialog_update_btn);
        later.setVisibility(View.GONE);
        title.setText("Update Required!!!");
        message.setText("New version is available with the latest features. Please update to latest version.");
        update.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        if (!isFinishing())
            updateDialog.show();
    }

    /**
     * Thin wrapper over Firebase topic subscription; registerInstallation uses it for the global,
     * buyer and AppAdmins topics.
     */
    public void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unSubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Creates the high-importance channel on Android O and later, where notifications need a
     * channel. On every version it then registers notificationReceiver for four actions. onCreate
     * calls it once, and onDestroy undoes the registration.
     */
    public void createChannelForNotifications() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(
                    Constants.CHANNEL_ID, Constants.CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH);//Importance:High for heads-up Notifications

            mChannel.setLightColor(Color.CYAN);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        IntentFilter filter= new IntentFilter();
        filter.addAction(Constants.CALL_ACTION);
        filter.addAction(Constants.GUEST_REQUEST_APPROVE);
        filter.addAction(Constants.GUEST_REQUEST_DECLINE);
        filter.addAction(Constants.GUEST_ENTRY_REQUEST);

        registerReceiver( notificationReceiver, filter );
    }

    /**
     * Unregisters before super.onDestroy and sets the field to null, so the receiver is removed
     * only once.
     */
    @Override
    public void onDestroy() {
        if( notificationReceiver != null ) {
            this.unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The title shows the stored DEBUG_MODE_STATUS, or "OFF" when it is unset. Each button writes
     * its value with apply(), which saves in the background, then calls setDebugMode and closes
     * the dialog.
     */
    private void showDebugModeDialog() {
        SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        String debugModeStatus = preferences.getString("DEBUG_MODE_STATUS", "OFF");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Debug Mode is  : " + debugModeStatus);
        builder.setPositiveButton("Turn ON", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("DEBUG_MODE_STATUS", "ON");
                editor.apply();
                setDebugMode(false);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Turn OFF", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("DEBUG_MODE_STATUS", "OFF");
                editor.apply();
                setDebugMode(true);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void setDebugMode(Boolean debugMode) {
    }
}
