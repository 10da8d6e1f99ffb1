/*
 * Shows one staff member's details and lets the user record what the gate should be told when that
 * person exits: gift amount, gift items and extra notes. onCreate starts an async fetch of any
 * saved exit record, then fills the staff card, and wires the buttons. The fetch callback fills
 * the three input fields, and the save button posts them back to the server. The staff shown comes
 * from a static field of CommunityMyMaidsActivity, and the staffLogID extra keys both requests.
 * Both requests show a progress dialog that is also tracked in shownDialog, so onDestroy can
 * dismiss it.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityInformGate;
import com.zalvito.buyer.datamodels.CommunityStaff;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityInformGateActivity extends AppCompatActivity {

    @BindView(R.id.community_staff_entry_exit_scroll)
    ScrollView community_staff_entry_exit_scroll;
    @BindView(R.id.staff_details_image_layout)
    CardView staff_details_image_layout;
    @BindView(R.id.staff_details_image)
    ImageView staff_details_image;
    @BindView(R.id.staff_type_text)
    AppCompatTextView staff_type_text;
    @BindView(R.id.staff_first_name_val)
    AppCompatTextView staff_first_name_val;
    @BindView(R.id.staff_last_name_val)
    AppCompatTextView staff_last_name_val;
    @BindView(R.id.staff_mobile_number_val)
    AppCompatTextView staff_mobile_number_val;
    @BindView(R.id.staff_details_badge_val)
    AppCompatTextView staff_details_badge_val;
    @BindView(R.id.staff_details_vendor_val)
    AppCompatTextView staff_details_vendor_val;
    @BindView(R.id.staff_details_save)
    AppCompatButton staff_details_save;
    @BindView(R.id.staff_details_cancel)
    AppCompatButton staff_details_cancel;

    @BindView(R.id.inform_gate_gift_amount)
    AppCompatEditText inform_gate_gift_amount;
    @BindView(R.id.inform_gate_gift_items)
    AppCompatEditText inform_gate_gift_items;
    @BindView(R.id.inform_gate_additional_details)
    AppCompatEditText inform_gate_additional_details;

    /**
     * Copied from CommunityMyMaidsActivity in onCreate; when null, the staff card stays unfilled
     * and the image tap does nothing.
     */
    private CommunityStaff selectedStaff = null;
    /**
     * Taken from the "staffLogID" intent extra and sent as "staffLogID" in both the fetch and the
     * save request.
     */
    private String staffLogId = "";
    /**
     * First element of the fetched exit-info array, or null when nothing was returned; its ID
     * decides whether save sends an existing communityInformGateID or an empty one.
     */
    private CommunityInformGate staffExitInfo = null;
    private ImageLoader imageLoader;
    /**
     * Points at the most recently created progress dialog, whether from fetch or save, so
     * onDestroy can dismiss whichever is still open.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_inform_gate);

        ZalvitoPermissions.init(this);
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }

        imageLoader = new ImageLoader(this);
        Intent callingIntent = getIntent();
        callingIntent.getStringExtra("staffID");
        staffLogId = callingIntent.getStringExtra("staffLogID");
        selectedStaff = CommunityMyMaidsActivity.selectedStaff;

        // The fetch is only enqueued here, and its callback runs after onCreate returns, so the
        // input fields are filled later than the staff card below.
        fetchStaffExitInfo();
        setupToolbar();
        showStaffDetails();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its activity window when the
        // activity is closed mid-request.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView mAppLogo = mToolbar.findViewById(R.id.toolbar_app_logo);
        mAppLogo.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Html.fromHtml is used so the font tag colours the title text white instead of being
            // shown literally.
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Inform Gate on Staff Exit</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    private void showStaffDetails() {
        if(selectedStaff != null) {
            loadStaffImage(selectedStaff.getProfilePicUrl());
            staff_type_text.setText(selectedStaff.getStaffType());
            staff_first_name_val.setText(selectedStaff.getFirstName());
            staff_last_name_val.setText(selectedStaff.getLastName());
            staff_mobile_number_val.setText(selectedStaff.getMobileNumber());
            staff_details_badge_val.setText(selectedStaff.getBadgeNumber());
            staff_details_vendor_val.setText(selectedStaff.getVendorName());
            // Posted so the scroll runs after the layout pass, when the content has its measured
            // height; scrolling straight away could act on an unmeasured view.
            community_staff_entry_exit_scroll.post(new Runnable() {
                @Override
                public void run() {
                    community_staff_entry_exit_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Called only from the fetch callback, once staffExitInfo has been set from the response.
     */
    private void showGateDetails() {
        if(staffExitInfo != null) {
            inform_gate_gift_amount.setText(staffExitInfo.getGiftAmount());
            inform_gate_gift_items.setText(staffExitInfo.getGiftItems());
            inform_gate_additional_details.setText(staffExitInfo.getAdditionalDetails());
        }
    }

    /**
     * Wires three controls. The image opens a full view, cancel closes the screen, and save checks
     * the input before sending it.
     */
    private void setupClickListeners() {
        staff_details_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl = "";
                if(selectedStaff != null)
                    imageUrl = selectedStaff.getProfilePicUrl();
                // With no staff or an empty URL, the tap does nothing. Otherwise the URL goes in
                // the "TYPE" extra, editing is turned off and the origin is marked as
                // StaffDetails.
                if (!imageUrl.isEmpty()) {
                    Intent imageFullView = new Intent(CommunityInformGateActivity.this, AttachItemsListImage.class);
                    imageFullView.putExtra("TYPE", imageUrl);
                    imageFullView.putExtra("isEditAllowed", false);
                    imageFullView.putExtra("origin", "StaffDetails");
                    startActivity(imageFullView);
                }
            }
        });
        staff_details_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        staff_details_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs at least one field filled. For example, amount "500" with empty items
                // and notes is sent, while all three empty only shows a toast.
                if(inform_gate_gift_amount.getText().toString().isEmpty() &&
                        inform_gate_gift_items.getText().toString().isEmpty() &&
                        inform_gate_additional_details.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter details to show on Maid Exit", Toast.LENGTH_LONG).show();
                } else {
                    saveInformGate();
                }
            }
        });
    }

    /**
     * Sends the log ID and the buyer's mail ID, and keeps only the first record of a 200 response.
     * A non-200 reply or an empty array leaves the fields blank with no message, and only a
     * network failure shows a toast.
     */
    private void fetchStaffExitInfo() {
        final ProgressDialog dialog = new ProgressDialog(this);
        shownDialog = dialog;
        dialog.show();
        // setContentView is called after show() because the dialog must be showing before its
        // custom layout and message view can be set.
        dialog.setContentView(R.layout.async_task_dialog_view);
        TextView tv = dialog.findViewById(R.id.asyn_task_msg);
        tv.setText("Loading details, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, RequestBody> params = new HashMap<String, RequestBody>();
        params.put("staffLogID", ApiClient.getStringPart(staffLogId));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));

        Call<ApiResponse> call = apiService.getInformationForStaffExit(params);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse details = response.body();
                if(details != null && details.getStatuscode() == 200) {
                    if(details.getStaffExitInfo() != null && details.getStaffExitInfo().length > 0) {
                        staffExitInfo = details.getStaffExitInfo()[0];
                        showGateDetails();
                    }
                }
                if(dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(CommunityInformGateActivity.this,
                        "Failed to get details", Toast.LENGTH_SHORT).show();
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Sends the IDs and the current text of all three fields, empty ones included. On a 200 reply
     * the activity shows a toast and finishes, and on any other reply or a failure it stays open
     * so the user can retry.
     */
    private void saveInformGate() {
        final ProgressDialog dialog = new ProgressDialog(this);
        shownDialog = dialog;
        dialog.show();
        dialog.setContentView(R.layout.async_task_dialog_view);
        TextView tv = dialog.findViewById(R.id.asyn_task_msg);
        tv.setText("Saving details, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, RequestBody> params = new HashMap<String, RequestBody>();
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("staffLogID", ApiClient.getStringPart(staffLogId));
        // Sends the fetched record's ID when one was loaded, and an empty string otherwise.
        if(staffExitInfo != null)
            params.put("communityInformGateID", ApiClient.getStringPart(staffExitInfo.getCommunityInformGateID()));
        else
            params.put("communityInformGateID", ApiClient.getStringPart(""));

        params.put("giftAmount", ApiClient.getStringPart(inform_gate_gift_amount.getText().toString()));
        params.put("giftItems", ApiClient.getStringPart(inform_gate_gift_items.getText().toString()));
        params.put("additionalDetails", ApiClient.getStringPart(inform_gate_additional_details.getText().toString()));

        Call<ApiResponse> call = apiService.informGateOnStaffExit(params);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The dialog is dismissed before the body is checked, so it closes on both
                // outcomes.
                if(dialog.isShowing())
                    dialog.dismiss();
                ApiResponse details = response.body();
                if(details != null && details.getStatuscode() == 200) {
                    Toast.makeText(getApplicationContext(), "Details Saved", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to save details", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if(dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Failed to save details", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An empty URL hides the whole image card. Without write-storage permission Glide loads the
     * image at 128×128, untransformed and disk-cached; with the permission, ImageLoader displays
     * it.
     */
    private void loadStaffImage(String imageUrl) {
        if(!imageUrl.isEmpty()) {
            if(!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .apply(new RequestOptions()
                                .dontTransform()
                                .override(128, 128)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(staff_details_image);
            } else {
                imageLoader.DisplayImage(imageUrl, staff_details_image);
            }
        } else {
            staff_details_image_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; returning false for any other item leaves it to
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }
}
