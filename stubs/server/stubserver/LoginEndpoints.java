/*
 * Part of the stand-in server (see StubServer): the login and profile endpoints. Buyers are kept
 * per mail in the "buyers" table with their password, profile, addresses and picture; OTPs in
 * "otps". Profile pictures are kept under /admin/images/profilePics/.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

import stubserver.StubServer.Reply;

public class LoginEndpoints {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store store = s.store;

        // output: true when no buyer has this mail (a new user).
        s.on("checkForUser", req -> {
            if (req.str("mailID").isEmpty())
                return Reply.status(500, "error", "Mail ID is required");
            return Reply.status(200, "output", buyer(store, req.str("mailID")) == null);
        });

        // Both sign-up forms: a new mail becomes a buyer whose password is also the mobile number;
        // a known mail with its own password is signed in again (a returning guest).
        s.on("signUpNewBuyer", req -> {
            String mail = req.str("mailID");
            if (mail.isEmpty() || req.str("user_password").isEmpty())
                return Reply.status(500, "error", "Mail ID and password are required");
            JsonObject buyer = buyer(store, mail);
            if (buyer == null) {
                buyer = new JsonObject();
                buyer.addProperty("buyerEmailID", mail);
                buyer.addProperty("buyerName", req.str("buyerName"));
                buyer.addProperty("buyerMobileNuber", req.str("user_password"));
                buyer.addProperty("password", req.str("user_password"));
                buyer.add("latitude", req.params.get("latitude"));
                buyer.add("longitude", req.params.get("longitude"));
                buyer.addProperty("status", "Active");
                buyer.addProperty("statusMessage", "");
                store.insert("buyers", buyer);
            } else if (!req.str("user_password").equals(Store.text(buyer, "password"))) {
                return Reply.status(500, "error", "This mail is already registered");
            }
            return Reply.status(200, "buyerDetails", details(buyer), "outstanding", OrdersEndpoints.outstanding(store, mail));
        });

        s.on("loginExistingUser", req -> {
            JsonObject buyer = buyer(store, req.str("mailID"));
            if (buyer == null || !req.str("user_password").equals(Store.text(buyer, "password")))
                return Reply.status(500, "error", "Invalid mail ID or password");
            return Reply.status(200, "output", details(buyer), "outstanding", OrdersEndpoints.outstanding(store, req.str("mailID")));
        });

        // Makes a six-digit OTP for a known mail and keeps it (the mail that would carry it).
        s.on("generateOTP", req -> {
            String mail = req.str("mailID");
            if (buyer(store, mail) == null)
                return Reply.status(500, "error", "No account for this mail ID");
            String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
            store.table("otps").removeIf(row -> Store.text(row, "mailID").equals(mail));
            JsonObject row = new JsonObject();
            row.addProperty("mailID", mail);
            row.addProperty("otp", otp);
            store.insert("otps", row);
            return Reply.status(200, "output", otp);
        });

        s.on("updateUserPassword", req -> {
            JsonObject buyer = buyer(store, req.str("mailID"));
            if (buyer == null || req.str("user_password").isEmpty())
                return Reply.status(500, "error", "Password not updated");
            buyer.addProperty("password", req.str("user_password"));
            store.table("otps").removeIf(row -> Store.text(row, "mailID").equals(req.str("mailID")));
            return Reply.status(200);
        });

        // Home address of a new profile; updateBuyerDetails also takes the mobile number.
        s.on("saveBuyerHomeAddress", req -> saveFields(store, req,
                "buyerName", "buyerAddress", "buyerPinCode", "buyerAptDetails"));
        s.on("updateBuyerDetails", req -> saveFields(store, req,
                "buyerName", "buyerMobileNuber", "buyerAddress", "buyerPinCode", "buyerAptDetails"));
        s.on("updateBuyerAltAdrress", req -> saveFields(store, req,
                "buyerMobileNumberAlt", "buyerAddressAlt", "buyerPincodeAlt", "buyerAptDetailsAlt"));
        // The picture's URL for a buyer: from the profile screen (JSON: buyerEmailID, profilePicUrl, the
        // picture sent before to saveProfilePic.php) or from the resident details screen (multipart:
        // userID, fileName, profilePicUrl and the picture as uploadFile).
        s.on("updateProfilePic", req -> {
            StubServer.Upload file = req.files.get("uploadFile");
            if (file != null)
                s.keepImage("profilePics/", file, req.str("fileName"));
            String mail = req.params.has("userID") ? req.str("userID") : req.str("buyerEmailID");
            if (buyer(store, mail) == null && store.find("communityMembers", "memberEmail", mail) == null)
                return Reply.status(500, "error", "No buyer with this mail ID");
            for (String table : new String[]{"buyers", "communityMembers"})
                for (JsonObject row : store.where(table, table.equals("buyers") ? "buyerEmailID" : "memberEmail", mail))
                    row.addProperty("profilePicUrl", req.str("profilePicUrl"));
            return Reply.status(200);
        });

        // The picture upload: kept under profilePics/ by the name the app gives it.
        s.on("saveProfilePic.php", req -> {
            StubServer.Upload upload = req.files.get("uploadFile");
            if (upload == null || upload.data.length == 0)
                return Reply.status(500, "error", "No picture received");
            return Reply.status(200, "output", s.keepImage("profilePics/", upload, req.str("fileName")));
        });
    }

    static JsonObject buyer(Store store, String mail) {
        return mail.isEmpty() ? null : store.find("buyers", "buyerEmailID", mail);
    }

    /** The buyer's profile as the app's BuyerDetails reads it: the row without its password and status. */
    static JsonObject details(JsonObject buyer) {
        JsonObject details = buyer.deepCopy();
        for (String hidden : new String[]{"password", "status", "statusMessage", "outstanding", "ID"})
            details.remove(hidden);
        return details;
    }

    private static Reply saveFields(Store store, StubServer.Req req, String... fields) {
        JsonObject buyer = buyer(store, req.str("buyerEmailID"));
        if (buyer == null)
            return Reply.status(500, "error", "No buyer with this mail ID");
        for (String field : fields)
            buyer.addProperty(field, req.str(field));
        return Reply.status(200);
    }
}
