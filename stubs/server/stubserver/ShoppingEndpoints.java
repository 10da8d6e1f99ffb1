/*
 * Part of the stand-in server (see StubServer): the shopping endpoints. Shops, categories, ads and
 * broadcast messages come from the seed tables "shops", "categories", "ads" and
 * "broadcastMessages". A shop is near a point when the point lies within its delivery radius
 * ("homeDeliveryRadius", e.g. "4 km"), as for the shop availability check (LocationEndpoints);
 * ads and messages are near when their shop is. The calls that the shopping screens log go to
 * addCallLog (CommunityMembersEndpoints), kept in "callLogs".
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class ShoppingEndpoints {

    static void register(StubServer s) {
        Store store = s.store;

        // {"app"}: every category the marketplace has.
        s.on("getAvailableCategories", req -> Reply.status(200, "categories", store.table("categories")));

        // {"latitude", "longitude"} (text or numbers): the shops near the point, and the categories.
        s.on("getShopsByLocation", req -> {
            if (!hasPoint(req))
                return Reply.status(500, "error", "latitude and longitude are required");
            return Reply.status(200, "categories", store.table("categories"), "output", nearShops(store, req));
        });

        // {"customerType", "category", "latitude", "longitude"}: the ads of the shops near the point,
        // for that kind of customer and, when one is given, that category.
        s.on("getAdsByLocation", req -> {
            if (!hasPoint(req))
                return Reply.status(500, "error", "latitude and longitude are required");
            List<String> near = mails(nearShops(store, req));
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject ad : store.table("ads"))
                if (near.contains(Store.text(ad, "shopMail"))
                        && Store.text(ad, "customerType").equals(req.str("customerType"))
                        && (req.str("category").isEmpty() || Store.text(ad, "category").equals(req.str("category"))))
                    ads.add(ad);
            return Reply.status(200, "output", ads);
        });

        // {"shopEmail"}: that shop.
        s.on("getSellerDetailsByMailId", req -> {
            JsonObject shop = store.find("shops", "shopEmail", req.str("shopEmail"));
            if (shop == null)
                return Reply.status(500, "error", "No shop with this mail");
            List<JsonObject> output = new ArrayList<>();
            output.add(shop);
            return Reply.status(200, "output", output);
        });

        // {"shopEmail", "latitude", "longitude", ...}: the messages of that shop, or with no shop
        // given, of the shops near the point; newest first.
        s.on("getBroadcastMessages", req -> {
            List<String> from = new ArrayList<>();
            if (!req.str("shopEmail").isEmpty())
                from.add(req.str("shopEmail"));
            else if (hasPoint(req))
                from = mails(nearShops(store, req));
            else
                return Reply.status(500, "error", "a shop or a point is required");
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject message : store.table("broadcastMessages"))
                if (from.contains(Store.text(message, "shopEmail")))
                    messages.add(message);
            messages.sort((a, b) -> Store.text(b, "createdAt").compareTo(Store.text(a, "createdAt")));
            return Reply.status(200, "output", messages);
        });
    }

    private static boolean hasPoint(Req req) {
        try {
            Double.parseDouble(req.str("latitude"));
            Double.parseDouble(req.str("longitude"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The shops whose delivery radius covers the request's point, in seed order. */
    static List<JsonObject> nearShops(Store store, Req req) {
        double lat = Double.parseDouble(req.str("latitude"));
        double lng = Double.parseDouble(req.str("longitude"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject shop : store.table("shops"))
            if (LocationEndpoints.km(lat, lng, shop.get("shopLatitude").getAsDouble(), shop.get("shopLongitude").getAsDouble())
                    <= leadingNumber(Store.text(shop, "homeDeliveryRadius")))
                near.add(shop);
        return near;
    }

    private static List<String> mails(List<JsonObject> shops) {
        List<String> mails = new ArrayList<>();
        for (JsonObject shop : shops) mails.add(Store.text(shop, "shopEmail"));
        return mails;
    }

    /** The number a text such as "5 km" starts with, or 0. */
    private static double leadingNumber(String text) {
        String digits = text.trim().replaceAll("^(\\d*\\.?\\d*).*$", "$1");
        return digits.isEmpty() || digits.equals(".") ? 0 : Double.parseDouble(digits);
    }
}
