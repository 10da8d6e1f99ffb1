/*
 * Part of the stand-in server (see StubServer): the location endpoints. Google's web services on
 * maps.googleapis.com (place autocomplete and place details, asked by the Places client stand-in;
 * reverse geocoding, asked by NextWorkUtils) answer from the seed "places"; the marketplace's
 * shop availability answers from the seed "shops" and their delivery radius; the buyer's home
 * location is kept on the "buyers" row. No API key is checked.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class LocationEndpoints {

    static void register(StubServer s) {
        Store store = s.store;

        // maps/api/place/autocomplete/json, maps/api/place/details/json and maps/api/geocode/json
        // all end in "json".
        s.on("json", req -> {
            if (req.path.endsWith("/place/autocomplete/json")) return autocomplete(store, req);
            if (req.path.endsWith("/place/details/json")) return details(store, req);
            if (req.path.endsWith("/geocode/json")) return geocode(store, req);
            return new Reply(404, "text/plain", new byte[0]);
        });

        // {"latitude", "longitude"}: 200 when a shop's delivery radius covers the point, else 500.
        s.on("getShopsAvailabilityByLatLon", req -> {
            double lat = req.params.get("latitude").getAsDouble();
            double lng = req.params.get("longitude").getAsDouble();
            for (JsonObject shop : store.table("shops"))
                if (km(lat, lng, shop.get("shopLatitude").getAsDouble(), shop.get("shopLongitude").getAsDouble())
                        <= leadingNumber(Store.text(shop, "homeDeliveryRadius")))
                    return Reply.status(200);
            return Reply.status(500, "error", "No shops deliver to this location");
        });

        // {"latitude", "longitude", "buyerEmailID"}: the buyer's home location.
        s.on("updateBuyerHomeLocation", req -> {
            JsonObject buyer = store.find("buyers", "buyerEmailID", req.str("buyerEmailID"));
            if (buyer == null)
                return Reply.status(500, "error", "No such buyer");
            buyer.add("latitude", req.params.get("latitude"));
            buyer.add("longitude", req.params.get("longitude"));
            return Reply.status(200);
        });
    }

    /** Places whose name or address holds the typed text. */
    private static Reply autocomplete(Store store, Req req) {
        String input = req.str("input").trim().toLowerCase(Locale.ROOT);
        if (input.isEmpty())
            return google("INVALID_REQUEST", "predictions", new JsonArray());
        JsonArray predictions = new JsonArray();
        for (JsonObject place : store.table("places")) {
            String name = Store.text(place, "name"), address = Store.text(place, "formatted_address");
            if (!name.toLowerCase(Locale.ROOT).contains(input) && !address.toLowerCase(Locale.ROOT).contains(input))
                continue;
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", name);
            formatting.addProperty("secondary_text", address.startsWith(name + ", ") ? address.substring(name.length() + 2) : address);
            JsonObject prediction = new JsonObject();
            prediction.addProperty("place_id", Store.text(place, "place_id"));
            prediction.addProperty("description", address);
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        return google(predictions.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private static Reply details(Store store, Req req) {
        JsonObject place = store.find("places", "place_id", req.str("place_id"));
        if (place == null)
            return google("NOT_FOUND", null, null);
        return google("OK", "result", result(place));
    }

    /** latlng=<lat>,<lng>: the nearest place. language, when given, must be a language code. */
    private static Reply geocode(Store store, Req req) {
        String[] latLng = req.str("latlng").split(",");
        String language = req.str("language").split("-")[0].toLowerCase(Locale.ROOT);
        List<String> languages = Arrays.asList(Locale.getISOLanguages());
        if (latLng.length != 2 || (!language.isEmpty() && !languages.contains(language)))
            return google("INVALID_REQUEST", "results", new JsonArray());
        double lat = Double.parseDouble(latLng[0].trim()), lng = Double.parseDouble(latLng[1].trim());
        JsonObject nearest = null;
        for (JsonObject place : store.table("places"))
            if (nearest == null || km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())
                    < km(lat, lng, nearest.get("lat").getAsDouble(), nearest.get("lng").getAsDouble()))
                nearest = place;
        JsonArray results = new JsonArray();
        if (nearest != null) results.add(result(nearest));
        return google(results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private static JsonObject result(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("place_id", Store.text(place, "place_id"));
        result.addProperty("name", Store.text(place, "name"));
        result.addProperty("formatted_address", Store.text(place, "formatted_address"));
        result.add("geometry", geometry);
        return result;
    }

    /** Google's reply shape: {"status", key: value}. */
    private static Reply google(String status, String key, Object value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (key != null) reply.add(key, StubServer.GSON.toJsonTree(value));
        return Reply.json(reply);
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The number a text such as "5 km" starts with, or 0. */
    private static double leadingNumber(String text) {
        String digits = text.trim().replaceAll("^(\\d*\\.?\\d*).*$", "$1");
        return digits.isEmpty() || digits.equals(".") ? 0 : Double.parseDouble(digits);
    }
}
