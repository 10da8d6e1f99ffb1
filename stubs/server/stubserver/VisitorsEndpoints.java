/*
 * Part of the stand-in server (see StubServer): the visitors and staff endpoints. A resident's
 * guests ("communityGuests": invitations, and requests from the gate, which are pushed to the
 * resident and kept in "pushes"); the community's staff ("communityStaff"), their allocations to
 * residents ("staffAllocations"), their entries at the gate ("staffLogs") and what a resident tells
 * the gate for a staff member's exit ("staffExitInfo").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

public class VisitorsEndpoints {
    /** Numbers for new allocations and gate notes (requests run one at a time, under the store's lock). */
    private static int nextId = 900;

    static void register(StubServer s) {
        Store store = s.store;

        // Seed staff entries without a date came in through the gate on the day the server started.
        for (JsonObject log : store.table("staffLogs"))
            if (Store.text(log, "entryDateTime").isEmpty())
                log.addProperty("entryDateTime", today() + " " + Store.text(log, "entryTime"));

        // {adminID, residentID}: the resident's guests, the latest entry first.
        s.on("getCommunityGuests", req -> {
            List<JsonObject> guests = new ArrayList<>();
            for (JsonObject guest : store.where("communityGuests", "residentID", req.str("residentID")))
                if (Store.text(guest, "adminID").equals(req.str("adminID"))) guests.add(guest);
            guests.sort((a, b) -> Store.text(b, "entryDateTime").compareTo(Store.text(a, "entryDateTime")));
            return Reply.status(200, "output", Store.array(guests));
        });

        // A guest invited by a resident, or announced at the gate (sendPush "Yes": the resident is
        // pushed a guestEntryRequest). An empty ID adds the guest; another updates that guest.
        s.on("addUpdateCommunityGuest", req -> {
            if (req.str("guestName").trim().isEmpty() || req.str("residentID").isEmpty())
                return Reply.status(500, "error", "Guest name and resident are required");
            JsonObject guest = store.find("communityGuests", "ID", req.str("ID"));
            if (guest == null) {
                guest = req.params.deepCopy();
                guest.addProperty("createdAt", now());
                store.insert("communityGuests", guest);
            } else {
                for (Map.Entry<String, JsonElement> field : req.params.entrySet())
                    guest.add(field.getKey(), field.getValue());
            }
            guest.addProperty("entryDateTime", dateTime(req.str("entryDateTime")));
            guest.addProperty("updatedAt", now());
            String pushStatus = "Not Sent";
            if (req.str("sendPush").equalsIgnoreCase("Yes")) {
                JsonObject push = new JsonObject();
                push.addProperty("to", req.str("residentID"));
                push.addProperty("type", "guestEntryRequest");
                push.addProperty("title", "Guest at the gate");
                push.addProperty("message", req.str("guestName") + " is at the gate"
                        + (req.str("purpose").isEmpty() ? "" : " for " + req.str("purpose")));
                for (String key : new String[]{"ID", "guestName", "guestMobileNumber", "purpose", "guestImageUrl", "adminID"})
                    push.addProperty(key, Store.text(guest, key));
                store.table("pushes").add(push);
                pushStatus = "Sent";
            }
            guest.addProperty("pushStatus", pushStatus);
            return Reply.status(200, "ID", Store.text(guest, "ID"), "pushStatus", pushStatus);
        });

        // {ID, requestStatus, approvedBy}: the resident's answer to a guest at the gate.
        s.on("updateGuestRequestStatus", req -> {
            JsonObject guest = store.find("communityGuests", "ID", req.str("ID"));
            if (guest == null)
                return Reply.status(500, "error", "No such guest request");
            if (!req.str("requestStatus").equals("Approved") && !req.str("requestStatus").equals("Declined"))
                return Reply.status(500, "error", "Unknown request status");
            guest.addProperty("requestStatus", req.str("requestStatus"));
            guest.addProperty("approvedBy", req.str("approvedBy"));
            guest.addProperty("updatedAt", now());
            return Reply.status(200);
        });

        // {adminID, communityType, staffType}: the community's staff of that type who look for work.
        s.on("getCommunityStaffListings", req -> {
            List<JsonObject> listed = new ArrayList<>();
            for (JsonObject staff : staffOf(store, req.str("adminID"), req.str("staffType")))
                if (staff.has("lookingForWork") && staff.get("lookingForWork").getAsBoolean()) listed.add(staff);
            return Reply.status(200, "output", Store.array(listed));
        });

        // {adminID, communityType, staffType}: the community's staff directory ("All" types).
        s.on("getCommunityStaff", req ->
                Reply.status(200, "output", Store.array(staffOf(store, req.str("adminID"), req.str("staffType")))));

        // {adminID, userID}: the staff allocated to the resident, with the allocation and today's
        // entry at the gate ("" when none).
        s.on("getStaffAllocations", req -> {
            JsonArray output = new JsonArray();
            for (JsonObject allocation : store.where("staffAllocations", "userID", req.str("userID")))
                if (Store.text(allocation, "adminID").equals(req.str("adminID")))
                    output.add(allocated(store, allocation));
            return Reply.status(200, "output", output);
        });

        // {adminID, staffID, staffAllocations: {memberID: {userID, residentID}}}
        s.on("saveStaffAllocations", req -> {
            JsonObject staff = store.find("communityStaff", "staffID", req.str("staffID"));
            JsonElement entries = req.params.get("staffAllocations");
            if (staff == null || entries == null || !entries.isJsonObject() || entries.getAsJsonObject().size() == 0)
                return Reply.status(500, "error", "No staff or allocation given");
            JsonArray output = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : entries.getAsJsonObject().entrySet()) {
                JsonObject given = entry.getValue().getAsJsonObject();
                String user = Store.text(given, "userID");
                JsonObject allocation = null;
                for (JsonObject row : store.where("staffAllocations", "staffID", req.str("staffID")))
                    if (Store.text(row, "userID").equals(user)) allocation = row;
                if (allocation == null) {
                    allocation = new JsonObject();
                    allocation.addProperty("staffAllocationID", "SA" + nextId++);
                    allocation.addProperty("staffID", req.str("staffID"));
                    allocation.addProperty("adminID", req.str("adminID"));
                    allocation.addProperty("userID", user);
                    allocation.addProperty("residentID", Store.text(given, "residentID"));
                    allocation.addProperty("createdAt", now());
                    store.table("staffAllocations").add(allocation);
                }
                output.add(allocated(store, allocation));
            }
            return Reply.status(200, "output", output);
        });

        // {staffAllocations: {anyKey: {staffAllocationID}}}
        s.on("deleteStaffAllocations", req -> {
            JsonElement entries = req.params.get("staffAllocations");
            int removed = 0;
            if (entries != null && entries.isJsonObject())
                for (Map.Entry<String, JsonElement> entry : entries.getAsJsonObject().entrySet()) {
                    String id = Store.text(entry.getValue().getAsJsonObject(), "staffAllocationID");
                    if (store.table("staffAllocations").removeIf(row -> !id.isEmpty() && Store.text(row, "staffAllocationID").equals(id)))
                        removed++;
                }
            return removed == 0 ? Reply.status(500, "error", "No such allocation") : Reply.status(200);
        });

        // {staffLogID, userID}: what this resident told the gate for that entry.
        s.on("getInformationForStaffExit", req -> {
            JsonArray info = new JsonArray();
            for (JsonObject row : store.where("staffExitInfo", "communityStaffLogID", req.str("staffLogID")))
                if (Store.text(row, "communityResidentEmail").equals(req.str("userID"))) info.add(row);
            return Reply.status(200, "staffExitInfo", info);
        });

        // {userID, staffLogID, communityInformGateID ("" for a new one), giftAmount, giftItems, additionalDetails}
        s.on("informGateOnStaffExit", req -> {
            if (store.find("staffLogs", "staffLogID", req.str("staffLogID")) == null)
                return Reply.status(500, "error", "No such staff entry");
            JsonObject info = req.str("communityInformGateID").isEmpty() ? null
                    : store.find("staffExitInfo", "communityInformGateID", req.str("communityInformGateID"));
            if (info == null) {
                info = new JsonObject();
                info.addProperty("communityInformGateID", "IG" + nextId++);
                info.addProperty("communityStaffLogID", req.str("staffLogID"));
                info.addProperty("communityResidentEmail", req.str("userID"));
                info.addProperty("communityResidentID", req.str("userID"));
                info.addProperty("createdAt", now());
                store.table("staffExitInfo").add(info);
            }
            for (String key : new String[]{"giftAmount", "giftItems", "additionalDetails"})
                info.addProperty(key, req.str(key));
            info.addProperty("updatedAt", now());
            return Reply.status(200);
        });
    }

    /** The community's staff, of one type unless "All". */
    private static List<JsonObject> staffOf(Store store, String adminID, String staffType) {
        List<JsonObject> staff = new ArrayList<>();
        for (JsonObject row : store.where("communityStaff", "adminID", adminID))
            if (staffType.equalsIgnoreCase("All") || Store.text(row, "staffType").equalsIgnoreCase(staffType))
                staff.add(row);
        return staff;
    }

    /** A staff member as allocated: the staff row, the allocation ID and today's staff log ID. */
    private static JsonObject allocated(Store store, JsonObject allocation) {
        JsonObject staff = store.find("communityStaff", "staffID", Store.text(allocation, "staffID"));
        JsonObject out = staff == null ? new JsonObject() : staff.deepCopy();
        out.addProperty("staffID", Store.text(allocation, "staffID"));
        out.addProperty("staffAllocationID", Store.text(allocation, "staffAllocationID"));
        String logID = "";
        for (JsonObject log : store.where("staffLogs", "staffID", Store.text(allocation, "staffID")))
            if (Store.text(log, "entryDateTime").startsWith(today())) logID = Store.text(log, "staffLogID");
        out.addProperty("staffLogID", logID);
        return out;
    }

    /** A date and time as a database keeps it (yyyy-MM-dd HH:mm:ss), or the text as given. */
    private static String dateTime(String given) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(given.trim()));
        } catch (ParseException e) {
            return given;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
