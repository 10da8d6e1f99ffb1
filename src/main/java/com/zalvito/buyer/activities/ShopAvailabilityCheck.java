/*
 * Shows a rotating carousel of shop categories while a background request asks the server whether
 * shops serve the coordinates passed in the launching intent, then acts on the answer. onResume
 * reads latitude, longitude and the last location from the intent and starts the carousel through
 * the shared Handler. It then either finishes at once when a coordinate is zero or runs
 * AvailabilityCheckTask. The task's onPostExecute stops the carousel and, depending on the result
 * and the IsResultRequired extra, shows the not-present screen, returns the coordinates to the
 * caller, or opens HomePage. The carousel and the result handling run on the main thread; only the
 * HTTP call runs in the background.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvito.buyer.R;
import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShopAvailabilityCheck extends Activity {
    private ProgressBar progressBar;
    /**
     * Coordinates read from the intent in onResume; they are sent to the server and handed back to
     * the caller unchanged.
     */
    private double latitude1;
    private double longitude2;
    private TextView statusText, catNameText;
    private ImageView catImage;
    /**
     * Created on the main thread in onCreate; it schedules the carousel runnable, and onResume and
     * onPostExecute cancel the carousel through it.
     */
    private Handler handler;

    /**
     * Parallel lists filled in onCreate: entry i of catImages is shown with entry i of catNames,
     * so both must get additions in the same order and keep equal length.
     */
    private ArrayList<Integer> catImages = new ArrayList<>();
    private ArrayList<String> catNames = new ArrayList<>();
    /**
     * Index of the next category the carousel shows; it wraps back to 0 after the last of the nine
     * entries.
     */
    private int catIndex = 0;
    /**
     * Passed through from the launching intent and returned with the result when one is required.
     */
    private String lastLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shops_check_activity);
        // The list is emptied before the nine drawables are added, so it holds exactly those
        // entries.
        catImages.clear();
        handler = new Handler();
        catImage = (ImageView) findViewById(R.id.checking_shops_cat_image);
        progressBar = (ProgressBar) findViewById(R.id.checking_shops_progress);
        statusText = (TextView) findViewById(R.id.checking_shops_text);
        catNameText = (TextView) findViewById(R.id.checking_shops_cat_name);

        catImages.add(R.drawable.cat_backery);
        catImages.add(R.drawable.cat_gifts);
        catImages.add(R.drawable.cat_grocery);
        catImages.add(R.drawable.cat_medical);
        catImages.add(R.drawable.cat_plants);
        catImages.add(R.drawable.cat_rice);
        catImages.add(R.drawable.cat_vegetable);
        catImages.add(R.drawable.cat_water);
        catImages.add(R.drawable.cat_home_app);

        catNames.add("Bakery");
        catNames.add("Gifts");
        catNames.add("Grocery");
        catNames.add("Medical");
        catNames.add("Plants");
        catNames.add("Rice");
        catNames.add("Vegetables");
        catNames.add("Water Services");
        catNames.add("Home appliances");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first image is set at once so the screen is not blank before the runnable's first
        // tick.
        catImage.setImageResource(catImages.get(0));
        statusText.setText("Checking for neighbourhood shops...");
        // The carousel starts before the coordinates are checked; both the early-exit path and
        // onPostExecute remove the callback so it stops ticking.
        handler.post(runnable);
        latitude1 = getIntent().getDoubleExtra("latitude", 0);
        longitude2 = getIntent().getDoubleExtra("longitude", 0);
        lastLocation = getIntent().getStringExtra(Constants.LAST_LOCATION_VALUE);
        // A coordinate of exactly 0, which is also the default when the extra is missing, counts
        // as no location; e.g. latitude 12.9 with longitude 0 finishes with a toast and sends no
        // request.
        if (latitude1 == 0 || longitude2 == 0) {
            Toast.makeText(getApplicationContext(), "Location is not available now,try after some time", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(runnable);
            finish();
        } else {
            new AvailabilityCheckTask().execute();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 999 rebuilds the activity, so onCreate and onResume run again and the
        // availability check repeats.
        if (requestCode == 999) {
            recreate();
        }
    }


    /**
     * Carousel step: shows the category at catIndex, advances the index and reposts itself every
     * 1000 ms until removed. With nine entries, after index 8 is shown the index becomes 9, equals
     * the size and is reset to 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                showCategory(catIndex);
                catIndex++;
                if (catIndex == catImages.size()) {
                    catIndex = 0;
                }
                handler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The image comes from the argument and the name from the catIndex field; the runnable passes
     * catIndex itself, so the two match.
     */
    private void showCategory(int index) {
        catImage.setImageResource(catImages.get(index));
        catNameText.setText(catNames.get(catIndex));
    }

    /**
     * Swaps the carousel for the not-present image and an underlined Pick another location text;
     * tapping that text only finishes this activity, returning to the screen that started it.
     */
    private void showNotPresent() {
        catImage.setVisibility(View.GONE);
        catNameText.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.we_are_not_present);
        image.setVisibility(View.VISIBLE);
        TextView search_another_location = (TextView) findViewById(R.id.search_another_location);
        search_another_location.setVisibility(View.VISIBLE);
        search_another_location.setText(Html.fromHtml("<u>Pick another location</u>"));
        statusText.setText("OOPS !! We are currently not present at this location.");
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
        statusText.setTextSize(18);

        search_another_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Posts the coordinates to the availability endpoint off the main thread and reports whether
     * shops are present.
     */
    private class AvailabilityCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Returns true only when the response JSON has statuscode 200. A statuscode of 500 or any
         * other value, a null response, an unparsable body, or any network or JSON error all yield
         * false. The finally block shuts the connection manager down on every path, including the
         * early returns.
         */
        protected Boolean doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.GET_SHOPS_AVAILABILITY);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("longitude", longitude2);
                jsonObject.put("latitude", latitude1);
                String json = jsonObject.toString();
                StringEntity stringEntity = new StringEntity(json, "UTF8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    try {
                        String responseMessage = EntityUtils.toString(httpResponse.getEntity());
                        JSONObject jsonResponse = new JSONObject(responseMessage);
                        if (jsonResponse.getInt("statuscode") == 200) {
                            return true;
                        } else if (jsonResponse.getInt("statuscode") == 500) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return false;
        }

        /**
         * Runs on the main thread; the spinner and carousel are stopped first so neither keeps
         * running on any branch.
         */
        protected void onPostExecute(Boolean isShopAvailable) {
            super.onPostExecute(isShopAvailable);
            progressBar.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);
            if (!isShopAvailable) {
                showNotPresent();
            } else {
                // When the caller asked for a result, the incoming intent itself is filled with
                // the coordinates, the last location and areShopsAvailable, which is always true
                // on this branch, and returned with RESULT_OK. Otherwise HomePage is started and
                // this activity finishes.
                if (getIntent().getBooleanExtra("IsResultRequired", false)) {
                    Intent intent = getIntent();
                    intent.putExtra("latitude", latitude1);
                    intent.putExtra("longitude", longitude2);
                    intent.putExtra(Constants.LAST_LOCATION_VALUE, lastLocation);
                    intent.putExtra("areShopsAvailable", isShopAvailable);
                    setResult(RESULT_OK, intent);
                    ShopAvailabilityCheck.this.finish();
                } else {
                    statusText.setGravity(Gravity.CENTER_HORIZONTAL);
                    statusText.setTextSize(18);
                    startActivity(new Intent(ShopAvailabilityCheck.this, HomePage.class));
                    ShopAvailabilityCheck.this.finish();
                }
            }

        }
    }
}
