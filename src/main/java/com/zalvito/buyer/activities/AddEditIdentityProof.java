/*
 * Runs a form for adding or editing one identity proof (type, name on proof, number and an
 * attached image) and saves it to the server as a multipart request. The proof being edited lives
 * in the static ResidentDetailsActivity.currentIdentityProof, which is shared between activities.
 * setupViews reads it to prefill the form and to lock the form when the status is not "Pending".
 * The save click writes the form values into it, and uploadIdentityProof sends it, then swaps in
 * the server's copy. Images come from AttachItemsListImage under request code 1003, and the
 * returned path is held in selectedFilePath until upload.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ResidentIdentityProof;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEditIdentityProof extends AppCompatActivity {
    /**
     * Passed to every permission request, and both outcomes do nothing here. The attach and image
     * clicks check the permission again themselves, so they pick up a later grant.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
        }
    };
    @BindView(R.id.id_proof_type)
    AppCompatSpinner id_proof_type;
    @BindView(R.id.id_proof_name)
    AppCompatEditText id_proof_name;
    @BindView(R.id.id_proof_number)
    AppCompatEditText id_proof_number;
    @BindView(R.id.edit_id_proof_cancel)
    AppCompatButton edit_id_proof_cancel;
    @BindView(R.id.edit_id_proof_save)
    AppCompatButton edit_id_proof_save;
    @BindView(R.id.edit_id_proof_attach)
    AppCompatButton edit_id_proof_attach;
    @BindView(R.id.edit_id_proof_image)
    ImageView edit_id_proof_image;
    /**
     * Local path returned by the picker. While it is empty, saving needs an existing proof, and
     * the upload leaves out the file part.
     */
    private String selectedFilePath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_identity_proof);
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            finish();
        }
        setupToolbar();
        setupViews();

        // Requested on start so the picker can open without a prompt. loadDocumentImage also picks
        // its loader by this permission.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        }
    }

    private void setupViews() {
        // An existing proof is matched back to an entry with adapter.getPosition, so its stored
        // type must equal one of these strings exactly.
        String[] items = new String[]{"Pan Card", "Voter Card", "Passport", "Aadhar Card"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        id_proof_type.setAdapter(adapter);

        edit_id_proof_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edit_id_proof_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //validate details first
                if (ResidentDetailsActivity.currentIdentityProof == null) {
                    if (selectedFilePath.isEmpty()) {
                        Toast.makeText(AddEditIdentityProof.this, "Attach Identity Proof", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ResidentDetailsActivity.currentIdentityProof = new ResidentIdentityProof();
                    }
                }

                // Values go into the shared object before the upload, and uploadIdentityProof
                // reads them from there. They stay in it even if the request later fails.
                ResidentDetailsActivity.currentIdentityProof.setNameOnProof(id_proof_name.getText().toString());
                ResidentDetailsActivity.currentIdentityProof.setIdentityNumber(id_proof_number.getText().toString());
                ResidentDetailsActivity.currentIdentityProof.setProofType(id_proof_type.getSelectedItem().toString());
                uploadIdentityProof();
            }
        });
        edit_id_proof_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new attachment opens the picker with editing allowed and "EMPTY" as TYPE. Its
                // result arrives in onActivityResult under 1003.
                if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(AddEditIdentityProof.this, AttachItemsListImage.class);
                    intent.putExtra("isEditAllowed", true);
                    intent.putExtra("origin", "IdentityProof");
                    intent.putExtra("TYPE", "EMPTY");
                    startActivityForResult(intent, 1003);
                } else {
                    requestStoragePermission();
                }
            }
        });

        // Prefills the form from the existing proof. The attach button is relabelled because an
        // image already exists.
        if (ResidentDetailsActivity.currentIdentityProof != null) {
            id_proof_type.setSelection(adapter.getPosition(ResidentDetailsActivity.currentIdentityProof.getProofType()));
            id_proof_name.setText(ResidentDetailsActivity.currentIdentityProof.getNameOnProof());
            id_proof_number.setText(ResidentDetailsActivity.currentIdentityProof.getIdentityNumber());
            loadDocumentImage(ResidentDetailsActivity.currentIdentityProof.getDocumentUrl());
            edit_id_proof_attach.setText("Change");

            // Any status other than "Pending" makes the form read-only: inputs are disabled,
            // attach is hidden, and save is disabled and shows the status text.
            if (!ResidentDetailsActivity.currentIdentityProof.getVerificationStatus().equals("Pending")) {
                id_proof_type.setEnabled(false);
                id_proof_name.setEnabled(false);
                id_proof_number.setEnabled(false);
                edit_id_proof_attach.setVisibility(View.GONE);
                edit_id_proof_save.setEnabled(false);
                edit_id_proof_save.setText(ResidentDetailsActivity.currentIdentityProof.getVerificationStatus());
                edit_id_proof_save.setEnabled(false);
                edit_id_proof_save.setText(ResidentDetailsActivity.currentIdentityProof.getVerificationStatus());
            }

            // Tapping the image opens the same picker in view-only mode with the stored URL as
            // TYPE. Because it reuses code 1003, a path returned here is also treated as a new
            // attachment.
            edit_id_proof_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(AddEditIdentityProof.this, AttachItemsListImage.class);
                        intent.putExtra("isEditAllowed", false);
                        intent.putExtra("origin", "IdentityProof");
                        intent.putExtra("TYPE", ResidentDetailsActivity.currentIdentityProof.getDocumentUrl());
                        startActivityForResult(intent, 1003);
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        }
    }

    /**
     * url must not be null, since isEmpty is called on it directly. Without storage permission,
     * Glide loads a 128x128 image, with the profile drawable as placeholder and error image. With
     * permission, the project's ImageLoader is used.
     */
    private void loadDocumentImage(final String url) {
        ImageLoader imageLoader = new ImageLoader(this);

        if (!url.isEmpty()) {
            edit_id_proof_image.setVisibility(View.VISIBLE);
            if(!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Glide.with(getApplicationContext())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.svg_user_profile_purple).error(R.drawable.svg_user_profile_purple)
                                .override(128, 128).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(edit_id_proof_image);
            }else{
                imageLoader.DisplayImage(url, edit_id_proof_image);
            }
        } else {
            // An empty URL hides the preview and resets it to the default drawable.
            edit_id_proof_image.setVisibility(View.GONE);
            edit_id_proof_image.setImageResource(R.drawable.svg_user_profile_purple);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        final ImageView logo = toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The HTML font tag makes the title text white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">Identity Proof</font>"));
            ab.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    /**
     * Needs currentIdentityProof to be non-null, which the save handler ensures. With an
     * attachment, the file goes as part "uploadFile" and documentUrl is set to
     * RESIDENT_IDENTITY_PROOFS plus the file name before sending. For example, /sdcard/x/abc.jpg
     * gives that base plus "abc.jpg".
     */
    private void uploadIdentityProof() {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        MultipartBody.Part file = null;
        HashMap<String, RequestBody> param = new HashMap<>();
        if (!selectedFilePath.isEmpty()) {
            File imageFile = new File(selectedFilePath);
            file = ApiClient.getFilePart(this, "uploadFile", imageFile);
            param.put("fileName", ApiClient.getStringPart(imageFile.getName()));
            String url = Constants.Urls.RESIDENT_IDENTITY_PROOFS + imageFile.getName();
            ResidentDetailsActivity.currentIdentityProof.setDocumentUrl(url);
        }

        param.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        param.put("ID", ApiClient.getStringPart(ResidentDetailsActivity.currentIdentityProof.getID()));
        param.put("nameOnProof", ApiClient.getStringPart(ResidentDetailsActivity.currentIdentityProof.getNameOnProof()));
        param.put("identityNumber", ApiClient.getStringPart(ResidentDetailsActivity.currentIdentityProof.getIdentityNumber()));
        param.put("proofType", ApiClient.getStringPart(ResidentDetailsActivity.currentIdentityProof.getProofType()));
        param.put("documentUrl", ApiClient.getStringPart(ResidentDetailsActivity.currentIdentityProof.getDocumentUrl()));
        // Every save sends the status as "Pending", whatever it was before.
        param.put("verificationStatus", ApiClient.getStringPart("Pending"));
        Call<ApiResponse> call = null;
        // The overload without a file part is used when nothing new was attached.
        if (file == null) {
            call = apiService.saveIdentityProof(param);
        } else {
            call = apiService.saveIdentityProof(param, file);
        }
        // Save stays disabled while the request is in flight to block duplicate submissions. Both
        // callbacks enable it again.
        edit_id_proof_save.setEnabled(false);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                edit_id_proof_save.setEnabled(true);
                ApiResponse apiResponse = response.body();
                // Success needs a parsed body whose statuscode is 200. Any other response shows
                // the same toast as a network failure, and the activity stays open.
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {

                    // The picked local file is deleted once the server has accepted it.
                    if (!selectedFilePath.isEmpty()) {
                        File f = new File(selectedFilePath);
                        f.delete();
                    }
                    ResidentDetailsActivity.currentIdentityProof = null;
                    // The server's returned proof replaces the shared object, so the calling
                    // activity reads the saved version after RESULT_OK.
                    ResidentDetailsActivity.currentIdentityProof = apiResponse.getResidentIdentityProof();
                    Toast.makeText(getApplicationContext(), "Details saved", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddEditIdentityProof.this, "failed to update document", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                edit_id_proof_save.setEnabled(true);
                Toast.makeText(AddEditIdentityProof.this, "failed to update document", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for 1003 with a non-empty PATH is used. The file is decoded at full
        // size for the preview, and save is enabled again.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                String path = data.getStringExtra("PATH");
                if (!TextUtils.isEmpty(path)) {
                    selectedFilePath = path;
                    edit_id_proof_image.setVisibility(View.VISIBLE);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    edit_id_proof_image.setImageBitmap(bitmap);
                    edit_id_proof_save.setEnabled(true);
                }
            }
        }
    }

    /**
     * If the system says a rationale is due, a dialog explains the need first. OK then requests
     * the permission and Cancel does nothing. Otherwise the request is made at once.
     */
    private void requestStoragePermission() {
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(AddEditIdentityProof.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog("To attach Identity Proof,This permission must be granted",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ZalvitoPermissions.askForPermission(AddEditIdentityProof.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            ZalvitoPermissions.askForPermission(AddEditIdentityProof.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
        }
    }

    /**
     * Builds and shows a two-button dialog, where the caller's listeners decide what OK and Cancel
     * do.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(AddEditIdentityProof.this)
                .setMessage(msg)
                .setPositiveButton("OK", yesListener)
                .setNegativeButton("Cancel", noListener)
                .create()
                .show();
    }
}
