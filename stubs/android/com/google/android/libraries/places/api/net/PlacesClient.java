/*
 * Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK), whose
 * served builds are for AndroidX only. It asks the Places web service over HTTPS and parses the
 * JSON replies with org.json:
 *   GET https://maps.googleapis.com/maps/api/place/autocomplete/json?input=<text>&key=<key>[&sessiontoken=<token>]
 *       -> {"predictions": [{"place_id", "description",
 *                            "structured_formatting": {"main_text", "secondary_text"}}]}
 *   GET https://maps.googleapis.com/maps/api/place/details/json?place_id=<id>&key=<key>
 *       -> {"result": {"place_id", "name", "formatted_address",
 *                      "geometry": {"location": {"lat", "lng"}}}}
 * A "status" other than OK or ZERO_RESULTS, or an HTTP error, fails the Task. The Tasks run on
 * AsyncTask's thread pool; their listeners run on the main thread.
 */
package com.google.android.libraries.places.api.net;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PlacesClient {

    public static final String PLACES_API_URL = "https://maps.googleapis.com/maps/api/place/";

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<FindAutocompletePredictionsResponse>() {
            @Override
            public FindAutocompletePredictionsResponse call() throws Exception {
                String query = request.getQuery() == null ? "" : request.getQuery();
                String url = PLACES_API_URL + "autocomplete/json?input=" + encode(query) + "&key=" + encode(apiKey);
                if (request.getSessionToken() != null) {
                    url += "&sessiontoken=" + encode(request.getSessionToken().toString());
                }
                JSONObject reply = get(url);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                JSONArray items = reply.optJSONArray("predictions");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject formatting = item.optJSONObject("structured_formatting");
                    String description = item.optString("description", "");
                    String mainText = formatting != null ? formatting.optString("main_text", description) : description;
                    String secondaryText = formatting != null ? formatting.optString("secondary_text", "") : "";
                    predictions.add(new AutocompletePrediction(item.getString("place_id"), mainText,
                            secondaryText, description, query));
                }
                return new FindAutocompletePredictionsResponse(predictions);
            }
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<FetchPlaceResponse>() {
            @Override
            public FetchPlaceResponse call() throws Exception {
                // No fields parameter is sent, so the service returns the whole result and the
                // requested fields are picked out below; the SDK asks the service for the
                // requested fields only.
                String url = PLACES_API_URL + "details/json?place_id=" + encode(request.getPlaceId())
                        + "&key=" + encode(apiKey);
                JSONObject result = get(url).optJSONObject("result");
                if (result == null) {
                    throw new IOException("No place details for " + request.getPlaceId());
                }
                List<Place.Field> fields = request.getPlaceFields();
                String id = fields.contains(Place.Field.ID) ? result.optString("place_id", request.getPlaceId()) : null;
                String name = fields.contains(Place.Field.NAME) ? result.optString("name", null) : null;
                String address = fields.contains(Place.Field.ADDRESS) ? result.optString("formatted_address", null) : null;
                LatLng latLng = null;
                JSONObject geometry = result.optJSONObject("geometry");
                JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
                if (fields.contains(Place.Field.LAT_LNG) && location != null) {
                    latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                }
                return new FetchPlaceResponse(new Place(id, name, address, latLng));
            }
        });
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // In this stub a failure reaches the Task as an IOException; the SDK fails its Tasks
            // with ApiException, which carries a status code that callers can read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Places request failed: HTTP " + code);
            }
            JSONObject reply = new JSONObject(read(connection.getInputStream()));
            String status = reply.optString("status", "OK");
            if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                throw new IOException("Places request failed: " + status + " " + reply.optString("error_message", ""));
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
