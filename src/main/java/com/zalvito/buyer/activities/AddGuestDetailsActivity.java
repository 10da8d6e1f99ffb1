/*
 * Lets a resident pre-approve a visitor. A form collects the name, mobile number, optional email
 * and an entry date and time. A five-digit OTP is then generated, and the guest is posted as JSON
 * to the server on a background task. On success, or when the screen opens with an existing guest
 * ID, the form is replaced by an invitation card showing the host's flat, the entry time and the
 * OTP. That card can be saved as a JPEG under the public Pictures folder and shared, or sent as
 * text through the SMS app. The guest, entry date and OTP are fields shared by the click handlers,
 * the pickers and the save task, and the share and SMS actions assume the guest is already set.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityGuest;
import com.zalvito.buyer.datamodels.CommunityMember;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.ZalvitoFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddGuestDetailsActivity extends AppCompatActivity {

    @BindView(R.id.guest_details_cancel)
    AppCompatButton guest_details_cancel;

    @BindView(R.id.guest_details_save)
    AppCompatButton guest_details_save;

    @BindView(R.id.guest_details_card)
    CardView guest_details_card;

    @BindView(R.id.guest_name_val)
    AppCompatEditText guest_name_val;

    @BindView(R.id.guest_number_val)
    AppCompatEditText guest_number_val;

    @BindView(R.id.guest_email_id_val)
    AppCompatEditText guest_email_id_val;

    @BindView(R.id.guest_entry_date_btn)
    AppCompatImageView guest_entry_date_btn;

    @BindView(R.id.guest_entry_time_btn)
    AppCompatImageView guest_entry_time_btn;

    @BindView(R.id.guest_entry_date_text)
    AppCompatTextView guest_entry_date_text;

    @BindView(R.id.share_invitation_card)
    AppCompatButton share_invitation_card;

    @BindView(R.id.guest_entry_time_text)
    AppCompatTextView guest_entry_time_text;

    @BindView(R.id.guest_invitation_card)
    CardView guest_invitation_card;

    @BindView(R.id.send_invitation_message)
    AppCompatButton send_invitation_message;

    @BindView(R.id.invitation_title)
    AppCompatTextView invitation_title;

    @BindView(R.id.invitation_guest_name)
    AppCompatTextView invitation_guest_name;

    @BindView(R.id.invitation_text)
    AppCompatTextView invitation_text;

    @BindView(R.id.invitation_otp)
    AppCompatTextView invitation_otp;

    @BindView(R.id.guest_invitation_layout)
    LinearLayout guest_invitation_layout;

    @BindView(R.id.share_invitation_layout)
    LinearLayout share_invitation_layout;

    /**
     * Loaded once in onCreate from the app's assets and applied to the invitation title and
     * guest-name views.
     */
    private Typeface invitationTypeface;

    /**
     * Starts at the current instant. The date picker replaces it through formatDate, the time
     * picker changes its hours and minutes, and saveGuest finally overwrites it with the date
     * parsed back from the guest.
     */
    private Date entryDate = new Date();
    /**
     * Empty until saveGuest generates a code. The code is then copied into the guest and sent to
     * the server.
     */
    private String otp = "";

    /**
     * Null until a save starts (set inside postGuest) or the screen is opened with an existing ID.
     * The SMS button and populateInvitation read it without a null check, so they rely on it being
     * set first.
     */
    private CommunityGuest guest;

    /**
     * Both callbacks do nothing, so granting storage access does not rerun the share or save the
     * user tried; they must tap again.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
        }
    };
    /**
     * Holds the save task's progress dialog so onDestroy can dismiss it if the activity ends
     * mid-request; a dialog still showing on a destroyed activity leaks its window.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guest_details_layout);
        ZalvitoPermissions.init(this);

        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }

        setupToolbar();

        setupClickListeners();

        // The launching intent must carry an ID extra. Any value other than "" or "0" means an
        // existing guest: it is taken from the static selectedGuest of the log screen and the
        // invitation card is shown straight away, skipping the form.
        if (!getIntent().getStringExtra("ID").equals("") && !getIntent().getStringExtra("ID").equals("0")) {
            guest = CommunityGuestsLogActivity.selectedGuest;
            populateInvitation();
        }

        // Storage access is asked for up front because sharing and saving the card both write a
        // JPEG to external storage.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        }

        invitationTypeface = Typeface.createFromAsset(this.getAssets(), "invitation.ttf");
        invitation_title.setTypeface(invitationTypeface);
        invitation_guest_name.setTypeface(invitationTypeface);

    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not leaked when the activity
        // is torn down during a save.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The shared toolbar layout carries a logo that this screen hides, leaving only the back
        // arrow and the title.
        ImageView app_logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        app_logo.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The title is built as HTML so the font tag can colour it white regardless of the
            // toolbar theme.
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "Invite Guest" + "</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    private void setupClickListeners() {

        guest_entry_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 100 is the only id createDatePickerDialog accepts; any other id returns null,
                // which the check below handles.
                DatePickerDialog datePickerDialog = createDatePickerDialog(100);
                if (datePickerDialog != null) {
                    // Blocks earlier days. The limit is set 10 000 ms before now, so it sits just
                    // behind the current instant and today stays selectable.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                    datePickerDialog.show();
                }
            }
        });

        guest_details_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        guest_details_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGuest();
            }
        });

        share_invitation_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the storage permission this tap only starts the request; the share has
                // to be tapped again after granting.
                if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else {
                    shareInvitation(guest_invitation_card);
                }
            }
        });

        guest_entry_time_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 102 is the only id createTimePickerDialog accepts; others give null and no
                // dialog.
                TimePickerDialog timePickerDialog = createTimePickerDialog(102);
                if (timePickerDialog != null) {
                    timePickerDialog.show();
                }
            }
        });

        send_invitation_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only numbers shorter than ten characters are rejected here. Exactly ten
                // characters get a country prefix in sendSms, and longer numbers are dialled as
                // typed.
                if (guest.getGuestMobileNumber().isEmpty() || guest.getGuestMobileNumber().length() < 10) {
                    Toast.makeText(AddGuestDetailsActivity.this, "Invalid Mobile Number Entered", Toast.LENGTH_SHORT).show();
                } else {
                    sendSms();
                }

            }
        });
    }

    /**
     * Validates the form, builds a new guest with a fresh OTP and hands it to SaveGuestTask; the
     * invitation is shown only after the server replies.
     */
    private void saveGuest() {
        String guest_name = guest_name_val.getText().toString();
        String guest_number = guest_number_val.getText().toString();

        // Name and number are required. Email may be empty, and the date and time are taken as
        // whatever text the pickers left, including none.
        if (guest_name.isEmpty() || guest_number.isEmpty()) {
            Toast.makeText(AddGuestDetailsActivity.this, "Please fill all details", Toast.LENGTH_SHORT).show();
        } else {
            // This local guest shadows the field; the field is only assigned once postGuest runs
            // on the background thread.
            CommunityGuest guest = new CommunityGuest();

            guest.setGuestName(guest_name_val.getText().toString());
            guest.setGuestMobileNumber(guest_number_val.getText().toString());
            guest.setGuestEmailID(guest_email_id_val.getText().toString());
            // The entry string joins the server-format date and the time text, e.g. a picked date
            // followed by "9:5:00" for 9:05 am, since the time picker does not zero-pad.
            guest.setEntryDateTime(guest_entry_date_text.getText().toString() + " " + guest_entry_time_text.getText().toString());

            entryDate = guest.getEntryDateAsDate();
            // Five independent digits from 0 to 9 are concatenated as text, so leading zeros
            // survive; draws of 0, 4, 7, 1, 9 give "04719".
            otp = "" + new SecureRandom().nextInt(10) + new SecureRandom().nextInt(10) + new SecureRandom().nextInt(10) + new SecureRandom().nextInt(10) + new SecureRandom().nextInt(10);

            guest.setOTP(otp);

            SaveGuestTask task = new SaveGuestTask(this);
            task.execute(new CommunityGuest[]{guest});
        }
    }

    /**
     * A raw AsyncTask: doInBackground receives the guest array and returns the server status code
     * as an Integer, which onPostExecute casts back and passes to handleResult.
     */
    private class SaveGuestTask extends AsyncTask {

        /**
         * Filled from the response on a 200 reply; nothing else in this class reads it.
         */
        private String pushStatus = "";
        /**
         * Built when the task is constructed on the UI thread, before execute, so onPreExecute can
         * show it at once.
         */
        private ProgressDialog progressDialog = new ProgressDialog(AddGuestDetailsActivity.this);

        /**
         * The context argument is not stored; the task reaches the activity through its outer
         * instance.
         */
        public SaveGuestTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            // Registered with the activity so onDestroy can dismiss it if the screen closes before
            // onPostExecute.
            shownDialog = progressDialog;
            progressDialog.show();
            // Swaps the standard progress content for the app's custom dialog layout after
            // showing, then sets that layout's message text.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView messageTV = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            messageTV.setText("saving details, please wait...");

        }

        /**
         * Runs off the UI thread. Returns the "statuscode" value from the response JSON rather
         * than the HTTP status, or null if any step throws.
         */
        protected Integer postGuest(CommunityGuest... params) {
            CommunityGuest guest = params[0];
            // Publishes the guest to the activity here so handleResult, populateInvitation and
            // sendSms can use it afterwards.
            AddGuestDetailsActivity.this.guest = guest;


            HttpClient httpClient = new DefaultHttpClient();

            HttpPost post = new HttpPost(Constants.Urls.ADD_COMMUNITY_GUEST);
            Integer statusCode = null;
            JSONObject jsonObject = new JSONObject();

            try {
                // Both admin and staff IDs are the community's shop email. The resident ID below
                // is the signed-in buyer's email, and the many empty strings fill fields that the
                // server request carries.
                jsonObject.put("adminID", ApplicationData.myCommunity.getShopEmail());
                jsonObject.put("staffID", ApplicationData.myCommunity.getShopEmail());
                jsonObject.put("guestName", guest.getGuestName());
                jsonObject.put("guestMobileNumber", guest.getGuestMobileNumber());
                jsonObject.put("guestEmailID", guest.getGuestEmailID());
                jsonObject.put("purpose", "");
                jsonObject.put("guestType", "Visitor");
                jsonObject.put("isWelcomeEmailSent", "");
                jsonObject.put("guestImageUrl", "");
                jsonObject.put("organization", "");
                jsonObject.put("role", "");
                jsonObject.put("membershipNumber", "");
                jsonObject.put("eventID", "0");
                jsonObject.put("vehicleID", "");
                jsonObject.put("residentID", ApplicationData.INSTANCE.getBuyerMailId());
                jsonObject.put("entryDateTime", guest.getEntryDateTime());
                jsonObject.put("ID", "");
                jsonObject.put("exitDateTime", "");
                // Marked pre-approved with pushes off; the guest is admitted by showing the OTP at
                // the gate.
                jsonObject.put("requestStatus", "PreApproved");
                jsonObject.put("approvedBy", "");
                jsonObject.put("referenceName", "");
                jsonObject.put("referenceContact", "");
                jsonObject.put("vehicleType", "");
                jsonObject.put("licenseNumber", "");
                jsonObject.put("additionalDetails", "");
                jsonObject.put("sendPush", "No");
                jsonObject.put("OTP", AddGuestDetailsActivity.this.guest.getOTP());

                String jsonStr = jsonObject.toString();
                StringEntity entity = new StringEntity(jsonStr, "UTF8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(post);
                if (response != null) {
                    try {
                        String responseStr = EntityUtils.toString(response.getEntity());
                        JSONObject responseObj = new JSONObject(responseStr);
                        // If "statuscode" is 200 but "ID" or "pushStatus" is missing, getString
                        // throws and the catch below resets the result to null, so the save counts
                        // as failed.
                        statusCode = responseObj.getInt("statuscode");
                        if (statusCode == 200) {
                            String id = responseObj.getString("ID");
                            // The server-assigned ID is written into the shared guest, which is
                            // the same object as the guest field.
                            AddGuestDetailsActivity.this.guest.setID(id);
                            pushStatus = responseObj.getString("pushStatus");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        statusCode = null;
                    } catch (Exception e) {
                        statusCode = null;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                statusCode = null;
            } finally {
                // Shut down in finally so the client's connections are released on every path,
                // including thrown exceptions.
                httpClient.getConnectionManager().shutdown();
            }
            return statusCode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postGuest((CommunityGuest[]) params);
        }

        /**
         * Runs on the UI thread once the request ends. Null and 500 both show the failure toast,
         * and 200 swaps in the invitation card. Any other code only closes the dialog and shows no
         * message.
         */
        protected void handleResult(Integer statusCode) {

            if(progressDialog.isShowing())
                progressDialog.dismiss();
            if(statusCode == null) {
                Toast.makeText(AddGuestDetailsActivity.this.getApplicationContext(), "Failed to save Invitation", Toast.LENGTH_SHORT).show();
            } else if(statusCode == 500) {
                Toast.makeText(AddGuestDetailsActivity.this.getApplicationContext(), "Failed to save Invitation", Toast.LENGTH_SHORT).show();
            } else if(statusCode == 200) {
                populateInvitation();
                Toast.makeText(AddGuestDetailsActivity.this.getApplicationContext(), "Invitation Saved", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }
    }

    /**
     * Opens on today's date. Only id 100 gets a dialog, whose listener writes the chosen date, in
     * server format, into the date text.
     */
    private DatePickerDialog createDatePickerDialog(int id) {
        DatePickerDialog.OnDateSetListener dateSetListener;
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);

        int mDay = c.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 100:
                dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        guest_entry_date_text.setText(formatDate(year, monthOfYear, dayOfMonth));
                    }
                };
                return new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
        }

        return null;
    }

    /**
     * Opens on the current time in 12-hour mode (the final false), but the listener receives the
     * hour as 0–23.
     */
    private TimePickerDialog createTimePickerDialog(int id) {
        TimePickerDialog.OnTimeSetListener timeSetListener;
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMins = c.get(Calendar.MINUTE);

        switch (id) {
            case 102:
                timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        if(AddGuestDetailsActivity.this.entryDate != null ) {
                            // These Date setters change the shared entryDate in place, keeping the
                            // day previously picked or the current one.
                            AddGuestDetailsActivity.this.entryDate.setHours(i);
                            AddGuestDetailsActivity.this.entryDate.setMinutes(i1);
                        }

                        // Neither field is zero-padded, so 14:05 is shown as "14:5:00".
                        guest_entry_time_text.setText("" + i + ":" + i1 + ":00");
                    }
                };

                return new TimePickerDialog(this, timeSetListener, mHour, mMins, false);
        }

        return null;
    }

    /**
     * Starts from the current time, so entryDate keeps today's hour and minute. Any time picked
     * earlier is lost from entryDate, though the time text view still holds it.
     */
    private String formatDate(int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Changes entryDate as a side effect of formatting.
        entryDate = calendar.getTime();

        return Constants.Formats.DATE_SERVER_FORMAT.format(calendar.getTime());
    }

    /**
     * Needs the guest to have a name, a parseable entry date and an OTP. It hides the form and
     * shows the invitation and share areas, then fills the card for the signed-in member.
     */
    private void populateInvitation() {

        guest_details_card.setVisibility(View.GONE);
        guest_invitation_layout.setVisibility(View.VISIBLE);
        share_invitation_layout.setVisibility(View.VISIBLE);

        invitation_guest_name.setText("Hi, " + guest.getGuestName());

        CommunityMember currentMember = ApplicationData.INSTANCE.getCommunityMember();
        // HTML markup makes the host name and address bold and breaks lines; the date is shown in
        // the short display format.
        String message = "<b>" + currentMember.getMemberName() + "</b> has invited you to <br><b>Flat No:" + currentMember.getApartmentNumber() + ", Block " + currentMember.getBlockName() + ", " + ApplicationData.myCommunity.getShopName() + "</b><br> on <b>" + Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(guest.getEntryDateAsDate()) + "</b>";
        invitation_text.setText(Html.fromHtml(message));

        invitation_otp.setText(guest.getOTP());
    }

    private void shareInvitation(CardView invitationCard) {
        Bitmap bmp = captureView(invitationCard);

        if (bmp != null) {
            File tempFile = saveBitmapToFile(bmp);

            if (tempFile != null) {
                Uri tempUri = null;

                // Before Lollipop a plain file URI is used; from Lollipop on, the file provider
                // builds a content URI for the configured authority.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    tempUri = Uri.fromFile(tempFile);
                } else {
                    tempUri = ZalvitoFileProvider.getUriForFile(this, Constants.FILE_PROVIDER_AUTHORITY, tempFile);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Invitation from Invitely App \n" +
                                "Android :https://invitely.example/android\n" +
                                "iOS :https://invitely.example/ios\n"
                );
                shareIntent.putExtra(Intent.EXTRA_STREAM, tempUri);

                shareIntent.setType("image/*");
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share image File"));
            }
        }

    }

    /**
     * Turns the view's drawing cache on only for the capture, builds the bitmap from it, then
     * turns the cache off again.
     */
    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Returns the written file, or null on any I/O failure, which callers check. On success it
     * also shows the "saved to Gallery" toast.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File file = null;
        try {

            // The millisecond timestamp gives each capture its own name in an app subfolder of the
            // shared Pictures directory.
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/InvitelyBuyer/invitation_" + System.currentTimeMillis() + ".jpeg");
            // Creates the subfolder the first time; on later calls it already exists.
            file.getParentFile().mkdirs();
            file.createNewFile();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Compresses the whole image into memory at full quality first, then writes the bytes
            // in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bitmapData = byteArrayOutputStream.toByteArray();

            FileOutputStream fileOutputStream;

            fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(bitmapData);
                fileOutputStream.flush();
            } finally {
                // Closed in finally so the stream is released even when the write fails.
                fileOutputStream.close();
            }
            Toast.makeText(getApplicationContext(), "Invitation saved to Gallery", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;

    }

    /**
     * Builds a plain-text invitation with the host's flat, the entry time and the OTP, and opens
     * the messaging app addressed to the guest. The user still has to press send there.
     */
    private void sendSms() {
        String message;
        CommunityMember currentMember = ApplicationData.INSTANCE.getCommunityMember();

        String phoneNumber = guest.getGuestMobileNumber();

        // Returns quietly here, although the button handler already rejects empty numbers.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // Ten-digit numbers are treated as Indian mobile numbers
        if (phoneNumber.length() == 10) {
            phoneNumber = "+91" + phoneNumber;
        }

        message = currentMember.getMemberName() + " has invited " + guest.getGuestName() + " to Flat No:" + currentMember.getApartmentNumber() + ", Block " + currentMember.getBlockName() + ", " + ApplicationData.myCommunity.getShopName() + " on " + Constants.Formats.DATE_TIME_DISPLAY_SHORT_FORMAT.format(guest.getEntryDateAsDate()) + ". Share this OTP : " + guest.getOTP() + " at gate for entry. Sent by Invitely.";

        // The smsto scheme together with the sms_body extra pre-fills both the recipient and the
        // text in the default SMS app.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the save-to-gallery item and the toolbar back arrow; all other items return false so
     * they pass on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.save_to_gallery:
                // As with sharing, a missing permission only starts the request, and the item must
                // be chosen again.
                if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else {
                    saveInvitationToGallery(guest_invitation_card);
                }

                return true;

            case android.R.id.home:
                // The up arrow acts like the system back button, closing this screen.
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    /**
     * Saves the card through saveBitmapToFile (full quality, with toast), then reopens that same
     * file and rewrites it at quality 90. Any failure is printed and ignored.
     */
    private void saveInvitationToGallery(CardView invitation_card) {
        Bitmap bmp = captureView(invitation_card);

        if (bmp != null) {
            File tempFile = saveBitmapToFile(bmp);

            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When the system says a rationale should be shown, the user confirms a dialog first and
     * Cancel simply closes it; otherwise the permission is requested directly.
     */
    private void requestStoragePermission() {
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog("To attach picture,This permission must be granted", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ZalvitoPermissions.askForPermission(AddGuestDetailsActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        } else {
            ZalvitoPermissions.askForPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    permissionCallback);
        }
    }

    /**
     * A two-button confirm dialog; each listener runs when its button is tapped, after which the
     * dialog closes.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {

        // create alert dialog
        AlertDialog alertDialog =
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton("OK", okListener)
                        .setNegativeButton("Cancel", cancelListener).create();

        alertDialog.show();
    }
}
