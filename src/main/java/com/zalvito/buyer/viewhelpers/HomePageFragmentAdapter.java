/*
 * Backs a home page grid whose cells each show a label and an icon from a list of
 * HomeFragmentGridModel entries, and opens a screen when a cell is tapped. The adapter copies the
 * given models into its own list, and getView inflates one cell per position and binds a click
 * listener that picks the target activity by matching the cell's label text. Most targets get
 * identifiers of the current community, read from ApplicationData.myCommunity at click time, so
 * that shared object must be set before any cell is tapped. hideGridItem removes an entry by label
 * and asks the grid to redraw.
 */
package com.zalvito.buyer.viewhelpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChatSubGroupsActivity;
import com.zalvito.buyer.activities.ChatThreadsActivity;
import com.zalvito.buyer.activities.CmEmergencyContactsActivity;
import com.zalvito.buyer.activities.CommunityAlbumsActivity;
import com.zalvito.buyer.activities.CommunityBroadcastsActivity;
import com.zalvito.buyer.activities.CommunityFacilitiesActivity;
import com.zalvito.buyer.activities.CommunityGuestsLogActivity;
import com.zalvito.buyer.activities.CommunityHouseKeepersActivity;
import com.zalvito.buyer.activities.CommunityInhouseStores;
import com.zalvito.buyer.activities.CommunityManageBillsActivity;
import com.zalvito.buyer.activities.CommunityMyMaidsActivity;
import com.zalvito.buyer.activities.CommunityPollsTabActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.ResidentDetailsActivity;
import com.zalvito.buyer.activities.ResidentsListActivity;
import com.zalvito.buyer.activities.ShowCommunityDetailsActivity;
import com.zalvito.buyer.models.HomeFragmentGridModel;

import java.util.ArrayList;

/**
 *    Adapter for the home page grid; each item opens the screen matching its label
 */
public class HomePageFragmentAdapter extends BaseAdapter {

    /**
     * Private copy of the caller's models; removals by hideGridItem change only this list, not the
     * one passed to the constructor.
     */
    private ArrayList<HomeFragmentGridModel> gridModels = new ArrayList<>();
    /**
     * Created lazily on the first getView call and then reused for every later cell.
     */
    private LayoutInflater inflater;
    /**
     * Used both to get the inflater and to start the target activities.
     */
    private FragmentActivity activity;

    /**
     * Copies the entries with addAll, so later changes to the caller's list do not show up in the
     * grid.
     */
    public HomePageFragmentAdapter(FragmentActivity fragmentActivity, ArrayList<HomeFragmentGridModel> models) {
        gridModels.addAll(models);
        activity = fragmentActivity;
    }

    @Override
    public int getCount() {
        // The grid shows exactly as many cells as there are models; an empty list gives an empty
        // grid.
        return gridModels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The inflater is obtained here rather than in the constructor, so it is looked up only
        // when the first cell is drawn.
        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh cell on every call without reusing the passed view and without a
        // parent.
        View v = inflater.inflate(R.layout.home_page_grid_item, null);
        TextView gridLabel = (TextView) v.findViewById(R.id.home_page_grid_item_label);
        ImageView gridImage = (ImageView) v.findViewById(R.id.home_page_grid_item_image);

        // Label and icon come straight from the model at this position; getImage must return a
        // drawable resource id.
        gridLabel.setText(gridModels.get(position).getLabel());
        gridImage.setImageResource(gridModels.get(position).getImage());

        // The listener keeps the position, not the model, and reads the label again when tapped,
        // so a tap resolves to whatever entry sits at that index at that moment.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are compared exactly and case-sensitively; a label that matches no branch
                // makes the tap do nothing.
                if (gridModels.get(position).getLabel().equals("Chat")) {

                    Intent gotoThreadsActivity = new Intent(activity, ChatThreadsActivity.class);
                    Bundle extras = new Bundle();
                    // putExtras merges this bundle into the intent, so it carries ShopEmail,
                    // ShopName and shopSubCategory together.
                    extras.putString("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    extras.putString("ShopName", ApplicationData.myCommunity.getShopName());
                    gotoThreadsActivity.putExtra("shopSubCategory", ApplicationData.myCommunity.getShopSubCategory());
                    gotoThreadsActivity.putExtras(extras);
                    activity.startActivity(gotoThreadsActivity);

                } else if (gridModels.get(position).getLabel().equals("Notice Board")) {

                    Intent gotoBroadcastsActivity = new Intent(activity, CommunityBroadcastsActivity.class);
                    // This screen receives the community's shop email under the key communityEmail
                    // instead of ShopEmail.
                    gotoBroadcastsActivity.putExtra("communityEmail", ApplicationData.myCommunity.getShopEmail());
                    activity.startActivity(gotoBroadcastsActivity);

                } else if (gridModels.get(position).getLabel().equals("Members")) {

                    // Opened with no extras; the list screen gets nothing from this adapter.
                    activity.startActivity(new Intent(activity, ResidentsListActivity.class));

                } else if (gridModels.get(position).getLabel().equals("Albums")) {

                    Intent gotoCommunityAlbumsActivity = new Intent(activity, CommunityAlbumsActivity.class);
                    gotoCommunityAlbumsActivity.putExtra("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    activity.startActivity(gotoCommunityAlbumsActivity);

                } else if (gridModels.get(position).getLabel().equals("My Details")) {

                    Intent gotoDetails = new Intent(activity, ResidentDetailsActivity.class);
                    gotoDetails.putExtra("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    gotoDetails.putExtra("ShopName", ApplicationData.myCommunity.getShopName());
                    // Key spelled ShopSubcategory here, unlike shopSubCategory in the Chat branch;
                    // each receiving screen reads its own spelling.
                    gotoDetails.putExtra("ShopSubcategory", ApplicationData.myCommunity.getShopSubCategory());
                    activity.startActivity(gotoDetails);

                } else if (gridModels.get(position).getLabel().equals("My Dues")) {

                    Intent gotoBills = new Intent(activity, CommunityManageBillsActivity.class);
                    gotoBills.putExtra("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    gotoBills.putExtra("ShopName", ApplicationData.myCommunity.getShopName());
                    activity.startActivity(gotoBills);

                } else if (gridModels.get(position).getLabel().equals("Polls")) {

                    Intent gotoPollsActivity = new Intent(activity, CommunityPollsTabActivity.class);
                    gotoPollsActivity.putExtra("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    activity.startActivity(gotoPollsActivity);

                } else if (gridModels.get(position).getLabel().equals("View Requests")) {

                    Intent gotoOrdersList = new Intent(activity, OrdersListActivity.class);
                    // Flags the orders screen to act in community mode; no community identifiers
                    // are passed.
                    gotoOrdersList.putExtra("isCommunity", true);
                    activity.startActivity(gotoOrdersList);

                } else if (gridModels.get(position).getLabel().equals("Contacts")) {

                    Intent gotoEmergencyContacts = new Intent(activity, CmEmergencyContactsActivity.class);
                    gotoEmergencyContacts.putExtra("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    activity.startActivity(gotoEmergencyContacts);

                } else if (gridModels.get(position).getLabel().equals("Visitors")) {

                    Intent gotoGuestLog = new Intent(activity, CommunityGuestsLogActivity.class);
                    gotoGuestLog.putExtra("ShopEmail", ApplicationData.myCommunity.getShopEmail());
                    activity.startActivity(gotoGuestLog);

                } else if (gridModels.get(position).getLabel().equals("Groups")) {

                    // This and the following branches start their screens without any extras.
                    Intent gotoSubGroups = new Intent(activity, ChatSubGroupsActivity.class);
                    activity.startActivity(gotoSubGroups);

                } else if (gridModels.get(position).getLabel().equals("My Maids")) {

                    Intent gotoMyMaids = new Intent(activity, CommunityMyMaidsActivity.class);
                    activity.startActivity(gotoMyMaids);

                } else if (gridModels.get(position).getLabel().equals("House Keepers")) {

                    Intent gotoKeepers = new Intent(activity, CommunityHouseKeepersActivity.class);
                    activity.startActivity(gotoKeepers);

                } else if (gridModels.get(position).getLabel().equals("Facility Management")) {

                    Intent gotoFacilities = new Intent(activity, CommunityFacilitiesActivity.class);
                    activity.startActivity(gotoFacilities);

                } else if (gridModels.get(position).getLabel().equals("About Us") || gridModels.get(position).getLabel().equals("Policies")) {

                    // Two labels, About Us and Policies, open the same screen with identical,
                    // empty intents.
                    Intent gotoShowDetails = new Intent(activity, ShowCommunityDetailsActivity.class);
                    activity.startActivity(gotoShowDetails);

                } else if (gridModels.get(position).getLabel().equals("In-house Stores")) {

                    Intent gotoInHouseStores = new Intent(activity, CommunityInhouseStores.class);
                    activity.startActivity(gotoInHouseStores);
                }
            }
        });

        return v;
    }

    /**
     * Hides the first entry whose label equals item; later duplicates stay, and a label not
     * present leaves the list unchanged.
     */
    public void hideGridItem(String item) {
        for (HomeFragmentGridModel m : gridModels) {
            if (m.getLabel().equals(item)) {
                // Breaking right after removal is required, since continuing the for-each loop
                // over a modified ArrayList would throw ConcurrentModificationException.
                gridModels.remove(m);
                break;
            }
        }
        // Called even when nothing was removed, which only triggers a redraw; after a removal, the
        // cells after it shift up one position.
        notifyDataSetChanged();
    }
}
