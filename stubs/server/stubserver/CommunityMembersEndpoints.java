/*
 * Part of the stand-in server (see StubServer): a community's members directory, a resident's
 * complete details with identity proofs, business profiles and profile picture, emergency contacts
 * and call logs, albums and the notice board. Tables: communityMembers (a member row per community:
 * adminID, memberEmail, memberName, mobileNumber, blockName, apartmentNumber, isOwner, isResident,
 * memberStatus, membershipNumber, profilePicUrl), residentPeople, residentVehicles, residentPets,
 * residentIdentityProofs and businessProfiles (by userID), emergencyContacts, communityAlbums and
 * communityBroadcasts (by the community's email), callLogs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Upload;

public class CommunityMembersEndpoints {

    static void register(StubServer s) {
        Store store = s.store;

        // The community's approved members, as the app's Customer rows.
        s.on("getCommunityResidentsList", req -> {
            JsonArray output = new JsonArray();
            for (JsonObject member : store.where("communityMembers", "adminID", req.str("shopEmail"))) {
                if (!"Approved".equals(Store.text(member, "memberStatus"))) continue;
                String email = Store.text(member, "memberEmail"), name = Store.text(member, "memberName");
                JsonObject customer = new JsonObject();
                customer.addProperty("buyerEmail", email);
                customer.addProperty("buyerName", name);
                customer.addProperty("buyerNumber", Store.text(member, "mobileNumber"));
                customer.addProperty("buyerID", email + "----" + name);
                customer.addProperty("buyerAptDetails", Store.text(member, "blockName") + ", " + Store.text(member, "apartmentNumber"));
                customer.addProperty("status", Store.text(member, "memberStatus"));
                customer.add("isOwner", member.get("isOwner"));
                customer.add("isResident", member.get("isResident"));
                customer.addProperty("profilePicUrl", Store.text(member, "profilePicUrl"));
                customer.addProperty("membershipNumber", Store.text(member, "membershipNumber"));
                customer.addProperty("blockName", Store.text(member, "blockName"));
                customer.addProperty("apartmentNumber", Store.text(member, "apartmentNumber"));
                customer.addProperty("businessProfiles", store.where("businessProfiles", "userID", email).size());
                output.add(customer);
            }
            return Reply.status(200, "output", output);
        });

        s.on("loadBusinessProfile", req -> {
            List<JsonObject> profiles = store.where("businessProfiles", "userID", req.str("userID"));
            if (profiles.isEmpty()) return Reply.status(500, "error", "No business profile");
            return Reply.status(200, "businessProfiles", Store.array(profiles));
        });

        // Every section of a member's details; the member must belong to the community.
        s.on("getResidentCompleteDetails", req -> {
            String userId = req.str("userID"), adminId = req.str("adminID");
            JsonObject member = member(store, adminId, userId);
            if (member == null) return Reply.status(500, "error", "Not a member of this community");
            JsonObject apartment = new JsonObject();
            for (String key : new String[]{"blockName", "apartmentNumber", "membershipNumber", "isOwner", "isResident"})
                apartment.add(key, member.get(key));
            JsonArray ownerTenants = new JsonArray();
            for (JsonObject other : store.where("communityMembers", "adminID", adminId))
                if (!Store.text(other, "memberEmail").equals(userId)
                        && "Approved".equals(Store.text(other, "memberStatus"))
                        && Store.text(other, "blockName").equals(Store.text(member, "blockName"))
                        && Store.text(other, "apartmentNumber").equals(Store.text(member, "apartmentNumber")))
                    ownerTenants.add(other);
            return Reply.status(200, "apartmentDetails", apartment,
                    "residentDetails", Store.array(store.where("residentPeople", "userID", userId)),
                    "residentVehicles", Store.array(store.where("residentVehicles", "userID", userId)),
                    "residentPets", Store.array(store.where("residentPets", "userID", userId)),
                    "residentIdentityProofs", Store.array(store.where("residentIdentityProofs", "userID", userId)),
                    "businessProfiles", Store.array(store.where("businessProfiles", "userID", userId)),
                    "ownerTenants", ownerTenants);
        });

        // A new proof (empty ID) or an edit of the user's own proof; the document is kept when sent.
        s.on("saveResidentIdentityProof", req -> {
            JsonObject proof = ownRow(store, "residentIdentityProofs", "ID", req.str("ID"), req.str("userID"));
            if (proof == null) return Reply.status(500, "error", "No such identity proof");
            Upload file = req.files.get("uploadFile");
            if (file != null) s.keepImage("residentIdentityProofs/", file, req.str("fileName"));
            for (String key : new String[]{"userID", "nameOnProof", "identityNumber", "proofType", "documentUrl", "verificationStatus"})
                proof.addProperty(key, req.str(key));
            return Reply.status(200, "residentIdentityProof", proof);
        });

        // A new profile (empty businessProfileID) or an edit of the user's own; the logo is kept when sent.
        s.on("saveBusinessProfile", req -> {
            JsonObject profile = ownRow(store, "businessProfiles", "businessProfileID", req.str("businessProfileID"), req.str("userID"));
            if (profile == null) return Reply.status(500, "error", "No such business profile");
            Upload file = req.files.get("uploadFile");
            if (file != null) s.keepImage("businessLogos/", file, req.str("fileName"));
            for (String key : new String[]{"userID", "zalvitoPartnerID", "companyLogoUrl", "companyName", "companyFullAddress",
                    "contactName", "primaryContactNumber", "secondaryContactNumber", "companyWebsite", "companyProfile",
                    "productsProfile", "additionalDetails"})
                profile.addProperty(key, req.str(key));
            return Reply.status(200, "businessProfile", profile);
        });

        // Keeps the picture and records its URL on the user's member rows and buyer row.
        s.on("getEmergencyContacts", req -> {
            List<JsonObject> contacts = store.where("emergencyContacts", "adminID", req.str("adminID"));
            if (contacts.isEmpty()) return Reply.status(500, "error", "No emergency contacts");
            return Reply.status(200, "output", Store.array(contacts));
        });

        s.on("addCallLog", req -> {
            store.insert("callLogs", req.params.deepCopy());
            return Reply.status(200);
        });

        s.on("getCommunityAlbums", req -> {
            List<JsonObject> albums = store.where("communityAlbums", "adminID", req.str("adminID"));
            if (albums.isEmpty()) return Reply.status(500, "error", "No albums");
            return Reply.status(200, "output", Store.array(albums));
        });

        // The community's notices, for one of its members.
        s.on("getCommunityBroadcasts", req -> {
            String communityEmail = req.str("communityEmail");
            if (member(store, communityEmail, req.str("residentEmail")) == null)
                return Reply.status(500, "error", "Not a member of this community");
            return Reply.status(200, "output", Store.array(store.where("communityBroadcasts", "shopEmail", communityEmail)));
        });
    }

    /** The approved member row of a user in a community, or null. */
    static JsonObject member(Store store, String adminId, String userId) {
        for (JsonObject row : store.where("communityMembers", "adminID", adminId))
            if (Store.text(row, "memberEmail").equals(userId) && "Approved".equals(Store.text(row, "memberStatus")))
                return row;
        return null;
    }

    /** A new row when id is empty, else the user's own row with that id, or null. */
    private static JsonObject ownRow(Store store, String table, String idKey, String id, String userId) {
        if (id.isEmpty()) {
            JsonObject row = store.insert(table, new JsonObject());
            row.addProperty(idKey, Store.text(row, "ID"));
            return row;
        }
        JsonObject row = store.find(table, idKey, id);
        return row != null && Store.text(row, "userID").equals(userId) ? row : null;
    }
}
