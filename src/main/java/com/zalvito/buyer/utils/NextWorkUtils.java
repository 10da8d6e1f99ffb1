/*
 * Provides one shared instance for network checks and reverse geocoding. getLocationFromLatLon
 * first asks the platform Geocoder, kept in a lazily created field. Only when that yields nothing
 * does it run a background HTTP request to the online geocoding service, and both paths shape
 * their first Address with formatAddress. The callback gets a string, empty when nothing is found,
 * either at once on the calling thread or later from onPostExecute on the main thread.
 */
package com.zalvito.buyer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvito.buyer.interfaces.IResultAsyncCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding network and internet related utility functions.
 */
public class NextWorkUtils {

    /**
     * Built when the class loads. With the private constructor it is the only instance, so every
     * caller shares the geocoder below.
     */
    public static NextWorkUtils INSTANCE = new NextWorkUtils();

    private NextWorkUtils() {
    }


    /**
     * Made on the first getLocationFromLatLon call from that call's Activity and the default
     * Locale of that moment, then reused by all later calls.
     */
    private android.location.Geocoder geocoder;

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no default network. A network that is still connecting also
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * The positive button opens Wi-Fi settings with startActivityForResult, so onActivityResult
     * later receives requestCode, and the negative button finishes the activity. Dismissing with
     * Back, allowed by default, runs neither listener and leaves the activity open.
     */
    public void showNetworkSettingsAlert(final Activity activity, final int requestCode) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("No Internet Connection. Please Enable");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivityForResult(intent, requestCode);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                activity.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Get location address from lat / lon, falling back to the Google geocoding API
     *
     * @param activityContext Context
     * @param latitude        Location Latitude
     * @param longitude       Location Longitude
     * @param callback        Callback to deliver formatted address
     */
    public void getLocationFromLatLon(final Activity activityContext, final double latitude, final double longitude, final IResultAsyncCallback callback) {

        List<Address> addresses = new ArrayList<>();
        if (geocoder == null)
            geocoder = new android.location.Geocoder(activityContext, Locale.getDefault());
        // If either coordinate is exactly 0, e.g. (0.0, 77.5), the callback gets "" at once with
        // no lookup. The geocoder has already been made by this point.
        if (latitude == 0 || longitude == 0) {
            callback.onSuccess("");
            return;
        }
        try {
            // At most five matches are requested and only the first is used. An exception leaves
            // the list empty, which sends the call to the online fallback.
            addresses = geocoder.getFromLocation(latitude, longitude, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0)
            callback.onSuccess(formatAddress(addresses.get(0)));
        else {
            geocodeOnline(latitude, longitude, callback);
        }
    }

    private void geocodeOnline(final double latitude, final double longitude, final IResultAsyncCallback callback) {

        // The task's params are unused, since it reads latitude and longitude from the enclosing
        // final parameters. Its callback runs on the main thread after geocodeOnline has already
        // returned.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return fetchAddress(params);
            }

            @Override
            protected void onPostExecute(String address) {
                deliverResult(address);
            }

            protected String fetchAddress(String... params) {
                // Locale.ENGLISH keeps a '.' decimal point in the coordinates; %f gives six
                // places, e.g. 12.5 becomes "12.500000". The language parameter takes the default
                // locale's language code.
                String uri = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getLanguage(), latitude, longitude);
                HttpGet httpGet = new HttpGet(uri);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response;
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    response = client.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                    int b;
                    // The response is decoded as UTF-8, one char at a time.
                    while ((b = reader.read()) != -1) {
                        stringBuilder.append((char) b);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = new JSONObject(stringBuilder.toString());

                    List<Address> retList = new ArrayList<>();

                    if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                        JSONArray results = jsonObject.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            String indiStr = result.getString("formatted_address");
                            Address addr = new Address(Locale.ITALY);
                            addr.setAddressLine(0, indiStr);
                            retList.add(addr);
                        }
                    }
                    if (retList.size() == 0) {
                        return "";
                    }

                    return formatAddress(retList.get(0));
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } finally {
                    // Each call builds its own client, so it is shut down here on success and
                    // after every caught failure. The final return "" is reached only from the
                    // catch clauses.
                    client.getConnectionManager().shutdown();
                }
                return "";
            }

            protected void deliverResult(String result) {
                callback.onSuccess(result);
            }
        }.execute();
    }

    private String formatAddress(final Address address) {
        String formattedAddress = "";
        if (address != null) {

            String po1 = address.getAddressLine(0);
            String po2 = address.getAddressLine(1);
            String city = address.getLocality();
            String state = address.getAdminArea();
            String feature = address.getFeatureName();
            String subLocal = address.getSubLocality();

            if (TextUtils.isEmpty(po1)) {
                po1 = "";
            }
            if (TextUtils.isEmpty(po2)) {
                po2 = "";
            }
            if (TextUtils.isEmpty(city)) {
                city = "";
            }
            if (TextUtils.isEmpty(state)) {
                state = "";
            }
            if (TextUtils.isEmpty(feature)) {
                feature = "";
            }

            if (TextUtils.isEmpty(subLocal)) {
                subLocal = "";
            }

            if (!po1.isEmpty())
                formattedAddress = po1;
            else if (!feature.isEmpty())
                formattedAddress = feature;
            else if (!subLocal.isEmpty())
                formattedAddress = subLocal;
            else
                formattedAddress = "";
            if (!po2.isEmpty()) {
                formattedAddress += ("," + po2);
            }
            if (!city.isEmpty()) {
                formattedAddress += ("," + city);
            }
            if (!state.isEmpty()) {
                formattedAddress += ("," + state);
            }
        }
        return formattedAddress;
    }
}
