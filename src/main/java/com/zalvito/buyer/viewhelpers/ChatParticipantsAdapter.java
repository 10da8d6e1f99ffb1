package com.zalvito.buyer.viewhelpers;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatParticipant;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows chat participants with name, membership, flat details, photo and per-row controls. Rows
 * come from participants, while allParticipants holds the unfiltered set that the filter searches.
 * The list handed to the ArrayAdapter superclass is separate from both.
 */
public class ChatParticipantsAdapter extends ArrayAdapter<ChatParticipant> implements Filterable{
    private class ParticipantFilter extends Filter {

        /**
         * Runs off the main thread. Matching is a case-insensitive substring test on member name,
         * then on apartment details. The else-if adds a participant at most once, even when both
         * fields match. A null or empty constraint returns a copy of allParticipants.
         */
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0) {
                CharSequence constraintUpper = constraint.toString().toLowerCase();
                ArrayList<ChatParticipant> FilteredArrayNames = new ArrayList<>();

                // match by member name or apartment details
                for (int i = 0; i < allParticipants.size(); i++) {
                    ChatParticipant participant = allParticipants.get(i);
                    if (participant.getMemberName().toLowerCase().contains(constraintUpper.toString())) {
                        FilteredArrayNames.add(participant);
                    } else if(participant.getApartmentDetails().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(participant);
                }
                filterResults.count = FilteredArrayNames.size();
                filterResults.values = FilteredArrayNames;
            } else {
                synchronized (this) {
                    filterResults.values = new ArrayList<>(allParticipants);
                    filterResults.count = allParticipants.size();
                }
            }
            return filterResults;
        }

        /**
         * A search with no matches empties the rows.
         */
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // After an empty-constraint filter, participants becomes a copy of allParticipants.
            participants = (ArrayList<ChatParticipant>) results.values;
            notifyDataSetChanged();
            // clear and add work on the ArrayAdapter's own list. getCount and getItem are
            // overridden to read participants instead.
            clear();
            int count = participants.size();
            for (int i = 0; i < count; i++) {
                ChatParticipant Detail = participants.get(i);
                add(Detail);
            }
            notifyDataSetInvalidated();
        }
    }
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ChatParticipant> participants = new ArrayList<>();
    private ArrayList<ChatParticipant> allParticipants = new ArrayList<>();
    private ParticipantFilter filter;
    private boolean memberRequestVisible = true;
    private boolean removeEnabled = false;
    private boolean isCommunity, isAssociation, isCollege;
    private String shopEmail = "";
    private int selectedPosition;

    /**
     * The caller's list goes to the superclass, and this adapter keeps its own copies, so later
     * changes to the caller's list do not change the rows. getFilter creates the filter up front.
     */
    public ChatParticipantsAdapter(Activity activity, ArrayList<ChatParticipant> participants) {
        super(activity, R.layout.chat_participant_layout, participants);
        this.activity = activity;
        this.participants.addAll(participants);
        this.allParticipants.addAll(this.participants);
        getFilter();

        // At most one of the three flags is set. For any other sub-category none is set, and
        // getView then leaves the membership text untouched.
        if(ApplicationData.myCommunity.getShopSubCategory().equals("Community"))
            isCommunity = true;
        else if(ApplicationData.myCommunity.getShopSubCategory().equals("Association"))
            isAssociation = true;
        else if(ApplicationData.myCommunity.getShopSubCategory().equals("College"))
            isCollege = true;
        shopEmail = ApplicationData.myCommunity.getShopEmail();
    }

    /**
     * Replaces both the shown and the searchable lists, which discards any active filter result.
     */
    public void updateChatParticipants(List<ChatParticipant> list) {
        participants.clear();
        allParticipants.clear();
        participants.addAll(list);
        allParticipants.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * New participants go to the top of both lists, shifting every existing position by one.
     */
    public void addChatParticipant(ChatParticipant chatParticipant) {
        participants.add(0, chatParticipant);
        allParticipants.add(0, chatParticipant);
        notifyDataSetChanged();
    }

    /**
     * Acts on the row at selectedPosition. The approve, decline and row click handlers set it just
     * before notifying the list, so this must run after one of those clicks and before the rows
     * change. getItem throws if selectedPosition is out of range.
     */
    public void updateParticipantDetails(ChatParticipant participant) {
        ChatParticipant element = getItem(selectedPosition);
        if(element == null)
            return;
        // Declined or Exit removes the participant from the shown list and allParticipants,
        // matched by equals. Any other status copies the status and admin flag onto the existing
        // row object.
        if(participant.getParticipantStatus().equals("Declined") || participant.getParticipantStatus().equals("Exit")) {
            participants.remove(participant);
            allParticipants.remove(participant);
        } else {
            element.setParticipantStatus(participant.getParticipantStatus());
            element.setIsAdmin(participant.getIsAdmin());
        }
        notifyDataSetChanged();
    }

    public void setMemberRequestVisibility(boolean visibility) {
        this.memberRequestVisible = visibility;
    }

    public void setRemoveEnabled(boolean enabled) {
        this.removeEnabled = enabled;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    public ArrayList<ChatParticipant> getChatParticipants() {return participants;}

    @Override
    public ChatParticipant getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    /**
     * Every click handler casts parent to ListView, so the adapter only works inside a ListView.
     * Each handler passes the tapped view's id as the item id, which lets the list's item click
     * listener tell approve, decline, remove and row taps apart.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            // The inflater is fetched once, on the first row that has to be inflated.
            if(inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chat_participant_layout, null);

            holder = new ViewHolder();
            holder.nameView = (MarqueeTextView) convertView.findViewById(R.id.chat_participant_name);
            holder.adminLabel = (AppCompatTextView) convertView.findViewById(R.id.chat_participant_admin);
            holder.detailsView = (MarqueeTextView) convertView.findViewById(R.id.chat_participant_details);
            holder.approveButton = (AppCompatButton) convertView.findViewById(R.id.approve_chat_participant_request);
            holder.declineButton = (AppCompatButton) convertView.findViewById(R.id.decline_chat_participant_request);
            holder.requestLayout = (LinearLayout) convertView.findViewById(R.id.chat_participant_request_layout);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.chat_participant_layout);
            holder.profilePicView = (AppCompatImageView) convertView.findViewById(R.id.chat_participant_profile_pic);
            holder.membershipView = (TextView) convertView.findViewById(R.id.chat_participant_membership);
            holder.removeIcon = (AppCompatImageView) convertView.findViewById(R.id.chat_participant_remove);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        final ChatParticipant element = participants.get(position);

        // The current buyer is shown by their own name with " (You)", the shop account by the
        // community's primary contact name, and everyone else by member name.
        if(element.getUserID().equals(ApplicationData.INSTANCE.getBuyerMailId()))
            holder.nameView.setText(ApplicationData.INSTANCE.getBuyerName() + " (You)");
        else if(element.getUserID().equals(shopEmail))
            holder.nameView.setText(ApplicationData.myCommunity.getPrimaryContactName());
        else
            holder.nameView.setText(element.getMemberName());

        if(isAssociation || isCollege)
            holder.membershipView.setText(element.getMembershipNumber());
        else if(isCommunity)
            holder.membershipView.setText(element.getResidentOwnerShip());

        // Builds "apartment, block". For example, apartment "A-101" and block "Tower B" give
        // "A-101, Tower B". With only a block, the text starts with ", ".
        String details = "";
        if(!element.getApartmentNumber().isEmpty())
            details = element.getApartmentNumber();

        if(!element.getBlockName().isEmpty())
            details += ", " + element.getBlockName();

        holder.detailsView.setText(details);

        String url;
        // The shop account uses the community's profile picture instead of the participant's.
        if(element.getUserID().equals(ApplicationData.myCommunity.getShopEmail()))
            url = ApplicationData.myCommunity.getProfilePicUrl();
        else
            url = element.getProfilePicUrl();
        Glide
            .with(activity)
            .load(url)
            .apply(RequestOptions
                .centerCropTransform()
                .placeholder(R.drawable.svg_user_profile_purple)
                .error(R.drawable.svg_user_profile_purple)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.profilePicView);

        // Approve and decline controls show only for pending requests, and only while member
        // requests are enabled.
        if(element.getParticipantStatus().equals("Pending") && memberRequestVisible)
            holder.requestLayout.setVisibility(View.VISIBLE);
        else
            holder.requestLayout.setVisibility(View.GONE);

        if(removeEnabled) {
            holder.removeIcon.setVisibility(View.VISIBLE);
            holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ListView) parent).performItemClick(view, position, view.getId());
                    // The list listener has already run while position still pointed at this
                    // participant. The removal changes participants and allParticipants and
                    // leaves selectedPosition as it was.
                    allParticipants.remove(participants.remove(position));
                    notifyDataSetChanged();
                }
            });
        } else
            holder.removeIcon.setVisibility(View.GONE);

        if(element.isAdmin())
            holder.adminLabel.setVisibility(View.VISIBLE);
        else
            holder.adminLabel.setVisibility(View.GONE);

        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the list is notified, so the listener can call
                // updateParticipantDetails for this row.
                selectedPosition = position;
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });

        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                ((ListView) parent).performItemClick(v, position, v.getId());
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ParticipantFilter();
        return filter;
    }

    class ViewHolder {
        MarqueeTextView nameView;
        AppCompatTextView adminLabel;
        MarqueeTextView detailsView;
        AppCompatButton approveButton;
        AppCompatButton declineButton;
        LinearLayout requestLayout;
        LinearLayout itemLayout;
        AppCompatImageView profilePicView;
        TextView membershipView;
        AppCompatImageView removeIcon;
    }
}
