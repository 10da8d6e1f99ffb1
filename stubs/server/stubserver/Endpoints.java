/*
 * The stand-in server's endpoints: each answers from the request and the Store. Part of the
 * stand-in server (see StubServer). Each area of the app adds its endpoints in register().
 */
package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.Reply;

public class Endpoints {

    static void register(StubServer s) {
        Store store = s.store;

        // Remote config read by the splash screen (app-config.example/base-url.json).
        s.on("base-url.json", req -> Reply.json(store.table("config").get(0)));

        // App status for a logged-in user: blocked (500), below the minimum version (2549), else 200.
        s.on("checkUserStatus", req -> {
            JsonObject buyer = store.find("buyers", "buyerEmailID", req.str("email"));
            if (buyer != null && "Blocked".equals(Store.text(buyer, "status")))
                return Reply.status(500, "error", Store.text(buyer, "statusMessage"));
            JsonObject app = store.find("apps", "appIdentifier", req.str("appIdentifier"));
            if (app == null)
                return Reply.status(404);
            if (compareVersions(req.str("appVersion"), Store.text(app, "minimumVersion")) < 0)
                return Reply.status(2549);
            return Reply.status(200, "latestVersion", Store.text(app, "latestVersion"));
        });

        // Push registration of a device; a later one from the same device replaces it.
        s.on("addInstallation", req -> {
            store.table("installations").removeIf(row -> Store.text(row, "deviceId").equals(req.str("deviceId"))
                    && Store.text(row, "appIdentifier").equals(req.str("appIdentifier")));
            store.insert("installations", req.params.deepCopy());
            return Reply.status(200);
        });

        LocationEndpoints.register(s);
        CommunityMembersEndpoints.register(s);
        LoginEndpoints.register(s);
        CommunityServicesEndpoints.register(s);
        ShoppingEndpoints.register(s);
        CommunityEndpoints.register(s);
        OrdersEndpoints.register(s);
        PlaceOrderEndpoints.register(s);
        VisitorsEndpoints.register(s);
        ChatEndpoints.register(s);
    }

    /** Compares dotted version names part by part as numbers, ignoring any non-digit suffix. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
