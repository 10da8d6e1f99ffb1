/*
 * Part of the stand-in server (see StubServer): the orders and payments area. The buyer's placed
 * orders, one order's details, updates, seller reviews, an order's chat
 * messages, notifications, balances per shop, saved payment transactions; and the
 * payment gateway's web calls (api.instamojo.com/oauth2/token/ and /v2/gateway/orders/,
 * sample-sdk-server.instamojo.com/status). A billing stand-in: the gateway records no payment by
 * itself, so every order it creates stays unpaid until a test's own call marks it paid in the
 * "gatewayOrders" table.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class OrdersEndpoints {

    static final String[] UPDATABLE = {"orderStatus", "selectedItems", "paymentStatus", "orderAmount",
            "amountPaid", "returnedItemsAmount", "freightDetails"};

    static void register(StubServer s) {
        Store store = s.store;

        // The buyer's orders with shops (service requests to a community are CommunityEndpoints'
        // getServiceRequests), with the buyer's reviews.
        s.on("getPlacedOrders", req -> {
            String buyer = req.str("emailID");
            JsonArray output = new JsonArray();
            for (JsonObject order : store.table("orders")) {
                JsonObject seller = seller(store, shopEmail(order));
                if (buyerMail(order).equals(buyer)
                        && !(seller != null && "Community".equalsIgnoreCase(Store.text(seller, "shopCategory"))))
                    output.add(order);
            }
            return Reply.status(200, "output", output, "ratings", Store.array(store.where("sellerReviews", "buyerEmail", buyer)));
        });

        // One order of the buyer ("mail----name"), its seller and the balance the buyer owes that
        // seller for the delivered orders before it.
        s.on("getOrderDetailsForBuyer", req -> {
            JsonObject order = store.find("orders", "orderID", req.str("orderID"));
            if (order == null || !buyerMail(order).equals(req.str("buyerID").split("----")[0]))
                return Reply.status(500, "error", "Order not found");
            JsonObject seller = seller(store, shopEmail(order));
            if (seller == null)
                return Reply.status(500, "error", "Seller not found");
            int previous = balance(delivered(store, buyerMail(order), shopEmail(order), Store.text(order, "orderID")));
            return Reply.status(200, "orderDetails", one(order), "sellerDetails", one(seller),
                    "previousBalance", String.valueOf(previous));
        });

        // The buyer's changes to an order: cancel while the seller has not taken it up, or the
        // payment made. Only the fields sent change.
        s.on("updatePlacedOrderDetails", req -> {
            JsonObject order = store.find("orders", "orderID", req.str("orderID"));
            if (order == null)
                return Reply.status(500, "error", "Order not found");
            String status = Store.text(order, "orderStatus");
            if ("CANCELLED".equals(req.str("orderStatus")) && !status.equals("CANCELLED")
                    && !status.equals("ACCEPT_TO_DELIVER") && !status.equals("OPEN"))
                return Reply.status(500, "error", "The seller has already taken up this order");
            for (String field : UPDATABLE)
                if (req.params.has(field) && !req.params.get(field).isJsonNull())
                    order.addProperty(field, req.str(field));
            order.addProperty("updatedAt", now());
            return Reply.status(200);
        });

        // A buyer's review of an order; a second review of the same order replaces the first.
        s.on("addSellerReview", req -> {
            if (req.str("referenceID").isEmpty() || req.str("buyerEmail").isEmpty())
                return Reply.status(500, "error", "Missing order or buyer");
            store.table("sellerReviews").removeIf(r -> Store.text(r, "referenceID").equals(req.str("referenceID"))
                    && Store.text(r, "buyerEmail").equals(req.str("buyerEmail")));
            JsonObject review = new JsonObject();
            for (String field : new String[]{"referenceID", "buyerEmail", "sellerEmail", "rating", "comments"})
                review.addProperty(field, req.str(field));
            store.insert("sellerReviews", review);
            return Reply.status(200);
        });

        // An order's chat messages (thread ID = order ID) come from ChatEndpoints' getChatMessages.

        // A push notification to another user, kept as sent.
        s.on("sendNormalNofication", req -> {
            if (req.str("receiverId").isEmpty())
                return Reply.status(500, "error", "No receiver");
            JsonObject sent = req.params.deepCopy();
            sent.addProperty("sentAt", now());
            store.insert("notifications", sent);
            return Reply.status(200);
        });

        // Per shop: the buyer's delivered orders with that shop (oldest first), the balance they
        // leave and when it last changed; "outstanding" is the sum over the shops.
        s.on("getBalanceAmountsForBuyer", req -> {
            String buyer = req.str("buyerEmailID");
            Map<String, List<JsonObject>> byShop = new LinkedHashMap<>();
            for (JsonObject order : delivered(store, buyer, null, null))
                byShop.computeIfAbsent(shopEmail(order), k -> new ArrayList<>()).add(order);
            JsonArray output = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> shop : byShop.entrySet()) {
                List<JsonObject> orders = shop.getValue();
                orders.sort(Comparator.comparing((JsonObject o) -> Store.text(o, "updatedAt")));
                JsonObject seller = seller(store, shop.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("shopEmail", shop.getKey());
                row.addProperty("shopName", seller != null ? Store.text(seller, "shopName")
                        : Store.text(orders.get(0), "sellerID").split("---")[0]);
                row.addProperty("primaryContactName", seller != null ? Store.text(seller, "primaryContactName") : "");
                row.addProperty("balanceAmount", String.valueOf(balance(orders)));
                row.addProperty("updatedAt", Store.text(orders.get(orders.size() - 1), "updatedAt"));
                row.add("transactions", Store.array(orders));
                output.add(row);
            }
            return Reply.status(200, "output", output, "outstanding", String.valueOf(outstanding(store, buyer)));
        });

        // A payment's outcome as the app read it from the gateway. Community dues that the gateway
        // holds as paid become the member's receipt.
        s.on("savePaymentTransaction", req -> {
            if (req.str("transactionId").isEmpty() || req.str("paymentId").isEmpty())
                return Reply.status(500, "error", "Missing transaction or payment id");
            JsonObject transaction = req.params.deepCopy();
            transaction.addProperty("savedAt", now());
            store.insert("paymentTransactions", transaction);
            if ("Community".equals(req.str("origin")) && paidAtGateway(store, req.str("transactionId"), req.str("paymentId")))
                CommunityServicesEndpoints.addReceipt(store, req.str("sellerEmail"), req.str("buyerEmail"), req.str("buyerName"),
                        req.str("amount"), req.str("paymentId"));
            return Reply.status(200);
        });

        // The gateway's URLs end in "/", so their last path segment is empty.
        s.on("", req -> {
            if (req.path.endsWith("/oauth2/token/"))
                return gatewayToken(store, req);
            if (req.path.endsWith("/v2/gateway/orders/"))
                return gatewayCreateOrder(store, req);
            return new Reply(404, "text/plain", ("no endpoint " + req.path).getBytes(StandardCharsets.UTF_8));
        });

        // The sample SDK server's status of a gateway order, by transaction_id or id.
        s.on("status", req -> {
            JsonObject token = store.find("gatewayTokens", "access_token", bearer(req));
            if (token == null)
                return gatewayReply(401, error("Invalid token"));
            JsonObject order = req.str("transaction_id").isEmpty()
                    ? store.find("gatewayOrders", "id", req.str("id"))
                    : store.find("gatewayOrders", "transaction_id", req.str("transaction_id"));
            if (order == null || !Store.text(order, "client_id").equals(Store.text(token, "client_id")))
                return gatewayReply(404, error("Order not found"));
            JsonObject reply = order.deepCopy();
            reply.remove("client_id");
            return gatewayReply(200, reply);
        });
    }

    /** client_credentials grant: a token for a client the gateway knows. */
    static Reply gatewayToken(Store store, Req req) {
        JsonObject client = store.find("gatewayClients", "client_id", req.str("client_id"));
        if (!"client_credentials".equals(req.str("grant_type")))
            return gatewayReply(400, error("unsupported_grant_type"));
        if (client == null || !Store.text(client, "client_secret").equals(req.str("client_secret")))
            return gatewayReply(401, error("invalid_client"));
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("client_id", req.str("client_id"));
        store.insert("gatewayTokens", token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", Store.text(token, "access_token"));
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", 36000);
        reply.addProperty("scope", "read write");
        return gatewayReply(200, reply);
    }

    /** Creates a gateway order (unpaid) from the SDK's form fields. */
    static Reply gatewayCreateOrder(Store store, Req req) {
        JsonObject token = store.find("gatewayTokens", "access_token", bearer(req));
        if (token == null)
            return gatewayReply(401, error("Invalid token"));
        JsonObject invalid = new JsonObject();
        if (req.str("transaction_id").isEmpty() || store.find("gatewayOrders", "transaction_id", req.str("transaction_id")) != null)
            invalid.add("transaction_id", message("Transaction ID is not unique"));
        if (!req.str("redirect_url").matches("https?://.+"))
            invalid.add("redirect_url", message("Enter a valid URL"));
        if (!req.str("webhook").isEmpty() && !req.str("webhook").matches("https?://.+"))
            invalid.add("webhook", message("Enter a valid URL"));
        double amount;
        try {
            amount = Double.parseDouble(req.str("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 9)
            invalid.add("amount", message("Amount must be at least 9"));
        if (invalid.size() > 0)
            return gatewayReply(400, invalid);
        JsonObject order = new JsonObject();
        order.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("transaction_id", req.str("transaction_id"));
        order.addProperty("status", "pending");
        order.addProperty("currency", req.str("currency").isEmpty() ? "INR" : req.str("currency"));
        order.addProperty("amount", String.format(Locale.US, "%.2f", amount));
        for (String field : new String[]{"name", "email", "phone", "description", "redirect_url", "webhook"})
            order.addProperty(field, req.str(field));
        order.addProperty("created_at", now());
        order.add("payments", new JsonArray());
        order.addProperty("client_id", Store.text(token, "client_id"));
        store.insert("gatewayOrders", order);
        JsonObject shown = order.deepCopy();
        shown.remove("client_id");
        JsonObject reply = new JsonObject();
        reply.add("order", shown);
        return gatewayReply(201, reply);
    }

    /** Whether the gateway order of this transaction holds this payment as successful. */
    static boolean paidAtGateway(Store store, String transactionId, String paymentId) {
        JsonObject order = store.find("gatewayOrders", "transaction_id", transactionId);
        if (order != null)
            for (JsonElement payment : order.getAsJsonArray("payments"))
                if (Store.text(payment.getAsJsonObject(), "id").equals(paymentId)
                        && Store.text(payment.getAsJsonObject(), "status").equals("successful")) return true;
        return false;
    }

    /** What the buyer owes all shops: the balance of the delivered orders (the login's and the balances' figure). */
    static int outstanding(Store store, String buyer) {
        return balance(delivered(store, buyer, null, null));
    }

    /** The buyer's delivered (or closed) orders, with one shop unless shop is null, less one order. */
    static List<JsonObject> delivered(Store store, String buyer, String shop, String except) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : store.table("orders")) {
            String status = Store.text(order, "orderStatus");
            if (buyerMail(order).equals(buyer) && (shop == null || shopEmail(order).equals(shop))
                    && !Store.text(order, "orderID").equals(except)
                    && (status.equals("DELIVERED") || status.equals("CLOSED")))
                orders.add(order);
        }
        return orders;
    }

    /** What the orders leave unpaid: order amounts less amounts paid and returned. */
    static int balance(List<JsonObject> orders) {
        int balance = 0;
        for (JsonObject order : orders)
            balance += intOf(Store.text(order, "orderAmount")) - intOf(Store.text(order, "amountPaid"))
                    - intOf(Store.text(order, "returnedItemsAmount"));
        return balance;
    }

    /** A shop, or a community (whose service requests are its orders). */
    static JsonObject seller(Store store, String email) {
        JsonObject shop = store.find("shops", "shopEmail", email);
        return shop != null ? shop : store.find("communities", "shopEmail", email);
    }

    static String buyerMail(JsonObject order) {
        return Store.text(order, "buyerID").split("----")[0];
    }

    static String shopEmail(JsonObject order) {
        String[] parts = Store.text(order, "sellerID").split("---");
        return parts.length > 1 ? parts[1] : "";
    }

    static int intOf(String text) {
        try {
            return (int) Math.round(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray one(JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    static String bearer(Req req) {
        return req.headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    static JsonElement message(String text) {
        JsonArray a = new JsonArray();
        a.add(text);
        return a;
    }

    static Reply gatewayReply(int status, JsonObject body) {
        return new Reply(status, "application/json", StubServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
