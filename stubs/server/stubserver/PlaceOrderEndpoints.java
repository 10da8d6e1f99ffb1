/*
 * Placing an order: a seller's catalogue, promo codes, order pictures, new orders and the
 * notification to the seller. Part of the stand-in server (see StubServer); each reply is computed
 * from the request and the Store.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Upload;

public class PlaceOrderEndpoints {

    static final String ORDER_IMAGES_FOLDER = "placeorders/";

    static void register(StubServer s) {
        Store store = s.store;

        // A seller's items: the request's ID is "<shopMerchantId>--" and every item id of that
        // seller starts with it ("<shopMerchantId>--<n>").
        s.on("getSellerItemsByID", req -> {
            String prefix = req.str("ID");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : store.table("sellerItems"))
                if (!prefix.isEmpty() && Store.text(item, "itemId").startsWith(prefix)) items.add(item);
            if (items.isEmpty())
                return Reply.status(500, "error", "No items found");
            return Reply.status(200, "output", Store.array(items));
        });

        // A promo code is accepted while it has not expired and the order reaches its minimum amount.
        s.on("verifyPromoCode", req -> {
            JsonObject code = null;
            for (JsonObject row : store.table("promoCodes"))
                if (Store.text(row, "promoCode").equalsIgnoreCase(req.str("promoCode").trim())) code = row;
            if (code == null)
                return Reply.status(500, "error", "Invalid Promo Code");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (Store.text(code, "validThrough").compareTo(today) < 0)
                return Reply.status(500, "error", "Promo Code has expired");
            double minimum = number(Store.text(code, "minOrderAmount"));
            if (number(req.str("orderAmount")) < minimum)
                return Reply.status(500, "error", "Minimum order amount for this Promo Code is \u20b9"
                        + Store.text(code, "minOrderAmount"));
            List<JsonObject> output = new ArrayList<>();
            output.add(code);
            return Reply.status(200, "output", Store.array(output));
        });

        // An order's picture, kept under /admin/images/placeorders/<fileName>.
        s.on("orderImageUpload.php", req -> {
            Upload upload = req.files.get("uploadFile");
            if (upload == null || upload.data.length == 0)
                return Reply.status(500, "error", "No file uploaded");
            String name = s.keepImage(ORDER_IMAGES_FOLDER, upload, req.str("fileName"));
            return Reply.status(200, "fileName", name);
        });

        // A new order as the buyer sends it; the seller side fills amounts and status later.
        s.on("createOrdersForBuyer", req -> {
            if (req.str("orderID").isEmpty() || req.str("buyerID").isEmpty() || req.str("sellerID").isEmpty())
                return Reply.status(500, "error", "Order details missing");
            if (store.find("orders", "orderID", req.str("orderID")) != null)
                return Reply.status(500, "error", "Order already exists");
            JsonObject order = req.params.deepCopy();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (String field : new String[]{"itemsDescription", "itemsListImage", "itemsListImageUrl",
                    "selectedItems", "orderDeliverAdress", "promoCode", "freightDetails"})
                if (!order.has(field) || order.get(field).isJsonNull()) order.addProperty(field, "");
            for (String field : new String[]{"orderAmount", "amountPaid", "returnedItemsAmount"})
                if (!order.has(field) || order.get(field).isJsonNull()) order.addProperty(field, "0");
            if (req.str("orderStatus").isEmpty()) order.addProperty("orderStatus", "OPEN");
            if (req.str("paymentStatus").isEmpty()) order.addProperty("paymentStatus", "NONE");
            order.addProperty("createdAt", now);
            order.addProperty("updatedAt", now);
            store.insert("orders", order);
            return Reply.status(200);
        });

        // A notification for a seller or buyer ("Seller----<mail>"), kept as sent.
        s.on("sendNormalNofication", req -> {
            if (req.str("receiverId").isEmpty())
                return Reply.status(500, "error", "No receiver");
            JsonObject note = req.params.deepCopy();
            note.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.insert("notifications", note);
            return Reply.status(200);
        });
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
