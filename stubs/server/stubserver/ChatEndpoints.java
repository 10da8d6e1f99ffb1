/*
 * Part of the stand-in server (see StubServer): chat. Threads (table "chatThreads": threadID,
 * adminID = the community or shop that owns it, threadName, threadIcon, threadDescription,
 * visibility "Residents" (every approved member of the community reads it), "SubGroups" (a group
 * of the community: its approved participants read it) or "Private" (a one-to-one thread of two
 * participants), sendMessages "All" or "Admins", createdBy, createdAt, updatedAt), their
 * participants ("chatParticipants": participantID, threadID, userID, isAdmin, participantStatus
 * "Pending", "Approved", "Declined" or "Exit"), and messages ("chatMessages", also an order's
 * messages under the order's ID). Documents and group icons are kept and served back under
 * /admin/images/chatDocuments/ and /admin/images/chatThreadIcons/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Upload;

public class ChatEndpoints {
    static final String DELETED = "***This message was deleted***";

    static void register(StubServer s) {
        Store store = s.store;

        // One thread (threadID given) or the threads that the user shares with adminID: those adminID
        // owns or reads too. Each as the user sees it.
        s.on("getPartnerChatThreads", req -> {
            String userId = req.str("userID"), adminId = req.str("adminID"), threadId = req.str("threadID");
            JsonArray threads = new JsonArray();
            if (!threadId.isEmpty() && !threadId.equals("0")) {
                JsonObject thread = thread(store, threadId);
                if (thread != null) threads.add(view(store, thread, userId));
                return Reply.status(200, "chatThreads", threads);
            }
            List<JsonObject> shared = new ArrayList<>();
            for (JsonObject thread : store.table("chatThreads"))
                if (reads(store, thread, userId)
                        && (Store.text(thread, "adminID").equals(adminId) || reads(store, thread, adminId)))
                    shared.add(thread);
            shared.sort(Comparator.comparing((JsonObject t) -> Store.text(t, "updatedAt")).reversed());
            for (JsonObject thread : shared) threads.add(view(store, thread, userId));
            return Reply.status(200, "chatThreads", threads);
        });

        // A thread's messages, newest first: "to" messages from position "from". Thread "0" is the
        // one-to-one thread of buyerEmail and shopEmail, made when they have none; its ID comes back.
        s.on("getChatMessages", req -> {
            String threadId = req.str("threadID");
            if (threadId.equals("0")) {
                String buyer = req.str("buyerEmail"), other = req.str("shopEmail");
                if (buyer.isEmpty() || other.isEmpty())
                    return Reply.status(500, "threadID", "0", "error", "No one to talk to");
                threadId = Store.text(privateThread(store, buyer, other), "threadID");
            }
            List<JsonObject> messages = store.where("chatMessages", "threadID", threadId);
            messages.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "createdAt")).reversed());
            int from = Math.max(0, OrdersEndpoints.intOf(req.str("from"))), count = OrdersEndpoints.intOf(req.str("to"));
            int to = count <= 0 ? messages.size() : Math.min(messages.size(), from + count);
            return Reply.status(200, "output", Store.array(from < to ? messages.subList(from, to) : new ArrayList<>()),
                    "threadID", threadId);
        });

        // A message with or without a document ("file"); only those who may send in the thread.
        s.on("sendChatDocument", req -> {
            String threadId = req.str("threadID"), userId = req.str("userID");
            JsonObject thread = thread(store, threadId);
            if (thread != null && !mayWrite(store, thread, userId))
                return Reply.status(500, "error", "Only admins can send messages");
            Upload file = req.files.get("file");
            if (req.str("message").isEmpty() && file == null)
                return Reply.status(500, "error", "Empty message");
            JsonObject message = new JsonObject();
            message.addProperty("threadID", threadId);
            message.addProperty("userID", userId);
            message.addProperty("userName", req.str("userName"));
            message.addProperty("message", req.str("message"));
            message.addProperty("imageUrl", "");
            message.addProperty("attachmentType", "");
            message.addProperty("attachmentName", "");
            if (file != null) {
                String name = s.keepImage("chatDocuments/", file, req.str("fileName"));
                message.addProperty("imageUrl", imagesUrl(store) + "chatDocuments/" + name);
                message.addProperty("attachmentType", name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "");
                message.addProperty("attachmentName", name);
            }
            message.addProperty("createdAt", now());
            store.insert("chatMessages", message);
            if (thread != null) thread.addProperty("updatedAt", now());
            return Reply.status(200, "chatMessage", message);
        });

        // The sender's own message reads as deleted from then on.
        s.on("deleteChatMessage", req -> {
            for (JsonObject message : store.where("chatMessages", "ID", req.str("chatMessageID")))
                if (Store.text(message, "threadID").equals(req.str("threadID"))
                        && Store.text(message, "userID").equals(req.str("userID"))) {
                    message.addProperty("message", DELETED);
                    message.addProperty("imageUrl", "");
                    message.addProperty("attachmentType", "");
                    message.addProperty("attachmentName", "");
                    return Reply.status(200);
                }
            return Reply.status(500, "error", "Not your message");
        });

        // The community's groups as the user sees them, after the "Create Group" entry (thread 0).
        s.on("getChatSubGroups", req -> {
            JsonArray groups = new JsonArray();
            JsonObject create = new JsonObject();
            create.addProperty("threadID", 0);
            create.addProperty("threadName", "Create Group");
            groups.add(create);
            for (JsonObject thread : store.where("chatThreads", "adminID", req.str("adminID")))
                if (Store.text(thread, "visibility").equals(req.str("visibility")))
                    groups.add(view(store, thread, req.str("userID")));
            return Reply.status(200, "subGroups", groups);
        });

        // A new group of the community createdBy (threadID 0), its creator userID its admin; or an
        // admin's edit of a group. The icon is kept when sent.
        s.on("createChatSubGroup", req -> {
            String userId = req.str("userID");
            if (req.str("threadName").trim().isEmpty())
                return Reply.status(500, "error", "Group name required");
            JsonObject thread;
            if (req.str("threadID").equals("0")) {
                if (CommunityMembersEndpoints.member(store, req.str("createdBy"), userId) == null)
                    return Reply.status(500, "error", "Not a member of this community");
                thread = new JsonObject();
                thread.addProperty("threadID", nextThreadId(store));
                thread.addProperty("adminID", req.str("createdBy"));
                thread.addProperty("createdBy", req.str("createdBy"));
                thread.addProperty("sendMessages", "All");
                thread.addProperty("createdAt", now());
                store.table("chatThreads").add(thread);
                participant(store, Store.text(thread, "threadID"), userId, "true", "Approved");
            } else {
                thread = thread(store, req.str("threadID"));
                if (thread == null || !isAdmin(store, thread, userId))
                    return Reply.status(500, "error", "Only admins can edit this group");
                if (req.params.has("sendMessages"))
                    thread.addProperty("sendMessages", req.str("sendMessages"));
            }
            Upload icon = req.files.get("uploadFile");
            if (icon != null) s.keepImage("chatThreadIcons/", icon, req.str("fileName"));
            for (String key : new String[]{"threadName", "threadDescription", "threadIcon", "visibility"})
                thread.addProperty(key, req.str(key));
            thread.addProperty("updatedAt", now());
            return Reply.status(200, "chatSubGroup", view(store, thread, userId));
        });

        // chatParticipants: a JSON object of participants keyed by participantID ("0": a new one).
        s.on("updateChatParticipant", req -> {
            JsonObject thread = thread(store, req.str("threadID"));
            if (thread == null) return Reply.status(500, "error", "No such group");
            for (Map.Entry<String, JsonElement> entry : participants(req).entrySet()) {
                JsonObject sent = entry.getValue().getAsJsonObject();
                String id = Store.text(sent, "participantID");
                JsonObject row = id.isEmpty() || id.equals("0")
                        ? participant(store, req.str("threadID"), Store.text(sent, "userID"), "false", "")
                        : store.find("chatParticipants", "participantID", id);
                if (row == null || !Store.text(row, "threadID").equals(req.str("threadID")))
                    return Reply.status(500, "error", "No such participant");
                row.addProperty("isAdmin", Store.text(sent, "isAdmin"));
                row.addProperty("participantStatus", Store.text(sent, "participantStatus"));
            }
            return Reply.status(200);
        });

        // Members picked by a group's admin, keyed by mail; the group's participants come back.
        s.on("addChatParticipants", req -> {
            JsonObject thread = thread(store, req.str("threadID"));
            if (thread == null) return Reply.status(500, "error", "No such group");
            for (Map.Entry<String, JsonElement> entry : participants(req).entrySet()) {
                JsonObject sent = entry.getValue().getAsJsonObject();
                String userId = Store.text(sent, "userID");
                if (CommunityMembersEndpoints.member(store, Store.text(thread, "adminID"), userId) == null)
                    return Reply.status(500, "error", userId + " is not a member of this community");
                participant(store, req.str("threadID"), userId, Store.text(sent, "isAdmin"), Store.text(sent, "participantStatus"));
            }
            return Reply.status(200, "chatParticipants", members(store, thread, true));
        });

        // A group as the user sees it, with its participants (and, for its admins, the requests).
        s.on("getChatGroupInfo", req -> {
            JsonObject thread = thread(store, req.str("threadID"));
            if (thread == null) return Reply.status(500, "error", "No such group");
            JsonObject info = view(store, thread, req.str("userID"));
            info.add("chatParticipants", members(store, thread, isAdmin(store, thread, req.str("userID"))));
            return Reply.status(200, "chatThread", info);
        });
    }

    static JsonObject thread(Store store, String threadId) {
        return store.find("chatThreads", "threadID", threadId);
    }

    static JsonObject participantRow(Store store, String threadId, String userId) {
        for (JsonObject row : store.where("chatParticipants", "threadID", threadId))
            if (Store.text(row, "userID").equals(userId)) return row;
        return null;
    }

    /** The user's participant row of the thread, made with these values when there is none. */
    static JsonObject participant(Store store, String threadId, String userId, String isAdmin, String status) {
        JsonObject row = participantRow(store, threadId, userId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("threadID", threadId);
            row.addProperty("userID", userId);
            store.insert("chatParticipants", row);
            row.addProperty("participantID", Store.text(row, "ID"));
        }
        row.addProperty("isAdmin", isAdmin);
        row.addProperty("participantStatus", status);
        return row;
    }

    /** "Approved" for its owner and those who read it, else the user's request status or "". */
    static String status(Store store, JsonObject thread, String userId) {
        if (userId.isEmpty()) return "";
        if (Store.text(thread, "adminID").equals(userId)) return "Approved";
        if (Store.text(thread, "visibility").equals("Residents"))
            return CommunityMembersEndpoints.member(store, Store.text(thread, "adminID"), userId) == null ? "" : "Approved";
        JsonObject row = participantRow(store, Store.text(thread, "threadID"), userId);
        String status = row == null ? "" : Store.text(row, "participantStatus");
        return status.equals("Exit") ? "" : status;
    }

    static boolean reads(Store store, JsonObject thread, String userId) {
        return status(store, thread, userId).equals("Approved");
    }

    static boolean isAdmin(Store store, JsonObject thread, String userId) {
        if (Store.text(thread, "adminID").equals(userId)) return true;
        JsonObject row = participantRow(store, Store.text(thread, "threadID"), userId);
        return row != null && reads(store, thread, userId) && Store.text(row, "isAdmin").equals("true");
    }

    static boolean mayWrite(Store store, JsonObject thread, String userId) {
        return reads(store, thread, userId)
                && (!Store.text(thread, "sendMessages").equals("Admins") || isAdmin(store, thread, userId));
    }

    /** The thread as the user sees it; a one-to-one thread is named after the other one. */
    static JsonObject view(Store store, JsonObject thread, String userId) {
        JsonObject view = thread.deepCopy();
        view.addProperty("participantStatus", status(store, thread, userId));
        view.addProperty("isAdmin", String.valueOf(isAdmin(store, thread, userId)));
        int approved = 0, pending = 0;
        if (Store.text(thread, "visibility").equals("Residents")) {
            for (JsonObject member : store.where("communityMembers", "adminID", Store.text(thread, "adminID")))
                if ("Approved".equals(Store.text(member, "memberStatus"))) approved++;
        } else {
            for (JsonObject row : store.where("chatParticipants", "threadID", Store.text(thread, "threadID"))) {
                if (Store.text(row, "participantStatus").equals("Approved")) approved++;
                if (Store.text(row, "participantStatus").equals("Pending")) pending++;
            }
        }
        view.addProperty("participantsCount", String.valueOf(approved));
        view.addProperty("pendingRequests", String.valueOf(pending));
        if (Store.text(thread, "visibility").equals("Private"))
            for (JsonObject row : store.where("chatParticipants", "threadID", Store.text(thread, "threadID")))
                if (!Store.text(row, "userID").equals(userId))
                    view.addProperty("threadName", nameOf(store, Store.text(row, "userID")));
        return view;
    }

    /** The approved participants (and the pending ones when asked), with their member details. */
    static JsonArray members(Store store, JsonObject thread, boolean withRequests) {
        JsonArray members = new JsonArray();
        for (JsonObject row : store.where("chatParticipants", "threadID", Store.text(thread, "threadID"))) {
            String status = Store.text(row, "participantStatus");
            if (!status.equals("Approved") && !(withRequests && status.equals("Pending"))) continue;
            JsonObject participant = row.deepCopy();
            JsonObject member = CommunityMembersEndpoints.member(store, Store.text(thread, "adminID"), Store.text(row, "userID"));
            if (member != null)
                for (String key : new String[]{"memberName", "mobileNumber", "blockName", "apartmentNumber",
                        "membershipNumber", "isOwner", "isResident", "profilePicUrl"})
                    if (member.has(key)) participant.add(key, member.get(key));
            members.add(participant);
        }
        return members;
    }

    /** The one-to-one thread of the two, made (owned by the second) when they have none. */
    static JsonObject privateThread(Store store, String user, String other) {
        for (JsonObject thread : store.where("chatThreads", "visibility", "Private"))
            if (reads(store, thread, user) && reads(store, thread, other)) return thread;
        JsonObject thread = new JsonObject();
        thread.addProperty("threadID", nextThreadId(store));
        thread.addProperty("adminID", other);
        thread.addProperty("threadName", nameOf(store, other));
        thread.addProperty("threadIcon", "");
        thread.addProperty("threadDescription", "");
        thread.addProperty("visibility", "Private");
        thread.addProperty("sendMessages", "All");
        thread.addProperty("createdBy", user);
        thread.addProperty("createdAt", now());
        thread.addProperty("updatedAt", now());
        store.table("chatThreads").add(thread);
        participant(store, Store.text(thread, "threadID"), user, "false", "Approved");
        participant(store, Store.text(thread, "threadID"), other, "true", "Approved");
        return thread;
    }

    static int nextThreadId(Store store) {
        int next = 1;
        for (JsonObject thread : store.table("chatThreads"))
            next = Math.max(next, OrdersEndpoints.intOf(Store.text(thread, "threadID")) + 1);
        return next;
    }

    /** A buyer's, shop's, community's or member's name, else the mail itself. */
    static String nameOf(Store store, String mail) {
        JsonObject row = store.find("buyers", "buyerEmailID", mail);
        if (row != null) return Store.text(row, "buyerName");
        for (String table : new String[]{"shops", "communities"})
            if ((row = store.find(table, "shopEmail", mail)) != null) return Store.text(row, "shopName");
        row = store.find("communityMembers", "memberEmail", mail);
        return row == null ? mail : Store.text(row, "memberName");
    }

    static JsonObject participants(StubServer.Req req) {
        return new JsonParser().parse(req.str("chatParticipants")).getAsJsonObject();
    }

    static String imagesUrl(Store store) {
        return Store.text(store.table("config").get(0), "IMAGES_BASE_URL");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
