/*
 * Placing an order: the promo code check (the catalogue, the order pictures and new orders are
 * CommunityEndpoints' getSellerItemsByID, orderImageUpload.php and createOrdersForBuyer; the
 * notice to the seller is OrdersEndpoints' sendNormalNofication). Part of the stand-in server (see
 * StubServer); each reply is computed from the request and the Store.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Reply;

public class PlaceOrderEndpoints {

    static void register(StubServer s) {
        Store store = s.store;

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
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
