/*
 * Activity that collects a user's membership details for a community, association or college and
 * returns them to its caller as an activity result. onCreate reads the "shopSubCategory" extra,
 * then shows, hides and relabels parts of one shared form to match it. It also fills in the name
 * when the user is logged in. The submit button picks one of three validators by that same value;
 * each copies the form into the launching intent and finishes with RESULT_OK. Cancel and the
 * toolbar back arrow end the activity without data.
 */
package com.zalvito.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;

public class GetCommunityDetails extends AppCompatActivity {


    /**
     * Filled by ButterKnife.bind in onCreate through GetCommunityDetails_ViewBinding, which
     * assigns these package-private fields directly.
     */
    @BindView(R.id.join_community_details)
    LinearLayout join_community_details;
    @BindView(R.id.join_association_details)
    LinearLayout join_association_details;
    @BindView(R.id.selected_community_name_text)
    TextView selected_community_name_text;
    @BindView(R.id.join_community_owner_tenant)
    RadioGroup join_community_owner_tenant;
    @BindView(R.id.join_community_owner)
    AppCompatRadioButton join_community_owner;
    @BindView(R.id.join_community_tenant)
    AppCompatRadioButton join_community_tenant;
    @BindView(R.id.join_community_resident_non_resident)
    RadioGroup join_community_resident_non_resident;
    @BindView(R.id.join_community_resident)
    AppCompatRadioButton join_community_resident;
    @BindView(R.id.join_community_owner_non_resident)
    AppCompatRadioButton join_community_owner_non_resident;
    @BindView(R.id.join_community_resident_name)
    EditText join_community_resident_name;
    @BindView(R.id.join_community_membership_number)
    EditText join_community_membership_number;
    @BindView(R.id.join_community_block_name)
    EditText join_community_block_name;
    @BindView(R.id.join_community_apt_number)
    EditText join_community_apt_number;
    @BindView(R.id.get_community_details_submit)
    AppCompatButton get_community_details_submit;
    @BindView(R.id.get_community_details_cancel)
    AppCompatButton get_community_details_cancel;
    /**
     * Selects both the form variant and the submit path, and is read from the launching intent
     * once in onCreate. Any value other than "Community", "Association" or "College" leaves the
     * layout as inflated and submits through submitCollege.
     */
    private String shopSubCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_community_details_layout);

        try {
            ButterKnife.bind(this);
        } catch (Exception exception) {
            exception.printStackTrace();
            finish();
        }

        selected_community_name_text.setText(getIntent().getStringExtra("communityName"));

        // Must be read before setupToolbar, which builds the title from this value; for example
        // "College" gives the title "College Details".
        shopSubCategory = getIntent().getStringExtra("shopSubCategory");
        setupToolbar();
        setupListeners();
        // The three sub-categories share one form. Community shows only the community block.
        // Association and College also show the association block, hide the resident/non-resident
        // choice, and reuse the owner/tenant buttons and the block/apartment inputs under new
        // labels, such as "Member"/"Guest" and "Organization"/"Role".
        if ("Community".equals(shopSubCategory)) {
            join_community_details.setVisibility(View.VISIBLE);
            join_association_details.setVisibility(View.GONE);
        } else if ("Association".equals(shopSubCategory)) {
            join_community_details.setVisibility(View.VISIBLE);
            join_association_details.setVisibility(View.VISIBLE);
            join_community_resident_non_resident.setVisibility(View.GONE);
            join_community_owner.setText("Member");
            join_community_tenant.setText("Guest");
            join_community_block_name.setHint("Organization");
            join_community_apt_number.setHint("Role");
        } else if ("College".equals(shopSubCategory)) {
            join_community_details.setVisibility(View.VISIBLE);
            join_association_details.setVisibility(View.VISIBLE);
            join_community_resident_non_resident.setVisibility(View.GONE);
            join_community_owner.setText("Student");
            join_community_tenant.setText("Alumni");
            join_community_block_name.setHint("Course");
            join_community_apt_number.setHint("Specialization");
            join_community_membership_number.setHint("Role Number");
        }

        // Only the name is filled in, and the user can still edit it before submitting.
        LoginController loginController = new LoginController(getApplicationContext());
        boolean isLoggedIn = loginController.isUserLoggedIn();
        if (isLoggedIn) {
            join_community_resident_name.setText(ApplicationData.INSTANCE.getBuyerName());
        }
    }

    /**
     * Wires the radio group, cancel and submit; it must run after binding because it uses the
     * bound views.
     */
    private void setupListeners() {

        // Residency applies only to owners. Choosing owner enables the residency choice, while
        // choosing tenant disables it. Both branches reset the choice to resident. The
        // non-resident button is disabled separately because disabling a RadioGroup does not
        // disable its child buttons.
        join_community_owner_tenant.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.join_community_owner) {
                    join_community_resident_non_resident.setEnabled(true);
                    join_community_resident.setChecked(true);
                    join_community_owner_non_resident.setEnabled(true);
                } else {
                    join_community_resident_non_resident.setEnabled(false);
                    join_community_resident.setChecked(true);
                    join_community_owner_non_resident.setEnabled(false);
                }
            }
        });

        get_community_details_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED with no data tells the caller that nothing was chosen.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        get_community_details_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any sub-category other than "Community" or "Association", including a missing
                // extra, falls through to submitCollege.
                if ("Community".equals(shopSubCategory)) {
                    submitCommunity();
                } else if ("Association".equals(shopSubCategory)) {
                    submitAssociation();
                } else {
                    submitCollege();
                }
            }
        });
    }

    /**
     * Checks name, block and apartment in that order and marks only the first empty one; for
     * example, an empty name and an empty block show an error on name alone. On success the extras
     * are added to the intent that started this activity, so its original extras, such as
     * "communityName", return to the caller with the new ones. membershipNumber is always empty
     * for communities.
     */
    private void submitCommunity() {
        if (join_community_resident_name.getText().toString().isEmpty()) {
            join_community_resident_name.setError("Please enter name");
        } else if (join_community_block_name.getText().toString().isEmpty()) {
            join_community_block_name.setError("Please block name");
        } else if (join_community_apt_number.getText().toString().isEmpty()) {
            join_community_apt_number.setError("Please apartment number");
        } else {
            Intent detailsIntent = getIntent();
            detailsIntent.putExtra("isOwner", join_community_owner.isChecked());
            detailsIntent.putExtra("isResident", join_community_resident.isChecked());
            detailsIntent.putExtra("residentName", join_community_resident_name.getText().toString());
            detailsIntent.putExtra("blockName", join_community_block_name.getText().toString());
            detailsIntent.putExtra("apartmentNumber", join_community_apt_number.getText().toString());
            detailsIntent.putExtra("membershipNumber", "");

            setResult(RESULT_OK, detailsIntent);
            finish();
        }
    }

    /**
     * Only the name is required, and the other fields may be returned empty. Here "isResident"
     * carries whether the second owner/tenant button (labelled "Alumni") is checked, and
     * membershipNumber holds the field hinted "Role Number".
     */
    private void submitCollege() {
        if (join_community_resident_name.getText().toString().isEmpty()) {
            join_community_resident_name.setError("Please enter name");
        } else {
            Intent detailsIntent = getIntent();
            detailsIntent.putExtra("isOwner", join_community_owner.isChecked());
            detailsIntent.putExtra("isResident", join_community_tenant.isChecked());
            detailsIntent.putExtra("residentName", join_community_resident_name.getText().toString());
            detailsIntent.putExtra("blockName", join_community_block_name.getText().toString());
            detailsIntent.putExtra("apartmentNumber", join_community_apt_number.getText().toString());
            detailsIntent.putExtra("membershipNumber", join_community_membership_number.getText().toString());

            setResult(RESULT_OK, detailsIntent);
            finish();
        }
    }

    /**
     * Same required field and extras as submitCollege; in this variant the second group button
     * reads "Guest".
     */
    private void submitAssociation() {
        if (join_community_resident_name.getText().toString().isEmpty()) {
            join_community_resident_name.setError("Please enter name");
        } else {
            Intent detailsIntent = getIntent();
            detailsIntent.putExtra("isOwner", join_community_owner.isChecked());
            detailsIntent.putExtra("isResident", join_community_tenant.isChecked());
            detailsIntent.putExtra("residentName", join_community_resident_name.getText().toString());
            detailsIntent.putExtra("blockName", join_community_block_name.getText().toString());
            detailsIntent.putExtra("apartmentNumber", join_community_apt_number.getText().toString());
            detailsIntent.putExtra("membershipNumber", join_community_membership_number.getText().toString());

            setResult(RESULT_OK, detailsIntent);
            finish();
        }
    }

    /**
     * Requires a view with id toolbar in the inflated layout that contains a toolbar_app_logo
     * image, which is hidden here. The title is wrapped in an HTML font tag so it shows in white,
     * and the back arrow drawable replaces the default up indicator.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView applicationLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        applicationLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + shopSubCategory + " Details</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back key,
        // which finishes with the default RESULT_CANCELED and no data.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
