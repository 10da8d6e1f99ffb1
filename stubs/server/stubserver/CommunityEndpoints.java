/*
 * The community endpoints of the stand-in server (part of the stand-in server, see StubServer):
 * the list of communities to join, join requests and their verification, suggested communities,
 * a member's details, the community's ads, service items and in-house stores, service requests
 * (kept as orders, with their pictures) and emergency alerts. Tables: "communities" (SellerDetails
 * rows), "communityMembers" (join requests and members: memberStatus "Pending" until the
 * community's admin approves, "Approved" after), "inHouseStores" (a community's email and a shop's
 * email from "shops"), "sellerItems" (itemId starts with the seller's merchant ID and "--"),
 * "ads", "orders", "suggestedCommunities", "emergencyAlerts".
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Reply;

public class CommunityEndpoints {
    /** Communities farther than this from the asked point are not offered. */
    static final double NEAR_KM = 50;

    static void register(StubServer s) {
        Store store = s.store;

        // Communities near a point, nearest first; a point of 0,0 (no location known) gets all.
        s.on("getCommunityNamesList", req -> {
            double lat = number(req.str("latitude")), lon = number(req.str("longitude"));
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject row : store.table("communities"))
                if ((lat == 0 && lon == 0) || distanceKm(lat, lon, row) <= NEAR_KM) near.add(row);
            near.sort(Comparator.comparingDouble(row -> distanceKm(lat, lon, row)));
            return Reply.status(200, "sellerDetails", Store.array(near));
        });

        // A join request: kept as a pending member of the community until its admin approves it.
        s.on("sendRequestToJoinCommunity", req -> {
            JsonObject community = community(store, req.str("adminID"));
            if (community == null || req.str("buyerEmailID").isEmpty())
                return Reply.status(500, "error", "Unknown community or user");
            JsonObject member = member(store, req.str("adminID"), req.str("buyerEmailID"));
            if (member == null) {
                member = new JsonObject();
                member.addProperty("adminID", req.str("adminID"));
                member.addProperty("memberEmail", req.str("buyerEmailID"));
                member.addProperty("memberStatus", "Pending");
                store.insert("communityMembers", member);
                member.addProperty("memberID", Store.text(member, "ID"));
            }
            member.addProperty("communityName", Store.text(community, "shopName"));
            member.addProperty("type", req.str("type"));
            member.addProperty("memberName", req.str("residentName"));
            member.addProperty("buyerName", req.str("buyerName"));
            member.addProperty("blockName", req.str("blockName"));
            member.addProperty("apartmentNumber", req.str("apartmentNumber"));
            member.addProperty("membershipNumber", req.str("membershipNumber"));
            member.addProperty("isOwner", Boolean.parseBoolean(req.str("isOwner")));
            member.addProperty("isResident", Boolean.parseBoolean(req.str("isResident")));
            JsonObject buyer = store.find("buyers", "buyerEmailID", req.str("buyerEmailID"));
            member.addProperty("mobileNumber", buyer == null ? "" : Store.text(buyer, "buyerMobileNuber"));
            if (!member.has("profilePicUrl")) member.addProperty("profilePicUrl", "");
            return Reply.status(200);
        });

        // The communities (by name when one is given) where the user is an approved member.
        s.on("verifyCommunityJoinResident", req -> {
            List<JsonObject> communities = new ArrayList<>();
            for (JsonObject member : store.where("communityMembers", "memberEmail", req.str("userID"))) {
                JsonObject community = community(store, Store.text(member, "adminID"));
                if (community != null && "Approved".equals(Store.text(member, "memberStatus"))
                        && (req.str("communityName").isEmpty()
                        || req.str("communityName").equalsIgnoreCase(Store.text(community, "shopName"))))
                    communities.add(community);
            }
            return Reply.status(200, "output", Store.array(communities));
        });

        // A community that a user asked for, kept for the team that creates communities.
        s.on("saveNewCommunity", req -> {
            if (req.str("communityName").trim().isEmpty())
                return Reply.status(500, "error", "Community name required");
            JsonObject row = req.params.deepCopy();
            row.addProperty("createdAt", now());
            store.insert("suggestedCommunities", row);
            return Reply.status(200);
        });

        // The member's details, with the community's settings that decide the visible tiles.
        s.on("getCommunityMemberDetails", req -> {
            JsonObject community = community(store, req.str("adminID"));
            JsonObject member = member(store, req.str("adminID"), req.str("userID"));
            if (community == null || member == null)
                return Reply.status(500, "error", "Not a member");
            JsonObject reply = member.deepCopy();
            reply.addProperty("hasVisitors", Store.text(community, "hasVisitors").isEmpty()
                    ? "true" : Store.text(community, "hasVisitors"));
            reply.addProperty("inHouseStores",
                    String.valueOf(!store.where("inHouseStores", "communityEmail", req.str("adminID")).isEmpty()));
            return Reply.status(200, "communityMember", reply);
        });

        // The ads of the community and of its in-house stores; 500 when there are none.
        s.on("getCommunityAds", req -> {
            List<String> mails = new ArrayList<>();
            mails.add(req.str("shopEmail"));
            for (JsonObject link : store.where("inHouseStores", "communityEmail", req.str("shopEmail")))
                mails.add(Store.text(link, "shopEmail"));
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject ad : store.table("ads"))
                if (mails.contains(Store.text(ad, "shopMail"))) ads.add(ad);
            return ads.isEmpty() ? Reply.status(500, "error", "No ads") : Reply.status(200, "output", Store.array(ads));
        });

        // A seller's items: those whose itemId starts with the asked ID ("<merchant id>--").
        s.on("getSellerItemsByID", req -> {
            List<JsonObject> items = new ArrayList<>();
            if (!req.str("ID").isEmpty())
                for (JsonObject item : store.table("sellerItems"))
                    if (Store.text(item, "itemId").startsWith(req.str("ID"))) items.add(item);
            return items.isEmpty() ? Reply.status(500, "error", "No items") : Reply.status(200, "output", Store.array(items));
        });

        // An order (a service request when the seller is a community), kept as the app posts it.
        s.on("createOrdersForBuyer", req -> {
            if (req.str("orderID").isEmpty() || !req.str("buyerID").contains("----")
                    || !req.str("sellerID").contains("---"))
                return Reply.status(500, "error", "orderID, buyerID and sellerID required");
            JsonObject order = req.params.deepCopy();
            for (String amount : new String[]{"orderAmount", "amountPaid", "returnedItemsAmount"})
                if (!order.has(amount)) order.addProperty(amount, "0");
            if (!order.has("freightDetails")) order.addProperty("freightDetails", "");
            order.addProperty("createdAt", now());
            order.addProperty("updatedAt", now());
            store.insert("orders", order);
            return Reply.status(200);
        });

        // A request's or order's picture, kept under /admin/images/placeorders/<fileName>.
        s.on("orderImageUpload.php", req -> {
            StubServer.Upload upload = req.files.get("uploadFile");
            if (upload == null || upload.data.length == 0)
                return Reply.status(500, "error", "No file uploaded");
            return Reply.status(200, "fileName", s.keepImage("placeorders/", upload, req.str("fileName")));
        });

        // The buyer's service requests: orders whose seller is a community, newest first.
        s.on("getServiceRequests", req -> {
            List<JsonObject> requests = new ArrayList<>();
            for (JsonObject order : store.table("orders")) {
                String[] seller = Store.text(order, "sellerID").split("---");
                JsonObject community = seller.length > 1 ? community(store, seller[1]) : null;
                if (community != null && Store.text(order, "buyerID").startsWith(req.str("emailID") + "----"))
                    requests.add(0, order);
            }
            List<JsonObject> ratings = new ArrayList<>();
            for (JsonObject review : store.table("sellerReviews"))
                for (JsonObject order : requests)
                    if (Store.text(review, "referenceID").equals(Store.text(order, "orderID"))) ratings.add(review);
            return Reply.status(200, "output", Store.array(requests), "ratings", Store.array(ratings));
        });

        // An emergency alert from a member to the community's security.
        s.on("sendEmergencyAlertToSecurity", req -> {
            JsonObject member = member(store, req.str("adminID"), req.str("userID"));
            if (member == null || !"Approved".equals(Store.text(member, "memberStatus")))
                return Reply.status(500, "error", "Not a member");
            JsonObject alert = new JsonObject();
            alert.addProperty("adminID", req.str("adminID"));
            alert.addProperty("userID", req.str("userID"));
            alert.addProperty("memberName", Store.text(member, "memberName"));
            alert.addProperty("blockName", Store.text(member, "blockName"));
            alert.addProperty("apartmentNumber", Store.text(member, "apartmentNumber"));
            alert.addProperty("createdAt", now());
            store.insert("emergencyAlerts", alert);
            return Reply.status(200);
        });

        // The shops that sell inside a community.
        s.on("loadCommunityInHouseStores", req -> {
            List<JsonObject> stores = new ArrayList<>();
            for (JsonObject link : store.where("inHouseStores", "communityEmail", req.str("communityEmail"))) {
                JsonObject shop = store.find("shops", "shopEmail", Store.text(link, "shopEmail"));
                if (shop != null) stores.add(shop);
            }
            return Reply.status(200, "inHouseStores", Store.array(stores));
        });
    }

    /** A community by its email (shopEmail of a "communities" row), or null. */
    static JsonObject community(Store store, String email) {
        return store.find("communities", "shopEmail", email);
    }

    static JsonObject member(Store store, String adminID, String email) {
        for (JsonObject row : store.where("communityMembers", "memberEmail", email))
            if (Store.text(row, "adminID").equals(adminID)) return row;
        return null;
    }

    static double distanceKm(double lat, double lon, JsonObject row) {
        double lat2 = number(Store.text(row, "shopLatitude")), lon2 = number(Store.text(row, "shopLongitude"));
        double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
