/*
 * Lists the current community's facilities, fetched by an asynchronous Retrofit call keyed on
 * ApplicationData.myCommunity's shop email and sub-category. onCreate binds views, sets up the
 * toolbar and starts the load, and the refresh menu item repeats it. The latest call and its
 * progress dialog are kept in fields so onDestroy can cancel and dismiss them; the callbacks
 * return early on a cancelled call. A load that returns rows builds a FacilityAdapter over the
 * shared facilities list, and tapping a row opens the details screen for that facility.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityFacility;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityFacilitiesActivity extends AppCompatActivity {

    @BindView(R.id.list_activity_list_view)
    ListView list_activity_list_view;
    @BindView(R.id.list_activity_add_new)
    FloatingActionButton list_activity_add_new;

    /**
     * Stays null until the first load that returns at least one facility.
     */
    private FacilityAdapter adapter;
    /**
     * The same list instance is handed to every adapter, so clearing or refilling it changes what
     * the current adapter shows.
     */
    private ArrayList<CommunityFacility> facilities = new ArrayList<>();
    /**
     * A refresh overwrites this and facilitiesDialog, so onDestroy cancels only the most recent
     * call and dismisses only the most recent dialog.
     */
    private Call<ApiResponse> facilitiesCall;
    private ProgressDialog facilitiesDialog;

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy makes isCanceled true, so a late callback skips its
        // toasts and list updates.
        if (facilitiesCall != null) {
            facilitiesCall.cancel();
        }
        if (facilitiesDialog != null && facilitiesDialog.isShowing()) {
            facilitiesDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_layout);
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            finish();
        }

        //Setup actionbar
        setActionBarView();

        // The list is filled only when this asynchronous load answers, not during onCreate.
        loadFacilities();

        //hide add new button
        list_activity_add_new.setVisibility(View.GONE);

    }

    private void initAdapter() {
        // A fresh adapter replaces the list view's adapter on each non-empty load; it wraps the
        // same facilities list.
        adapter = new FacilityAdapter(CommunityFacilitiesActivity.this, facilities);
        list_activity_list_view.setAdapter(adapter);
    }

    private void loadFacilities() {
        // Each call shows a new dialog, so a refresh while loading stacks dialogs; each callback
        // dismisses only the one it captured.
        final ProgressDialog progressDialog = new ProgressDialog(CommunityFacilitiesActivity.this);
        facilitiesDialog = progressDialog;
        progressDialog.show();
        // Dialog.show builds the dialog's default content on first display, so the custom layout
        // is set afterwards, and asyn_task_msg can only be found after that.
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView dialogText = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
        dialogText.setText("Loading facilities, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, RequestBody> paramMap = new HashMap<>();
        // ApplicationData.myCommunity must already be set, or this throws NullPointerException
        // before any request is made.
        paramMap.put("adminID", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
        paramMap.put("communityType", ApiClient.getStringPart(ApplicationData.myCommunity.getShopSubCategory()));

        Call<ApiResponse> call = apiService.getCommunityFacilities(paramMap);
        facilitiesCall = call;
        // Retrofit on Android runs these callbacks on the main thread, so they may touch views and
        // the list directly.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (call.isCanceled()) {
                    return;
                }
                ApiResponse apiResponse = response.body();
                // statuscode comes from the response body, not the HTTP status; a null body also
                // takes the failure branch.
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    // A null array leaves the current list and adapter as they were; an empty
                    // array clears the list. Both show a toast.
                    if (apiResponse.getCommunityFacilities() != null && apiResponse.getCommunityFacilities().length > 0) {
                        // For example, three facilities returned: the list is cleared, the three
                        // are added and a new adapter shows three rows.
                        facilities.clear();
                        facilities.addAll(new ArrayList<>(Arrays.asList(apiResponse.getCommunityFacilities())));
                        initAdapter();
                    } else {
                        if (apiResponse.getCommunityFacilities() != null) {
                            facilities.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        Toast.makeText(CommunityFacilitiesActivity.this, "Facilities are not available.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommunityFacilitiesActivity.this, "Failed to get Community Facilities", Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed on every path except a cancelled call, which onDestroy
                // handles.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                Toast.makeText(CommunityFacilitiesActivity.this, "Failed to get Community Facilities", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home acts as back and refresh reloads; any other item returns false so it is not
        // consumed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_refresh:
                loadFacilities();
                return true;
            default:
                return false;
        }
    }

    /**
     * Requires the layout to contain a toolbar holding toolbar_app_logo, or findViewById returns
     * null and this throws.
     */
    public void setActionBarView() {
        final Toolbar app_bar = (Toolbar) findViewById(R.id.toolbar);
        ImageView appLogo = (ImageView) app_bar.findViewById(R.id.toolbar_app_logo);
        appLogo.setVisibility(View.GONE);
        setSupportActionBar(app_bar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is set as HTML so it shows in white.
            Spanned title = Html.fromHtml("<font color=\"#FFFFFF\">Facility Management</font>");
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    private class FacilityAdapter extends BaseAdapter {

        private ArrayList<CommunityFacility> items = new ArrayList<>();
        private Activity activity;
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list reference, so changes to facilities appear after
         * notifyDataSetChanged.
         */
        private FacilityAdapter(Activity activity, ArrayList<CommunityFacility> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            FacilityViewHolder holder;
            if (view == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                view = inflater.inflate(R.layout.community_assets_list_item_layout, null);
                holder = new FacilityViewHolder();
                holder.layout = (LinearLayout) view.findViewById(R.id.community_assets_list_item_layout);
                holder.picture = (AppCompatImageView) view.findViewById(R.id.community_asset_picture);
                holder.name = (MarqueeTextView) view.findViewById(R.id.community_asset_name);
                holder.deleteButton = (AppCompatImageView) view.findViewById(R.id.delete_community_asset);
                holder.status = (AppCompatTextView) view.findViewById(R.id.community_asset_status);
                holder.amcAvailable = (AppCompatTextView) view.findViewById(R.id.employee_list_item_amc_available);
                holder.location = (AppCompatTextView) view.findViewById(R.id.community_asset_location);
                view.setTag(holder);
            } else {
                holder = (FacilityViewHolder) view.getTag();
            }

            final CommunityFacility facility = items.get(i);
            // Hidden on every bind, so no row shows a picture.
            holder.picture.setVisibility(View.GONE);
            holder.name.setText(facility.getFacilityName());
            // A capacity of 50 shows as "Capacity : 50".
            holder.status.setText("Capacity : " + facility.getFacilityCapacity());
            holder.location.setText(facility.getFacilityLocation());
            // The facility's status text goes into the amcAvailable view.
            holder.amcAvailable.setText(facility.getFacilityStatus());

            // The listener is reset on each bind, so a recycled row opens the facility now shown
            // at its position, not the one it first held.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showFacilityDetailsIntent = new Intent(CommunityFacilitiesActivity.this, ShowCommunityFacilityDetails.class);
                    showFacilityDetailsIntent.putExtra("communityFacilityID", facility.getCommunityFacilityID());
                    // Started with request code 232, passing the facility's id as
                    // communityFacilityID.
                    CommunityFacilitiesActivity.this.startActivityForResult(showFacilityDetailsIntent, 232);
                }
            });

            return view;
        }

        /**
         * Caches a row's child views; it is stored as the row view's tag.
         */
        class FacilityViewHolder {
            LinearLayout layout;
            AppCompatImageView picture;
            MarqueeTextView name;
            AppCompatImageView deleteButton;
            AppCompatTextView status;
            AppCompatTextView amcAvailable;
            AppCompatTextView location;
        }

    }

}
