/*
 * Shows Customer objects as ListView rows and filters them by a lowercase text match on name or
 * apartment details. Two lists are kept: customers holds the rows now shown, and allCustomers is
 * the full set that the filter searches, so each mutator updates both. Most row buttons pass their
 * click to the ListView through performItemClick, using the button's view id, so the screen's item
 * listener decides what happens. Accept and decline also record selectedPosition, which a later
 * updateResidentStatus call reads. The profile picture and chat buttons start activities directly,
 * and the row layout mode is fixed in the constructor from ApplicationData.myCommunity's sub
 * category.
 */
package com.zalvito.buyer.viewhelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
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
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.activities.ResidentDetailsActivity;
import com.zalvito.buyer.datamodels.Customer;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomersListAdapter extends ArrayAdapter<Customer> implements Filterable {

    /**
     * Rows currently shown. publishResults replaces this field with the filter's result list, so a
     * reference taken earlier from getCustomers may stop matching the rows.
     */
    private ArrayList<Customer> customers = new ArrayList<>();

    /**
     * Unfiltered source list. Writers and the filter lock on it because Filter runs
     * performFiltering on a worker thread.
     */
    private ArrayList<Customer> allCustomers = new ArrayList<>();

    private Activity act;

    private LayoutInflater inf;

    private CustomerFilter filter;

    /**
     * Index of the row whose accept or decline button was last tapped. It defaults to 0 and is
     * read by updateResidentStatus.
     */
    private int selectedPosition;

    /**
     * Set once in the constructor; at most one of these is true, and none is true when the sub
     * category matches none of the three names.
     */
    private boolean isAssociation, isCommunity, isCollege;

    /**
     * This flag and the three below are read only in getView, so a change shows on rows bound
     * afterwards. Their setters do not call notifyDataSetChanged.
     */
    private boolean memberRequestVisible = true;

    private boolean contactOptionsVisible = true;

    private boolean removeEnabled = false;

    private boolean itemClickEnabled = true;

    public CustomersListAdapter(Activity act, ArrayList<Customer> customers){
        // The base ArrayAdapter gets its own copy, separate from customers and allCustomers;
        // publishResults later clears and refills it.
        super(act, R.layout.cust_list_item_layout, new ArrayList<Customer>(customers));
        this.act = act;
        this.customers.addAll(customers);
        this.allCustomers.addAll(customers);
        getFilter();
        // Exact, case-sensitive match on the sub category picks the layout mode used by getView
        // and the profile-picture click.
        if(ApplicationData.myCommunity.getShopSubCategory().equals("Community"))
            isCommunity = true;
        else if(ApplicationData.myCommunity.getShopSubCategory().equals("Association"))
            isAssociation = true;
        else if(ApplicationData.myCommunity.getShopSubCategory().equals("College"))
            isCollege = true;
    }

    /**
     * Replaces both lists with the given customers and does not reapply any active filter text, so
     * every given customer is shown until the next filter run.
     */
    public void updateOrders(List<Customer> list){
        customers.clear();
        customers.addAll(list);
        synchronized (allCustomers){
            allCustomers.clear();
            allCustomers.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appended to both lists even while a filter is active, so the new member appears whether or
     * not it matches the current query.
     */
    public void addNewMember(Customer customer){
        customers.add(customer);
        synchronized (allCustomers){
            allCustomers.add(customer);
        }
        notifyDataSetChanged();
    }

    public void setMemberRequestVisibility(boolean visible){
        memberRequestVisible = visible;
    }

    public void setContactOptionsVisibility(boolean visible){
        contactOptionsVisible = visible;
    }

    public void setRemoveEnabled(boolean enabled){
        removeEnabled = enabled;
    }

    public void setItemClickEnabled(boolean enabled){
        itemClickEnabled = enabled;
    }

    /**
     * Count and items come from customers, not from the base adapter's list.
     */
    @Override
    public int getCount() {
        return customers.size();
    }

    public ArrayList<Customer> getCustomers(){
        return customers;
    }

    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View view, final ViewGroup parent) {
        CustomerViewHolder holder = null;

        if(view == null){
            if(inf == null){
                inf = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Each new row gets a holder kept in the view's tag, so recycled rows skip the
            // findViewById lookups.
            view = inf.inflate(R.layout.cust_list_item_layout, null);
            holder = new CustomerViewHolder();

            holder.nameView = (MarqueeTextView) view.findViewById(R.id.cust_list_item_name);
            holder.locationView = (MarqueeTextView) view.findViewById(R.id.cust_list_item_location);
            holder.callButton = (AppCompatImageView) view.findViewById(R.id.cust_list_item_call_btn);
            holder.messageButton = (AppCompatImageView) view.findViewById(R.id.cust_list_item_message);
            holder.acceptButton = (AppCompatButton) view.findViewById(R.id.cust_list_item_accept);
            holder.declineButton = (AppCompatButton) view.findViewById(R.id.cust_list_item_decline);
            holder.requestLayout = (LinearLayout) view.findViewById(R.id.cust_list_item_request_layout);
            holder.contactLayout = (LinearLayout) view.findViewById(R.id.cust_list_item_contact);
            holder.profilePicView = (AppCompatImageView) view.findViewById(R.id.customer_list_item_profile_pic);
            holder.ownerIndicator = (TextView) view.findViewById(R.id.resident_owner_indicator);
            holder.chatButton = (AppCompatImageView) view.findViewById(R.id.cust_list_item_chat);
            holder.removeButton = (AppCompatImageView) view.findViewById(R.id.cust_list_item_remove);
            view.setTag(holder);
        }
        else{
            holder = (CustomerViewHolder) view.getTag();
        }

        final Customer customer = customers.get(index);

        holder.nameView.setText(customer.getBuyerName());
        // Every bind installs fresh listeners that capture this bind's index, so a recycled view
        // always acts on its current row.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, index, v.getId());
            }
        });

        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, index, v.getId());
            }
        });

        // Associations and colleges show the membership number and an "apartment, block" text. For
        // example, apartment "A-12" with block "North" gives "A-12, North", block only gives
        // "North", and neither gives an empty string.
        if(isAssociation || isCollege){
            holder.ownerIndicator.setText(customer.getMembershipNumber());
            String aptDetails = "";
            if(!customer.getApartmentNumber().isEmpty())
                aptDetails = customer.getApartmentNumber();
            if(!customer.getBlockName().isEmpty())
                aptDetails = aptDetails.isEmpty() ? customer.getBlockName() : aptDetails + ", " + customer.getBlockName();
            holder.locationView.setText(aptDetails);
        }
        else if(isCommunity){
            // Communities label the member as "Owner, Resident", "Owner, Non-Resident" or
            // "Tenant", and build the same apartment and block text.
            if(customer.isOwner() && customer.isResident())
                holder.ownerIndicator.setText("Owner, Resident");
            else if(customer.isOwner())
                holder.ownerIndicator.setText("Owner, Non-Resident");
            else
                holder.ownerIndicator.setText("Tenant");
            String aptDetails = "";
            if(!customer.getApartmentNumber().isEmpty())
                aptDetails = customer.getApartmentNumber();
            if(!customer.getBlockName().isEmpty())
                aptDetails = aptDetails.isEmpty() ? customer.getBlockName() : aptDetails + ", " + customer.getBlockName();
            holder.locationView.setText(aptDetails);
        }
        else{
            holder.locationView.setText(customer.getBuyerAptDetails());
        }

        // Loads the profile picture cropped to a circle. The same drawable serves as placeholder
        // and error image, and all cache forms are kept on disk.
        Glide.with(act)
                .load(customer.getProfilePicUrl())
                .apply(RequestOptions.centerCropTransform()
                        .placeholder(R.drawable.svg_user_profile_purple)
                        .error(R.drawable.svg_user_profile_purple)
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.profilePicView);

        // The accept/decline bar appears only for a "Pending" customer and only while member
        // requests are enabled.
        if(customer.getStatus().equals("Pending") && memberRequestVisible)
            holder.requestLayout.setVisibility(View.VISIBLE);
        else
            holder.requestLayout.setVisibility(View.GONE);

        if(contactOptionsVisible)
            holder.contactLayout.setVisibility(View.VISIBLE);
        else
            holder.contactLayout.setVisibility(View.GONE);

        if(removeEnabled){
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView)parent).performItemClick(v, index, v.getId());
                    // The click is reported before the removal so the listener still finds this
                    // customer at index. The row leaves both customers and allCustomers.
                    Customer removed = customers.remove(index);
                    synchronized (allCustomers){
                        allCustomers.remove(removed);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        else{
            holder.removeButton.setVisibility(View.GONE);
        }

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored before the click is forwarded, so a listener that calls
                // updateResidentStatus acts on this row.
                selectedPosition = index;
                ((ListView)parent).performItemClick(v, index, v.getId());
            }
        });

        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = index;
                ((ListView)parent).performItemClick(v, index, v.getId());
            }
        });

        holder.profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening resident details needs community mode and item clicks enabled; otherwise
                // the tap does nothing.
                if(isCommunity && itemClickEnabled){
                    Intent intent = new Intent(act, ResidentDetailsActivity.class);
                    intent.putExtra("buyerEmail", customers.get(index).getBuyerEmail());
                    intent.putExtra("buyerName", customers.get(index).getBuyerName());
                    intent.putExtra("buyerNumber", customers.get(index).getBuyerNumber());
                    intent.putExtra("ShopSubcategory", ApplicationData.myCommunity.getShopSubCategory());
                    if(isAssociation)
                        intent.putExtra("membershipNumber", customers.get(index).getMembershipNumber());
                    else
                        intent.putExtra("buyerAptDetails", customers.get(index).getBuyerAptDetails());
                    intent.putExtra("isResident", customers.get(index).isResident());
                    intent.putExtra("isOwner", customers.get(index).isOwner());
                    intent.putExtra("profilePicUrl", customers.get(index).getProfilePicUrl());
                    act.startActivity(intent);
                }
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a one-to-one chat with a fixed thread id "0". The customer's email and
                // name go under the ShopEmail and ShopName keys, and the name is also used as the
                // thread name.
                Intent intent = new Intent(act, ChatWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("threadID", "0");
                bundle.putString("threadName", customers.get(index).getBuyerName());
                bundle.putString("origin", "OneToOne");
                intent.putExtra("ShopEmail", customers.get(index).getBuyerEmail());
                intent.putExtra("ShopName", customers.get(index).getBuyerName());
                intent.putExtras(bundle);
                act.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Applies a status to the customer at selectedPosition. "Declined" also removes the customer
     * from ApplicationData's customers map and from both lists. Any other status only changes the
     * customer, so its request bar hides once the status is no longer "Pending". An out-of-range
     * selectedPosition throws from customers.get rather than reaching the null check.
     */
    public void updateResidentStatus(String status){
        Customer customer = getItem(selectedPosition);
        if(customer == null) return;
        if("Declined".equals(status)){
            ApplicationData.INSTANCE.getCustomersMap().remove(customer.getBuyerEmail());
            customers.remove(selectedPosition);
            synchronized (allCustomers){
                allCustomers.remove(customer);
            }
        }
        customer.setStatus(status);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if(filter == null)
            filter = new CustomerFilter();
        return filter;
    }

    private class CustomerFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            if(charSequence != null && charSequence.toString().length() > 0){
                charSequence = charSequence.toString().toLowerCase();

                ArrayList<Customer> filterList = new ArrayList<>();

                ArrayList<Customer> source;
                // The snapshot is taken under the lock, so the loop runs while other code may
                // still change allCustomers.
                synchronized (allCustomers){
                    source = new ArrayList<>(allCustomers);
                }
                int length = source.size();
                Customer customer;
                for (int i=0; i<length; i++){
                    customer = source.get(i);
                    if(customer.getBuyerName().toLowerCase().contains(charSequence.toString())){
                        filterList.add(customer);
                    }
                    else if(customer.getBuyerAptDetails().toLowerCase().contains(charSequence.toString())){
                        filterList.add(customer);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            }
            else{

                synchronized (allCustomers){
                    // A copy, so the shown list never becomes the full list itself
                    results.values = new ArrayList<>(allCustomers);
                    results.count = allCustomers.size();
                }

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The result list becomes customers, and the base adapter's own list is cleared and
            // refilled to match it.
            customers = (ArrayList<Customer>) filterResults.values;
            notifyDataSetChanged();

            clear();
            int length = customers.size();
            for (int i=0; i<length; i++)
                add(customers.get(i));
            notifyDataSetInvalidated();
        }
    }

    /**
     * Caches one row's views so getView can rebind a recycled row.
     */
    class CustomerViewHolder{
        MarqueeTextView nameView, locationView;
        AppCompatImageView callButton, messageButton, profilePicView, chatButton, removeButton;
        AppCompatButton acceptButton, declineButton;
        LinearLayout requestLayout, contactLayout;
        TextView ownerIndicator;
    }
}
