/*
 * Shows a form for creating or editing the business profile held in the static
 * ResidentDetailsActivity.currentBusinessProfile, and sends it to the server. onCreate binds the
 * views, fills them from that shared profile and asks for storage permission. The save button
 * copies the fields back into the shared object and calls saveProfile, which uploads them as
 * multipart parts and adds the picked logo file when one was chosen. The logo picker uses request
 * code 1003 and returns a file path, which onActivityResult keeps in imagePath until the save. A
 * successful save replaces the shared profile with the server's copy and finishes with RESULT_OK.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.BusinessProfile;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;

import java.io.File;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEditBusinessProfile extends AppCompatActivity {

	/**
	 * Passed to ZalvitoPermissions.askForPermission by requestStoragePermission. Neither outcome
	 * acts here, so after a grant the user must tap the logo button again, which checks the
	 * permission afresh.
	 */
	final PermissionCallback permissionCallback = new PermissionCallback() {

		@Override
		public void permissionGranted() {
		}

		@Override
		public void permissionRefused() {

		}
	};
	@BindView(R.id.b_p_profile_pic_image)
	AppCompatImageView b_p_profile_pic_image;
	@BindView(R.id.b_p_profile_pic_edit)
	FloatingActionButton b_p_profile_pic_edit;
	@BindView(R.id.b_p_company_name)
	AppCompatEditText b_p_company_name;
	@BindView(R.id.b_p_contact_name)
	AppCompatEditText b_p_contact_name;
	@BindView(R.id.b_p_primary_contact_number)
	AppCompatEditText b_p_primary_contact_number;
	@BindView(R.id.b_p_secondary_contact_number)
	AppCompatEditText b_p_secondary_contact_number;
	@BindView(R.id.b_p_company_website)
	AppCompatEditText b_p_company_website;
	@BindView(R.id.b_p_company_full_address)
	AppCompatEditText b_p_company_full_address;
	@BindView(R.id.b_p_company_profile)
	AppCompatEditText b_p_company_profile;
	@BindView(R.id.b_p_products_profile)
	AppCompatEditText b_p_products_profile;
	@BindView(R.id.b_p_additional_details)
	AppCompatEditText b_p_additional_details;
	@BindView(R.id.b_p_cancel_btn)
	AppCompatButton b_p_cancel_btn;
	@BindView(R.id.b_p_save_btn)
	AppCompatButton b_p_save_btn;
	/**
	 * Local path of a newly picked logo, set in onActivityResult. While it is empty, saveProfile
	 * sends no file part and keeps the profile's existing logo URL.
	 */
	private String imagePath = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_edit_business_profile);
		try {
			ButterKnife.bind(this);
		} catch (Exception e) {
			finish();
		}
		// setupClickListeners must run before populateFields, because loadProfileImage replaces
		// the logo button's listener when a logo URL exists. In the other order, the default
		// listener would overwrite that replacement.
		setupToolbar();
		setupClickListeners();
		populateFields();
		// Asked up front so the picker can open without a prompt later. The logo button still
		// checks again before it launches the picker.
		if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			requestStoragePermission();
		}
	}

	private void setupClickListeners() {
		b_p_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		b_p_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Company name is the only required field. If it is empty, a toast is shown and
				// nothing is copied or sent.
				if (b_p_company_name.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter company Name", Toast.LENGTH_SHORT).show();
				} else {


					// Creating the shared profile here covers the add case. saveProfile reads this
					// object on every line, so it must be non-null before that call.
					if (ResidentDetailsActivity.currentBusinessProfile == null) {
						ResidentDetailsActivity.currentBusinessProfile = new BusinessProfile();
					}
					ResidentDetailsActivity.currentBusinessProfile.setCompanyName(b_p_company_name.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setCompanyFullAddress(b_p_company_full_address.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setContactName(b_p_contact_name.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setPrimaryContactNumber(b_p_primary_contact_number.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setSecondaryContactNumber(b_p_secondary_contact_number.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setCompanyWebsite(b_p_company_website.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setCompanyProfile(b_p_company_profile.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setProductsProfile(b_p_products_profile.getText().toString());
					ResidentDetailsActivity.currentBusinessProfile.setAdditionalDetails(b_p_additional_details.getText().toString());
					saveProfile();
				}
			}
		});
		b_p_profile_pic_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without storage permission the picker is not started. The user is asked for
				// permission instead and must tap again afterwards.
				if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Intent intent = new Intent(AddEditBusinessProfile.this, AttachItemsListImage.class);
					intent.putExtra("isEditAllowed", true);
					intent.putExtra("origin", "IdentityProof");
					intent.putExtra("TYPE", "EMPTY");
					// onActivityResult checks for 1003, and both logo listeners use this same
					// code.
					startActivityForResult(intent, 1003);
				} else {
					requestStoragePermission();
				}
			}
		});
	}


	/**
	 * Copies the shared profile into the form for editing. With no profile, the fields stay blank
	 * and the default logo drawable is shown.
	 */
	private void populateFields() {
		if (ResidentDetailsActivity.currentBusinessProfile != null) {
			b_p_company_name.setText(ResidentDetailsActivity.currentBusinessProfile.getCompanyName());
			b_p_contact_name.setText(ResidentDetailsActivity.currentBusinessProfile.getContactName());
			b_p_company_full_address.setText(ResidentDetailsActivity.currentBusinessProfile.getCompanyFullAddress());
			b_p_primary_contact_number.setText(ResidentDetailsActivity.currentBusinessProfile.getPrimaryContactNumber());
			b_p_secondary_contact_number.setText(ResidentDetailsActivity.currentBusinessProfile.getSecondaryContactNumber());
			b_p_company_website.setText(ResidentDetailsActivity.currentBusinessProfile.getCompanyWebsite());
			b_p_company_profile.setText(ResidentDetailsActivity.currentBusinessProfile.getCompanyProfile());
			b_p_products_profile.setText(ResidentDetailsActivity.currentBusinessProfile.getProductsProfile());
			b_p_additional_details.setText(ResidentDetailsActivity.currentBusinessProfile.getAdditionalDetails());
			loadProfileImage(ResidentDetailsActivity.currentBusinessProfile.getCompanyLogoUrl());
		} else {
			loadProfileImage("");
		}
	}

	/**
	 * Uses Glide, with a 128x128 request and the default drawable as placeholder and error image,
	 * when storage permission is absent, and ImageLoader when it is granted. An empty URL shows
	 * the default drawable and keeps the first logo listener.
	 */
	private void loadProfileImage(String imageUrl) {
		ImageLoader imageLoader = new ImageLoader(this);
		if (!imageUrl.isEmpty()) {
			if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Glide.with(getApplicationContext())
						.load(imageUrl)
						.apply(new RequestOptions()
								.placeholder(R.drawable.svg_user_profile_purple)
								.error(R.drawable.svg_user_profile_purple)
								.override(128, 128)
								.dontTransform()
								.diskCacheStrategy(DiskCacheStrategy.ALL))
						.into(b_p_profile_pic_image);
			} else {
				imageLoader.DisplayImage(imageUrl, b_p_profile_pic_image);
			}

			// Once a logo URL exists, this replaces the listener from setupClickListeners. The
			// picker opens editable with origin "BusinessProfileLogo" and the current logo URL
			// passed as TYPE, so the logo can be replaced.
			b_p_profile_pic_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Intent intent = new Intent(AddEditBusinessProfile.this, AttachItemsListImage.class);
						intent.putExtra("isEditAllowed", true);
						intent.putExtra("origin", "BusinessProfileLogo");
						intent.putExtra("TYPE", ResidentDetailsActivity.currentBusinessProfile.getCompanyLogoUrl());
						startActivityForResult(intent, 1003);
					} else {
						requestStoragePermission();
					}
				}
			});


		} else {
			b_p_profile_pic_image.setImageResource(R.drawable.svg_user_profile_purple);
		}
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		ImageView appLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
		appLogo.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			// The title is passed through HTML so it shows in white.
			getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Business Profile</font>"));
			actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
		}
	}

	private void saveProfile() {
		ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
		Call<ApiResponse> call;
		HashMap<String, RequestBody> map = new HashMap<>();
		MultipartBody.Part body = null;
		// Example: for a picked path ending in "logo.jpg", the file is sent as "uploadFile" and
		// "fileName" is set to "logo.jpg". The logo URL becomes BUSINESS_PROFILE_LOGOS +
		// "logo.jpg" before the map below reads it.
		if (!imagePath.isEmpty()) {
			File file = new File(imagePath);
			body = ApiClient.getFilePart(this, "uploadFile", file);
			map.put("fileName", ApiClient.getStringPart(file.getName()));
			String fullPath = Constants.Urls.BUSINESS_PROFILE_LOGOS + file.getName();
			ResidentDetailsActivity.currentBusinessProfile.setCompanyLogoUrl(fullPath);
		}
		// Each text value goes as its own string part, keyed by a server field name.
		// companyLogoUrl is read after the update above, so a new upload is reflected in it.
		map.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
		map.put("businessProfileID", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getBusinessProfileID()));
		map.put("zalvitoPartnerID", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getZalvitoPartnerID()));
		map.put("companyName", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getCompanyName()));
		map.put("companyFullAddress", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getCompanyFullAddress()));
		map.put("contactName", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getContactName()));
		map.put("primaryContactNumber", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getPrimaryContactNumber()));
		map.put("secondaryContactNumber", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getSecondaryContactNumber()));
		map.put("companyWebsite", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getCompanyWebsite()));
		map.put("companyProfile", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getCompanyProfile()));
		map.put("productsProfile", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getProductsProfile()));
		map.put("additionalDetails", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getAdditionalDetails()));
		map.put("companyLogoUrl", ApiClient.getStringPart(ResidentDetailsActivity.currentBusinessProfile.getCompanyLogoUrl()));


		// There are two overloads: when no new logo was picked, the request carries only the text
		// parts.
		if (body == null) {
			call = apiInterface.saveBusinessProfile(map);
		} else {
			call = apiInterface.saveBusinessProfile(map, body);
		}

		// The button is disabled while the request is in flight, so repeated taps cannot send
		// duplicate saves. Both callbacks enable it again.
		b_p_save_btn.setEnabled(false);
		call.enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				b_p_save_btn.setEnabled(true);
				ApiResponse apiResponse = response.body();
				// Success needs a parsed body whose own status code is 200. A body carrying any
				// other status code, or no body at all, is reported as a failure.
				if (apiResponse != null && apiResponse.getStatuscode() == HttpsURLConnection.HTTP_OK) {
					if (!imagePath.isEmpty()) {
						// The picked file is deleted only after the server accepts the save, so a
						// failed save can be retried with the same file.
						new File(imagePath).delete();
					}
					ResidentDetailsActivity.currentBusinessProfile = null;
					// The server's returned copy becomes the shared profile, and the caller sees
					// it after RESULT_OK.
					ResidentDetailsActivity.currentBusinessProfile = apiResponse.getBusinessProfile();
					Toast.makeText(getApplicationContext(), "Details saved", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(AddEditBusinessProfile.this, "failed to update details", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				b_p_save_btn.setEnabled(true);
				Toast.makeText(AddEditBusinessProfile.this, "failed to update details", Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so all menu selections count as handled here.
		return true;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results for request code 1003 are used. A cancelled picker leaves
		// imagePath and the preview unchanged.
		if (Activity.RESULT_OK == resultCode && 1003 == requestCode) {
			String path = data.getStringExtra("PATH");
			if (!TextUtils.isEmpty(path)) {
				imagePath = path;
				// The preview is decoded directly from the returned path. An empty path is skipped
				// by the check above.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				b_p_profile_pic_image.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * When ZalvitoPermissions reports that a rationale should be shown, a dialog explains the
	 * permission first: OK asks for it, and Cancel does nothing. Otherwise the permission is asked
	 * for at once.
	 */
	private void requestStoragePermission() {

		if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showConfirmDialog(
					"To attach Identity Proof,This permission must be granted",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ZalvitoPermissions.askForPermission(AddEditBusinessProfile.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
		} else {
			ZalvitoPermissions.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
		}
	}

	/**
	 * Builds and shows a two-button dialog; the caller's listeners decide what OK and Cancel do.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", cancelListener)
				.create()
				.show();
	}

}
