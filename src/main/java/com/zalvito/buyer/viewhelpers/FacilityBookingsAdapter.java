/*
 * Lists facility bookings with the member name, purpose, a bold start–end date range and a
 * coloured status badge, and passes row taps to the ListView with the row's view id. The caller's
 * list is kept by reference, so status changes made by updateBookingDetails are also seen by the
 * caller. updateBookingDetails finds items by booking id and copies only the status.
 */
package com.zalvito.buyer.viewhelpers;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityFacilityBooking;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;

public class FacilityBookingsAdapter extends ArrayAdapter<CommunityFacilityBooking> {

    private ArrayList<CommunityFacilityBooking> bookings = new ArrayList<>(0);
    private Activity act;
    private LayoutInflater inf;

    public FacilityBookingsAdapter(Activity act, ArrayList<CommunityFacilityBooking> list) {
        super(act, R.layout.election_options_item_layout, list);
        this.act = act;
        // The list is kept by reference, not copied.
        this.bookings = list;
    }

    @Override
    public int getCount() {
        return bookings.size();
    }

    public ArrayList<CommunityFacilityBooking> getCommunityFacilityBookings(){
        return bookings;
    }

    @Override
    public CommunityFacilityBooking getItem(int position) {
        return bookings.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View view, final ViewGroup parent) {
        FacilityBookingViewHolder holder = null;

        if(view == null){
            if(inf == null)
                inf = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.facility_bookings_list_item, null);
            holder = new FacilityBookingViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.facility_bookings_item_layout);
            holder.memberNameView = (MarqueeTextView) view.findViewById(R.id.facility_booking_member_name);
            holder.purposeView = (MarqueeTextView) view.findViewById(R.id.facility_booking_purpose);
            holder.descriptionView = (MarqueeTextView) view.findViewById(R.id.facility_booking_description);
            holder.statusView = (AppCompatTextView) view.findViewById(R.id.facility_booking_status);
            view.setTag(holder);
        }
        else{
            holder = (FacilityBookingViewHolder) view.getTag();
        }

        final CommunityFacilityBooking booking = bookings.get(index);
        holder.memberNameView.setText("By : "+booking.getMemberName());
        holder.purposeView.setText(booking.getBookingPurpose());
        // With both dates present, this produces "<b>start</b> To <b>end</b>", each date in the
        // full display format. With neither date, only "<b>" remains, which renders as empty text.
        String des = "<b>";
        if(booking.getBookingStartDateFormatted() != null)
            des = des+Constants.Formats.DATE_TIME_DISPLAY_FULL_FORMAT.format(booking.getBookingStartDateFormatted())+"</b>";
        if(booking.getBookingEndDateFormatted() != null)
            des = des+" To <b>"+ Constants.Formats.DATE_TIME_DISPLAY_FULL_FORMAT.format(booking.getBookingEndDateFormatted())+"</b>";
        holder.descriptionView.setText(Html.fromHtml(des));
        holder.statusView.setText(booking.getBookingStatus());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, index, v.getId());
            }
        });
        // "New" is shown as "Pending" on a yellow badge, and "Declined" gets a red badge. Any
        // other status keeps its own text on a green badge.
        if(booking.getBookingStatus().equals("New")){
            holder.statusView.setText("Pending");
            holder.statusView.setBackgroundResource(R.drawable.badge_yellow);
        }
        else if(booking.getBookingStatus().equals("Declined")){
            holder.statusView.setBackgroundResource(R.drawable.badge_red);
        }
        else{
            holder.statusView.setBackgroundResource(R.drawable.badge_green);
        }

        return view;
    }

    /**
     * Copies the status onto every item whose id equals the given booking's id. If no id matches,
     * nothing changes, but the list is still redrawn.
     */
    public void updateBookingDetails(CommunityFacilityBooking booking){
        for(CommunityFacilityBooking item: bookings){
            if(item.getCommunityFacilityBookingID().equals(booking.getCommunityFacilityBookingID()))
                item.setBookingStatus(booking.getBookingStatus());
        }
        notifyDataSetChanged();
    }

    /**
     * Caches one row's views for reuse in getView.
     */
    class FacilityBookingViewHolder{
        LinearLayout itemLayout;
        MarqueeTextView memberNameView;
        MarqueeTextView purposeView;
        MarqueeTextView descriptionView;
        AppCompatTextView statusView;
    }
}
