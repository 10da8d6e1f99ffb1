/*
 * Feeds a ListView with community staff rows and narrows them by a text search. Two lists are
 * kept: allStaff holds every member and is what the filter searches, while staffList holds the
 * rows now shown and is what getCount, getItem and getView read. The filter builds its result on a
 * worker thread from a snapshot of allStaff, then swaps it into staffList and copies it into the
 * ArrayAdapter's own storage. Taps on each row's controls reach the parent ListView as item
 * clicks, with the tapped view's ID as the item ID. Flags set by showInformGate and showRemoveIcon
 * decide which optional controls the rows show.
 */
package com.zalvito.buyer.viewhelpers;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityStaff;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.Date;

public class CommunityStaffAdapter extends ArrayAdapter<CommunityStaff> implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Rows currently displayed. publishResults replaces this reference with the filter's result
     * list, so after a search it is a different list object.
     */
    private ArrayList<CommunityStaff> staffList = new ArrayList<>();
    /**
     * Every member, whatever the search. It is locked on each read or write because
     * performFiltering copies it from a worker thread.
     */
    private ArrayList<CommunityStaff> allStaff = new ArrayList<>();
    private StaffFilter filter;
    /**
     * Both flags start false, and only showInformGate and showRemoveIcon change them, always to
     * true. getView reads them on each bind.
     */
    private boolean informGateVisible = false;
    private boolean removeIconVisible = false;

    public CommunityStaffAdapter(Activity activity, ArrayList<CommunityStaff> staffList) {
        // The superclass gets its own copy, so ArrayAdapter's internal list, staffList and
        // allStaff are three separate lists holding the same elements.
        super(activity, R.layout.community_staff_list_item, new ArrayList<CommunityStaff>(staffList));
        this.activity = activity;
        this.staffList.addAll(staffList);
        this.allStaff.addAll(staffList);
        // Creates the single StaffFilter up front; the returned value is not needed here.
        getFilter();
    }

    @Override
    public int getCount() {
        return staffList.size();
    }

    @Override
    public CommunityStaff getItem(int position) {
        return staffList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so a member's ID changes when a search or a removal shifts the
        // rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            // The inflater is fetched from the activity on the first inflation and then reused.
            if(inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. The holder built next is stored as the view's tag, so a
            // recycled row skips these lookups.
            convertView = inflater.inflate(R.layout.community_staff_list_item, null);

            holder = new ViewHolder();
            holder.nameView = (MarqueeTextView) convertView.findViewById(R.id.staff_list_item_name);
            holder.typeView = (AppCompatTextView) convertView.findViewById(R.id.staff_list_item_type);
            holder.badgeView = (AppCompatTextView) convertView.findViewById(R.id.staff_list_item_badge_number);
            holder.entryView = (AppCompatTextView) convertView.findViewById(R.id.staff_list_item_entry);
            holder.additionalDetailsView = (MarqueeTextView) convertView.findViewById(R.id.staff_list_additional_details);
            holder.profileImage = (AppCompatImageView) convertView.findViewById(R.id.staff_list_item_image);
            holder.callIcon = (AppCompatImageView) convertView.findViewById(R.id.staff_list_item_call);
            holder.emailIcon = (AppCompatImageView) convertView.findViewById(R.id.staff_list_item_email);
            holder.messageIcon = (AppCompatImageView) convertView.findViewById(R.id.staff_list_item_message);
            holder.idSubmittedIcon = (AppCompatImageView) convertView.findViewById(R.id.staff_list_item_id_submitted);
            holder.removeIcon = (AppCompatImageView) convertView.findViewById(R.id.staff_list_item_remove);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.staff_list_item_layout);
            holder.informGateButton = (AppCompatButton) convertView.findViewById(R.id.staff_list_inform_gate);
            holder.informGateCard = (CardView) convertView.findViewById(R.id.inform_gate_card);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Reads staffList, not the superclass list, to match getCount and getItem.
        CommunityStaff staff = staffList.get(position);

        holder.nameView.setText(staff.getFirstName() + " " + staff.getLastName());
        holder.typeView.setText(staff.getStaffType());
        // Visibility is set in both branches because a recycled row may still carry the previous
        // member's state.
        if(staff.getBadgeNumber().isEmpty())
            holder.badgeView.setVisibility(View.GONE);
        else
            holder.badgeView.setVisibility(View.VISIBLE);
        holder.badgeView.setText(staff.getBadgeNumber());
        holder.additionalDetailsView.setText(staff.getAdditionalDetails());
        if(staff.getEmailID().isEmpty())
            holder.emailIcon.setVisibility(View.GONE);
        else
            holder.emailIcon.setVisibility(View.VISIBLE);
        // The purple profile drawable shows while loading and also when loading fails. The image
        // is then cropped to a circle, and both the source and the resized images are cached on
        // disk.
        Glide.with(activity)
                .load(staff.getProfilePicUrl())
                .apply(RequestOptions
                                .centerCropTransform()
                                .placeholder(R.drawable.svg_user_profile_purple)
                                .error(R.drawable.svg_user_profile_purple)
                                .circleCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.profileImage);

        // Listeners are attached on every bind so each one captures this row's position. The cast
        // needs the parent to be a ListView. The view's own resource ID is passed as the item ID,
        // so the ListView's item click listener can tell a call tap from a message, email, row,
        // inform-gate or remove tap.
        holder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });
        holder.messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });
        holder.emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });

        // The card reflects the flag only when a row is bound.
        if(informGateVisible)
            holder.informGateCard.setVisibility(View.VISIBLE);
        else
            holder.informGateCard.setVisibility(View.GONE);
        holder.informGateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });

        if(removeIconVisible)
            holder.removeIcon.setVisibility(View.VISIBLE);
        else
            holder.removeIcon.setVisibility(View.GONE);
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, view.getId());
            }
        });

        // An ID proof number, when present, shows this icon. Tapping it shows a toast rather than
        // sending a list click.
        if(staff.getIdProofNumber().isEmpty())
            holder.idSubmittedIcon.setVisibility(View.GONE);
        else
            holder.idSubmittedIcon.setVisibility(View.VISIBLE);
        holder.idSubmittedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "ID Submitted", Toast.LENGTH_LONG).show();
            }
        });

        // A member counts as black listed only once the date is in the past. A date set for
        // tomorrow, or a null date, leaves the row at full opacity with no label.
        if(staff.getBlackListedDateFormatted() != null && staff.getBlackListedDateFormatted().before(new Date())) {
            holder.entryView.setText("Black listed");
            holder.entryView.setVisibility(View.VISIBLE);
            holder.itemLayout.setAlpha(0.6f);
        } else {
            // Text, visibility and alpha are reset so a recycled row does not keep a previous
            // member's dimmed look.
            holder.entryView.setText("");
            holder.entryView.setVisibility(View.GONE);
            holder.itemLayout.setAlpha(1);
        }
        return convertView;
    }

    /**
     * Neither setter calls notifyDataSetChanged, so rows take the change on their next bind.
     * Nothing here turns either flag back off.
     */
    public void showInformGate() {
        informGateVisible = true;
    }

    public void showRemoveIcon() {removeIconVisible = true;}

    /**
     * Matches by staff ID rather than object identity and removes the first match from staffList
     * and allStaff, so it does not return through a filter.
     */
    public void removeStaff(CommunityStaff staff) {
        // Only the displayed rows are searched, so a member hidden by the current search stays in
        // both lists.
        for (CommunityStaff communityStaff : staffList) {
            if (communityStaff.getStaffID().equals(staff.getStaffID())) {
                staffList.remove(communityStaff);
                synchronized (allStaff) {
                    allStaff.remove(communityStaff);
                }
                // Stopping right after the removal keeps the for-each loop from going on over a
                // changed list, which would throw ConcurrentModificationException.
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The new member is added at the top of staffList and allStaff, so searches, which run over
     * allStaff, find it.
     */
    public void addStaff(CommunityStaff staff) {
        // The member is added at index 0 even when a search is active and it would not match that
        // search.
        staffList.add(0, staff);
        synchronized (allStaff) {
            allStaff.add(0, staff);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller's changes show up in the adapter. After a search, it is
     * the filter's result list.
     */
    public ArrayList<CommunityStaff> getStaffList() {return staffList;}

    @Override
    public Filter getFilter() {
        // Created once and reused for every search.
        if (filter == null)
            filter = new StaffFilter();
        return filter;
    }

    private class StaffFilter extends Filter {

        /**
         * Case-insensitive substring match over first name, last name, badge, type, ID proof,
         * vendor and mobile number. The else-if chain adds each member at most once. A null or
         * empty constraint returns a copy of allStaff.
         */
        protected FilterResults performFiltering(CharSequence constraint) {

            // Filter calls this method on a worker thread and passes its result to publishResults
            // on the main thread.
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0) {
                // Holds the lowercased text, and each field is lowercased too. So "RA" and "ra"
                // both match the first name "Rahul" or the vendor "Sunrays".
                CharSequence constraintUpper = constraint.toString().toLowerCase();
                ArrayList<CommunityStaff> FilteredArrayNames = new ArrayList<>();

                // match by name, badge, type, ID proof, vendor or mobile number
                ArrayList<CommunityStaff> snapshot;
                // The list is copied under the lock so addStaff or removeStaff on the main thread
                // cannot change it while it is scanned.
                synchronized (allStaff) {
                    snapshot = new ArrayList<>(allStaff);
                }
                // For example, with the constraint "12", a member with last name "Khan" and badge
                // "A12" is added once, at the badge test, and the later fields are never checked.
                for (int i = 0; i < snapshot.size(); i++) {
                    CommunityStaff staff = snapshot.get(i);
                    if (staff.getFirstName().toLowerCase().contains(constraintUpper.toString())) {
                        FilteredArrayNames.add(staff);
                    } else if(staff.getLastName().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(staff);
                    else if(staff.getBadgeNumber().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(staff);
                    else if(staff.getStaffType().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(staff);
                    else if(staff.getIdProofNumber().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(staff);
                    else if(staff.getVendorName().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(staff);
                    else if(staff.getMobileNumber().toLowerCase().contains(constraintUpper.toString()))
                        FilteredArrayNames.add(staff);
                }
                filterResults.count = FilteredArrayNames.size();
                filterResults.values = FilteredArrayNames;
            } else {
                // Copying and counting under the same lock keeps values and count consistent with
                // each other.
                synchronized (allStaff) {
                    filterResults.values = new ArrayList<>(allStaff);
                    filterResults.count = allStaff.size();
                }
            }
            return filterResults;
        }

        /**
         * A result with no matches empties the rows. After an empty constraint, staffList becomes
         * a copy of allStaff, kept separate from it.
         */
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // staffList becomes the result list itself, replacing the earlier reference.
            staffList = (ArrayList<CommunityStaff>) results.values;
            notifyDataSetChanged();
            // clear and add rebuild the ArrayAdapter's own storage to mirror staffList. Row
            // drawing still reads staffList through the overridden getCount and getItem.
            clear();
            int count = staffList.size();
            for (int i = 0; i < count; i++) {
                CommunityStaff Detail = staffList.get(i);
                add(Detail);
            }
            notifyDataSetInvalidated();
        }
    }

    /**
     * Holds one row's child views, found once at inflation and reused each time that row is
     * recycled.
     */
    class ViewHolder {
        AppCompatImageView profileImage;
        MarqueeTextView nameView;
        AppCompatTextView typeView;
        AppCompatTextView badgeView;
        AppCompatTextView entryView;
        MarqueeTextView additionalDetailsView;
        AppCompatImageView callIcon;
        AppCompatImageView messageIcon;
        AppCompatImageView emailIcon;
        AppCompatImageView idSubmittedIcon;
        AppCompatImageView removeIcon;
        LinearLayout itemLayout;
        AppCompatButton informGateButton;
        CardView informGateCard;
    }
}
