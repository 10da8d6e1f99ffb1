/*
 * Part of the stand-in server (see StubServer): the community services of the app, i.e. polls,
 * elections with their votes and the device lock, monthly dues (bill heads, bills and receipts)
 * and facilities with their bookings. Every reply is computed from the request and the Store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

public class CommunityServicesEndpoints {

    static void register(StubServer s) {
        Store store = s.store;

        // ---- Polls: rows of communityPolls, votes in communityPollVotes ----

        s.on("getCommunityPolls", req -> {
            JsonArray polls = new JsonArray();
            for (JsonObject poll : store.where("communityPolls", "adminID", req.str("adminID")))
                polls.add(pollView(store, poll, req.str("userID")));
            return Reply.status(200, "output", polls);
        });

        s.on("getCommunityPollDetails", req -> {
            JsonObject poll = store.find("communityPolls", "poll_ID", req.str("poll_ID"));
            if (poll == null)
                return Reply.status(500, "error", "Poll not found");
            return Reply.status(200, "output", pollView(store, poll, req.str("userID")));
        });

        s.on("submitCommunityPollOption", req -> {
            JsonObject poll = store.find("communityPolls", "poll_ID", req.str("poll_ID"));
            String option = req.str("selectedOption");
            if (poll == null || req.str("userID").isEmpty())
                return Reply.status(500, "error", "Poll not found");
            if (!isOpen(poll, "pollStartDate", "pollEndDate"))
                return Reply.status(500, "error", "Poll is not open for voting");
            if (!titles(Store.text(poll, "pollOptions")).contains(option))
                return Reply.status(500, "error", "Unknown option");
            if (vote(store, poll, req.str("userID")) != null)
                return Reply.status(500, "error", "Already voted");
            JsonObject vote = new JsonObject();
            vote.addProperty("poll_ID", Store.text(poll, "poll_ID"));
            vote.addProperty("userID", req.str("userID"));
            vote.addProperty("selectedOption", option);
            store.insert("communityPollVotes", vote);
            return Reply.status(200, "output", option);
        });

        s.on("createNewCommunityPoll", req -> {
            List<String> options = titles(req.str("pollOptions"));
            if (req.str("adminID").isEmpty() || req.str("pollName").isEmpty() || options.size() < 2
                    || parse(req.str("pollStartDate")) == null || parse(req.str("pollEndDate")) == null)
                return Reply.status(500, "error", "Poll details are incomplete");
            JsonObject poll = new JsonObject();
            for (String key : new String[]{"adminID", "pollName", "pollDescription", "pollStartDate", "pollEndDate", "pollOptions"})
                poll.addProperty(key, req.str(key));
            poll.addProperty("visibleFor", req.str("visibleFor").isEmpty() ? "All Members" : req.str("visibleFor"));
            poll.addProperty("createdBy", req.str("userID"));
            poll.addProperty("poll_ID", "PL" + Store.text(store.insert("communityPolls", poll), "ID"));
            return Reply.status(200, "output", pollView(store, poll, req.str("userID")));
        });

        // ---- Elections: communityElections, electionOptions, electionVotes ----

        s.on("getCommunityElections", req -> {
            JsonArray elections = new JsonArray();
            for (JsonObject election : store.where("communityElections", "adminID", req.str("adminID")))
                elections.add(electionView(store, election));
            return Reply.status(200, "communityElections", elections);
        });

        s.on("getCommunityElectionDetails", req -> {
            JsonObject election = store.find("communityElections", "electionID", req.str("electionID"));
            if (election == null)
                return Reply.status(500, "error", "Election not found");
            return electionReply(store, election, req.str("userID"));
        });

        s.on("submitVotesForElection", req -> {
            JsonObject election = store.find("communityElections", "electionID", req.str("electionID"));
            String user = req.str("userID");
            if (election == null || user.isEmpty())
                return Reply.status(500, "error", "Election not found");
            if (!isOpen(election, "electionStartDate", "electionEndDate"))
                return Reply.status(500, "error", "Election is not open for voting");
            if (!votesOf(store, election, user).isEmpty())
                return Reply.status(500, "error", "You have already voted in this election");
            List<String> chosen = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(req.str("selectedOptions")).getAsJsonObject().entrySet()) {
                String optionID = Store.text(e.getValue().getAsJsonObject(), "selectedOptionID");
                JsonObject option = store.find("electionOptions", "electionOptionID", optionID);
                if (option == null || !Store.text(option, "electionID").equals(Store.text(election, "electionID")))
                    return Reply.status(500, "error", "Unknown option " + optionID);
                if (!chosen.contains(optionID)) chosen.add(optionID);
            }
            int allowed = Integer.parseInt(Store.text(election, "allowedOptionsCount"));
            if (chosen.isEmpty() || chosen.size() > allowed)
                return Reply.status(500, "error", "Select between 1 and " + allowed + " options");
            for (String optionID : chosen) {
                JsonObject vote = new JsonObject();
                vote.addProperty("electionID", Store.text(election, "electionID"));
                vote.addProperty("electionOptionID", optionID);
                vote.addProperty("userID", user);
                store.insert("electionVotes", vote);
            }
            return electionReply(store, election, user);
        });

        // The user's devices are the installations that addInstallation stored for "Buyer----<mail>";
        // the one locked for elections (electionLocks) is the primary.
        s.on("getInstallationsList", req -> Reply.status(200, "installations", installations(store, req.str("userID"))));

        s.on("lockDeviceForElection", req -> {
            String user = req.str("userID");
            boolean own = false;
            for (JsonObject row : store.where("installations", "installationID", "Buyer----" + user))
                own |= Store.text(row, "deviceId").equals(req.str("deviceId"));
            if (!own || req.str("deviceId").isEmpty())
                return Reply.status(500, "error", "Unknown device");
            if (store.find("electionLocks", "userID", user) != null)
                return Reply.status(500, "error", "A device is already locked for elections");
            JsonObject lock = new JsonObject();
            lock.addProperty("userID", user);
            lock.addProperty("deviceId", req.str("deviceId"));
            store.insert("electionLocks", lock);
            return Reply.status(200, "installations", installations(store, user));
        });

        // ---- Dues: billHeads and monthlyBills (bills positive, receipts negative) ----

        s.on("getCommunityBillHeads", req ->
                Reply.status(200, "output", Store.array(store.where("billHeads", "shopEmail", req.str("shopEmail")))));

        // The latest billed month of the member, and the balance of every entry.
        s.on("getCurrentMonthBills", req -> {
            List<JsonObject> entries = bills(store, req.str("shopEmail"), req.str("buyerEmail"));
            String month = latestMonth(entries);
            JsonArray output = new JsonArray();
            for (JsonObject e : entries)
                if (Store.text(e, "forMonth").equals(month)) output.add(e);
            return Reply.status(200, "output", output, "outStandingBalance", balance(entries));
        });

        s.on("getCommunityMonthlyBills", req -> {
            List<JsonObject> entries = bills(store, req.str("shopEmail"), req.str("buyerEmail"));
            entries.sort(Comparator.comparing((JsonObject e) -> Store.text(e, "createdAt")).reversed());
            return Reply.status(200, "output", Store.array(entries), "outStandingBalance", balance(entries));
        });

        // ---- Facilities: communityFacilities and facilityBookings ----

        s.on("getCommunityFacilities", req ->
                Reply.status(200, "communityFacilities", Store.array(store.where("communityFacilities", "adminID", req.str("adminID")))));

        s.on("getCommunityFacilityDetails", req -> {
            JsonObject facility = store.find("communityFacilities", "communityFacilityID", req.str("communityFacilityID"));
            return facility == null ? Reply.status(500, "error", "Facility not found")
                    : Reply.status(200, "communityFacility", facility);
        });

        s.on("getCommunityFacilityBookings", req -> {
            List<JsonObject> bookings = new ArrayList<>();
            for (JsonObject booking : store.where("facilityBookings", "communityFacilityID", req.str("communityFacilityID")))
                bookings.add(bookingView(store, booking));
            bookings.sort(Comparator.comparing((JsonObject b) -> Store.text(b, "bookingStartDate")).reversed());
            return Reply.status(200, "facilityBookings", Store.array(bookings));
        });

        // A slot overlapping a booking of the same facility that was not declined is refused (201).
        s.on("saveCommunityFacilityBooking", req -> {
            JsonObject facility = store.find("communityFacilities", "communityFacilityID", req.str("communityFacilityID"));
            Date start = parse(req.str("bookingStartDate")), end = parse(req.str("bookingEndDate"));
            if (facility == null || start == null || end == null || end.before(start) || req.str("communityUserID").isEmpty())
                return Reply.status(500, "error", "Booking details are incomplete");
            for (JsonObject other : store.where("facilityBookings", "communityFacilityID", req.str("communityFacilityID"))) {
                if (Store.text(other, "bookingStatus").equals("Declined")) continue;
                Date otherStart = parse(Store.text(other, "bookingStartDate")), otherEnd = parse(Store.text(other, "bookingEndDate"));
                if (!start.after(otherEnd) && !end.before(otherStart))
                    return Reply.status(201, "error", Store.text(facility, "facilityName") + " is already reserved from "
                            + format(otherStart) + " to " + format(otherEnd) + ".");
            }
            JsonObject booking = new JsonObject();
            for (String key : new String[]{"adminID", "communityFacilityID", "communityUserID", "bookingPurpose", "bookingDescription"})
                booking.addProperty(key, req.str(key));
            booking.addProperty("bookingStartDate", format(start));
            booking.addProperty("bookingEndDate", format(end));
            booking.addProperty("bookingStatus", req.str("bookingStatus").isEmpty() ? "New" : req.str("bookingStatus"));
            booking.addProperty("communityFacilityBookingID", "FB" + Store.text(store.insert("facilityBookings", booking), "ID"));
            return Reply.status(200, "communityFacilityBooking", bookingView(store, booking));
        });
    }

    // ---- helpers ----

    /** Server time as the app parses it; dates are sent unpadded ("2030-05-01 9:5:00") and read leniently. */
    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    static Date parse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(text.trim());
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    static boolean isOpen(JsonObject row, String startField, String endField) {
        Date now = new Date(), start = parse(Store.text(row, startField)), end = parse(Store.text(row, endField));
        return start != null && end != null && now.after(start) && now.before(end);
    }

    /** The option titles of a JSON-array text such as ["Yes","No"]. */
    static List<String> titles(String jsonArray) {
        List<String> titles = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(jsonArray).getAsJsonArray()) titles.add(e.getAsString());
        } catch (RuntimeException e) {
            // not an array: no options
        }
        return titles;
    }

    static JsonObject vote(Store store, JsonObject poll, String user) {
        for (JsonObject vote : store.where("communityPollVotes", "poll_ID", Store.text(poll, "poll_ID")))
            if (Store.text(vote, "userID").equals(user)) return vote;
        return null;
    }

    /** A poll with the server's time, this user's vote ("" if none) and the count of each option. */
    static JsonObject pollView(Store store, JsonObject poll, String user) {
        JsonObject view = poll.deepCopy();
        view.addProperty("currentTime", format(new Date()));
        JsonObject mine = vote(store, poll, user);
        view.addProperty("selectedOption", mine == null ? "" : Store.text(mine, "selectedOption"));
        List<JsonObject> votes = store.where("communityPollVotes", "poll_ID", Store.text(poll, "poll_ID"));
        JsonArray results = new JsonArray();
        for (String title : titles(Store.text(poll, "pollOptions"))) {
            int count = 0;
            for (JsonObject vote : votes) if (Store.text(vote, "selectedOption").equals(title)) count++;
            JsonObject result = new JsonObject();
            result.addProperty("selectedOption", title);
            result.addProperty("pollCount", String.valueOf(count));
            results.add(result);
        }
        view.add("pollResults", results);
        return view;
    }

    static JsonObject electionView(Store store, JsonObject election) {
        JsonObject view = election.deepCopy();
        view.addProperty("totalOptionsCount", store.where("electionOptions", "electionID", Store.text(election, "electionID")).size());
        view.addProperty("allowedOptionsCount", Integer.parseInt(Store.text(election, "allowedOptionsCount")));
        view.addProperty("requiredOutcome", Integer.parseInt(Store.text(election, "requiredOutcome")));
        view.addProperty("currentTime", format(new Date()));
        return view;
    }

    static List<JsonObject> votesOf(Store store, JsonObject election, String user) {
        List<JsonObject> votes = new ArrayList<>();
        for (JsonObject vote : store.where("electionVotes", "electionID", Store.text(election, "electionID")))
            if (Store.text(vote, "userID").equals(user)) votes.add(vote);
        return votes;
    }

    /** Details, options (with this user's choices and every option's count) and the user's number of choices. */
    static Reply electionReply(Store store, JsonObject election, String user) {
        List<JsonObject> votes = store.where("electionVotes", "electionID", Store.text(election, "electionID"));
        JsonArray options = new JsonArray();
        int mine = 0;
        for (JsonObject option : store.where("electionOptions", "electionID", Store.text(election, "electionID"))) {
            JsonObject view = option.deepCopy();
            int count = 0;
            boolean selected = false;
            for (JsonObject vote : votes) {
                if (!Store.text(vote, "electionOptionID").equals(Store.text(option, "electionOptionID"))) continue;
                count++;
                if (Store.text(vote, "userID").equals(user)) selected = true;
            }
            if (selected) mine++;
            view.addProperty("voteCount", count);
            view.addProperty("isSelected", selected);
            options.add(view);
        }
        return Reply.status(200, "electionDetails", electionView(store, election), "electionOptions", options,
                "optionsSelected", mine);
    }

    static JsonArray installations(Store store, String user) {
        JsonObject lock = store.find("electionLocks", "userID", user);
        JsonArray list = new JsonArray();
        for (JsonObject row : store.where("installations", "installationID", "Buyer----" + user)) {
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", Store.text(row, "deviceId"));
            device.addProperty("deviceModel", Store.text(row, "deviceModel"));
            device.addProperty("isPrimary", lock != null && Store.text(lock, "deviceId").equals(Store.text(row, "deviceId")));
            list.add(device);
        }
        return list;
    }

    /** The member's bills and receipts, each with its head's name and type. */
    static List<JsonObject> bills(Store store, String shopEmail, String buyerEmail) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject row : store.where("monthlyBills", "buyerEmail", buyerEmail)) {
            if (!Store.text(row, "shopEmail").equals(shopEmail)) continue;
            JsonObject entry = row.deepCopy();
            JsonObject head = store.find("billHeads", "billHeadID", Store.text(row, "billHeadID"));
            if (head != null) {
                entry.addProperty("billHeadName", Store.text(head, "billHeadName"));
                entry.addProperty("billHeadType", Store.text(head, "billHeadType"));
            }
            entries.add(entry);
        }
        return entries;
    }

    static String latestMonth(List<JsonObject> entries) {
        String month = "";
        for (JsonObject e : entries)
            if (Store.text(e, "forMonth").compareTo(month) > 0) month = Store.text(e, "forMonth");
        return month;
    }

    /**
     * Dues paid through the app: the member's receipt (a negative amount) for the latest billed
     * month, under the community's receipt head "Online" (or else its first receipt head).
     */
    static void addReceipt(Store store, String shopEmail, String buyerEmail, String userName, String amount, String paymentId) {
        JsonObject head = null;
        for (JsonObject h : store.where("billHeads", "shopEmail", shopEmail))
            if ("Receipt".equalsIgnoreCase(Store.text(h, "billHeadType")) && (head == null || Store.text(h, "billHeadName").equals("Online")))
                head = h;
        String month = latestMonth(bills(store, shopEmail, buyerEmail));
        JsonObject receipt = new JsonObject();
        receipt.addProperty("shopEmail", shopEmail);
        receipt.addProperty("buyerEmail", buyerEmail);
        receipt.addProperty("forMonth", month.isEmpty() ? new SimpleDateFormat("yyyy-MM").format(new Date()) : month);
        receipt.addProperty("billHeadID", head == null ? "" : Store.text(head, "billHeadID"));
        receipt.addProperty("amount", "-" + amount);
        receipt.addProperty("dueDate", "");
        receipt.addProperty("comments", "Payment ID " + paymentId);
        receipt.addProperty("userName", userName);
        receipt.addProperty("createdAt", format(new Date()));
        store.insert("monthlyBills", receipt);
    }

    static double balance(List<JsonObject> entries) {
        double sum = 0;
        for (JsonObject e : entries) sum += Double.parseDouble(Store.text(e, "amount"));
        return sum;
    }

    /** A booking with the booking member's details (from communityMembers, matched by mail). */
    static JsonObject bookingView(Store store, JsonObject booking) {
        JsonObject view = booking.deepCopy();
        JsonObject member = store.find("communityMembers", "memberEmail", Store.text(booking, "communityUserID"));
        if (member != null)
            for (String key : new String[]{"memberName", "apartmentNumber", "blockName", "memberID", "memberEmail", "mobileNumber"})
                if (!view.has(key)) view.addProperty(key, Store.text(member, key));
        return view;
    }
}
