package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.NewOrderController;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The buyer's profile: the profile picture with its upload, the home address (edited in
 * ProfileSetupActivity) and the alternate address (edited in the form on this screen). Opened
 * with isViewProfile=false it also lets the buyer pick the address to deliver to: the switches
 * choose home or alternate and "Deliver to this address" sets OrderSummaryActivity.isDeliveryToHome
 * and returns RESULT_OK.
 */
public class UserProfileActivity extends AppCompatActivity {

    @BindView(R.id.user_profile_pic_image)
    AppCompatImageView user_profile_pic_image;
    @BindView(R.id.user_profile_pic_edit)
    FloatingActionButton user_profile_pic_edit;
    @BindView(R.id.user_profile_pic_upload)
    ProgressBar user_profile_pic_upload;
    @BindView(R.id.add_home_address_text)
    TextView add_home_address_text;
    @BindView(R.id.home_address_display_layout)
    LinearLayout home_address_display_layout;
    @BindView(R.id.home_address_display_text)
    TextView home_address_display_text;
    @BindView(R.id.home_address_display_switch)
    SwitchCompat home_address_display_switch;
    @BindView(R.id.change_home_address_text)
    TextView change_home_address_text;
    @BindView(R.id.add_alternate_address_text)
    TextView add_alternate_address_text;
    @BindView(R.id.alternate_address_display_layout)
    LinearLayout alternate_address_display_layout;
    @BindView(R.id.alternate_address_display_text)
    TextView alternate_address_display_text;
    @BindView(R.id.alternate_address_display_switch)
    SwitchCompat alternate_address_display_switch;
    @BindView(R.id.change_alternate_address_text)
    TextView change_alternate_address_text;
    @BindView(R.id.deliver_to_this_address_btn)
    AppCompatButton deliver_to_this_address_btn;
    @BindView(R.id.user_profile_address_label)
    TextView user_profile_address_label;

    private static final int PICK_PROFILE_PIC = 1003;

    private boolean isViewProfile;
    private SharedPreferences preferences;
    private NewOrderController newOrderController;
    private LinearLayout alternateAddressForm;
    private FloatLabel altAptField, altAddressField, altPinCodeField, altNumberField;
    private String altApt, altAddress, altPinCode, altNumber;
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_layout);
        ButterKnife.bind(this);
        setActionBarView();

        isViewProfile = getIntent().getBooleanExtra("isViewProfile", false);
        preferences = getApplicationContext().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        newOrderController = new NewOrderController(getApplicationContext());

        alternateAddressForm = (LinearLayout) findViewById(R.id.alternate_address_form_layout);
        altAptField = (FloatLabel) findViewById(R.id.new_delivery_comm_apt);
        altAddressField = (FloatLabel) findViewById(R.id.new_delivery_address);
        altPinCodeField = (FloatLabel) findViewById(R.id.new_delivery_pin_code);
        altNumberField = (FloatLabel) findViewById(R.id.new_delivery_contact_number);
        AppCompatButton saveAlternateAddressButton = (AppCompatButton) findViewById(R.id.save_alternate_address_btn);

        // Only the delivery choice shows the switches and the deliver button.
        if (isViewProfile) {
            user_profile_address_label.setText("My Addresses");
            home_address_display_switch.setVisibility(View.GONE);
            alternate_address_display_switch.setVisibility(View.GONE);
            deliver_to_this_address_btn.setVisibility(View.GONE);
        } else {
            user_profile_address_label.setText("Choose Delivery Address");
        }

        View.OnClickListener editHomeAddress = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserProfileActivity.this, ProfileSetupActivity.class));
            }
        };
        add_home_address_text.setOnClickListener(editHomeAddress);
        change_home_address_text.setOnClickListener(editHomeAddress);

        View.OnClickListener editAlternateAddress = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlternateAddressForm();
            }
        };
        add_alternate_address_text.setOnClickListener(editAlternateAddress);
        change_alternate_address_text.setOnClickListener(editAlternateAddress);

        View.OnFocusChangeListener validateOnLeave = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    newOrderController.validateInput((FloatLabel) v.getParent());
                }
            }
        };
        for (FloatLabel field : new FloatLabel[]{altAptField, altAddressField, altPinCodeField, altNumberField}) {
            field.getEditText().setOnFocusChangeListener(validateOnLeave);
        }
        saveAlternateAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlternateAddress();
            }
        });

        // The switches pick one address: turning one on turns the other off, and the reverse.
        home_address_display_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alternate_address_display_switch.setChecked(!isChecked);
            }
        });
        alternate_address_display_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                home_address_display_switch.setChecked(!isChecked);
            }
        });
        deliver_to_this_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderSummaryActivity.isDeliveryToHome = home_address_display_switch.isChecked();
                setResult(RESULT_OK);
                finish();
            }
        });

        user_profile_pic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalvitoPermissions.askForPermission(UserProfileActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                Intent intent = new Intent(UserProfileActivity.this, AttachItemsListImage.class);
                                intent.putExtra("isEditAllowed", true);
                                intent.putExtra("origin", "ProfilePic");
                                intent.putExtra("TYPE", "EMPTY");
                                startActivityForResult(intent, PICK_PROFILE_PIC);
                            }

                            @Override
                            public void permissionRefused() {
                                Toast.makeText(getApplicationContext(), "Storage permission is needed to pick a picture", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home address may have been edited in ProfileSetupActivity.
        loadProfilePic();
        showAddresses();
    }

    public void setActionBarView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("My Profile");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZalvitoPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PROFILE_PIC && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("PATH");
            if (!TextUtils.isEmpty(path)) {
                new UploadProfilePic().execute(path);
            }
        }
    }

    private void loadProfilePic() {
        String url = ApplicationData.INSTANCE.getProfilePicUrl();
        if (url.isEmpty()) {
            user_profile_pic_image.setImageResource(R.drawable.svg_user_profile_purple);
            return;
        }
        Glide.with(getApplicationContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.svg_user_profile_purple)
                        .error(R.drawable.svg_user_profile_purple)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(user_profile_pic_image);
    }

    /**
     * Shows each address that is complete, with its "add" link otherwise. For the delivery choice
     * home is picked when it exists, and a switch can be turned only when both addresses exist.
     */
    private void showAddresses() {
        boolean homeAvailable = ApplicationData.INSTANCE.isHomeAddressAvailable();
        boolean alternateAvailable = ApplicationData.INSTANCE.isAlternateAddressAvailable();

        add_home_address_text.setVisibility(homeAvailable ? View.GONE : View.VISIBLE);
        home_address_display_layout.setVisibility(homeAvailable ? View.VISIBLE : View.GONE);
        home_address_display_text.setText(addressText(Constants.DetailsKeys.BUYER_NAME,
                Constants.DetailsKeys.BUYER_APT_DETAILS, Constants.DetailsKeys.BUYER_ADDRESS,
                Constants.DetailsKeys.BUYER_NUMBER, Constants.DetailsKeys.BUYER_PIN_CODE));

        boolean formShown = alternateAddressForm.getVisibility() == View.VISIBLE;
        add_alternate_address_text.setVisibility(alternateAvailable || formShown ? View.GONE : View.VISIBLE);
        alternate_address_display_layout.setVisibility(alternateAvailable && !formShown ? View.VISIBLE : View.GONE);
        alternate_address_display_text.setText(addressText(Constants.DetailsKeys.BUYER_NAME,
                Constants.DetailsKeys.BUYER_APT_DETAILS_ALT, Constants.DetailsKeys.BUYER_ADDRESS_ALT,
                Constants.DetailsKeys.BUYER_NUMBER_ALT, Constants.DetailsKeys.BUYER_PIN_CODE_ALT));

        if (!isViewProfile) {
            home_address_display_switch.setChecked(homeAvailable);
            alternate_address_display_switch.setChecked(!homeAvailable);
            home_address_display_switch.setEnabled(homeAvailable && alternateAvailable);
            alternate_address_display_switch.setEnabled(homeAvailable && alternateAvailable);
            deliver_to_this_address_btn.setVisibility(homeAvailable || alternateAvailable ? View.VISIBLE : View.GONE);
        }
    }

    /** The stored values of the keys that are not empty, one a line. */
    private String addressText(String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = preferences.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                if (text.length() > 0) {
                    text.append(",\n");
                }
                text.append(value);
            }
        }
        return text.toString();
    }

    private void showAlternateAddressForm() {
        altAptField.setText(preferences.getString(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT, ""));
        altAddressField.setText(preferences.getString(Constants.DetailsKeys.BUYER_ADDRESS_ALT, ""));
        altPinCodeField.setText(preferences.getString(Constants.DetailsKeys.BUYER_PIN_CODE_ALT, ""));
        altNumberField.setText(preferences.getString(Constants.DetailsKeys.BUYER_NUMBER_ALT, ""));
        alternateAddressForm.setVisibility(View.VISIBLE);
        add_alternate_address_text.setVisibility(View.GONE);
        alternate_address_display_layout.setVisibility(View.GONE);
    }

    private void saveAlternateAddress() {
        // validateInput only sets errors, so each field's error is read back after it.
        boolean valid = true;
        for (FloatLabel field : new FloatLabel[]{altAptField, altAddressField, altPinCodeField, altNumberField}) {
            field.getEditText().setError(null);
            newOrderController.validateInput(field);
            valid = valid && field.getEditText().getError() == null;
        }
        if (!valid) {
            return;
        }
        altApt = altAptField.getEditText().getText().toString();
        altAddress = altAddressField.getEditText().getText().toString();
        altPinCode = altPinCodeField.getEditText().getText().toString();
        altNumber = altNumberField.getEditText().getText().toString();
        if (newOrderController.validateDetails(altNumber, altAddress, altPinCode, altApt)) {
            new SaveAlternateAddress().execute();
        }
    }

    /**
     * Posts the alternate address; yields the server's statuscode, or null if anything fails.
     */
    private class SaveAlternateAddress extends AsyncTask<Void, Void, Integer> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UserProfileActivity.this);
            shownDialog = progressDialog;
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            ((TextView) progressDialog.findViewById(R.id.asyn_task_msg)).setText("Saving Alternate Address...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.UPDATE_BUYER_ALT_ADDRESS_URL);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Constants.DetailsKeys.BUYER_MAIL_ID, ApplicationData.INSTANCE.getBuyerMailId());
                jsonObject.put(Constants.DetailsKeys.BUYER_NUMBER_ALT, altNumber);
                jsonObject.put(Constants.DetailsKeys.BUYER_ADDRESS_ALT, altAddress);
                jsonObject.put(Constants.DetailsKeys.BUYER_PIN_CODE_ALT, altPinCode);
                jsonObject.put(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT, altApt);
                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF8"));
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    JSONObject statusObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                    return statusObject.getInt("statuscode");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer status) {
            progressDialog.dismiss();
            if (status != null && status == 200) {
                Toast.makeText(UserProfileActivity.this, "Alternate Address Saved", Toast.LENGTH_LONG).show();
                alternateAddressForm.setVisibility(View.GONE);
                showAddresses();
            } else {
                Toast.makeText(UserProfileActivity.this, "Alternate Address Not Saved", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uploads the picked picture to PROFILE_PIC_UPLOAD_URL, which keeps it under
     * PROFILE_PICS_FOLDER_PATH by its file name, then saves that URL as the buyer's picture
     * (UPDATE_PROFILE_PIC). Yields the URL, or null if either step fails.
     */
    private class UploadProfilePic extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            user_profile_pic_upload.setVisibility(View.VISIBLE);
            user_profile_pic_edit.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            File picture = new File(params[0]);
            HttpClient httpClient = new DefaultHttpClient();
            try {
                RequestBody uploadBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(ApiClient.getFilePart(getApplicationContext(), "uploadFile", picture))
                        .addFormDataPart("fileName", picture.getName())
                        .build();
                Request uploadRequest = new Request.Builder()
                        .url(Constants.Urls.PROFILE_PIC_UPLOAD_URL)
                        .post(uploadBody)
                        .build();
                Response uploadResponse = new OkHttpClient().newCall(uploadRequest).execute();
                if (!uploadResponse.isSuccessful()) {
                    uploadResponse.body().close();
                    return null;
                }
                if (new JSONObject(uploadResponse.body().string()).getInt("statuscode") != 200) {
                    return null;
                }

                String picUrl = Constants.Urls.PROFILE_PICS_FOLDER_PATH + picture.getName();
                HttpPost httpPost = new HttpPost(Constants.Urls.UPDATE_PROFILE_PIC);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Constants.DetailsKeys.BUYER_MAIL_ID, ApplicationData.INSTANCE.getBuyerMailId());
                jsonObject.put(Constants.DetailsKeys.PROFILE_PIC_URL, picUrl);
                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF8"));
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    JSONObject statusObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                    if (statusObject.getInt("statuscode") == 200) {
                        return picUrl;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String picUrl) {
            user_profile_pic_upload.setVisibility(View.GONE);
            user_profile_pic_edit.setEnabled(true);
            if (picUrl != null) {
                ApplicationData.INSTANCE.saveProfilePicPath(picUrl);
                loadProfilePic();
                Toast.makeText(UserProfileActivity.this, "Profile Picture Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserProfileActivity.this, "Profile Picture Not Updated", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
