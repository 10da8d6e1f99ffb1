/*
 * Shows the current user's allocated community staff and lets them allocate, remove, call,
 * message, email, or inform the gate about a staff member. On create, two background tasks post
 * JSON to the server. One fills staffList, the allocated staff wrapped by the list adapter. The
 * other fills allStaff, the community directory behind the add-staff autocomplete. Picking a
 * directory entry runs allocateStaff, which rejects staff already in the adapter and otherwise
 * starts AllocateStaffTask; the remove control leads through a confirmation dialog to
 * DeleteAllocationTask. Each task shows its own progress dialog, registered in shownDialogs so
 * onDestroy can dismiss any still showing, and applies its result on the UI thread.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityStaff;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.viewhelpers.CommunityStaffAdapter;
import com.zalvito.buyer.viewhelpers.ZalvitoSimpleAdapter;
import com.zalvito.buyer.views.ZalvitoAutoComplete;
import com.zalvito.buyer.views.SquareImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as both the query listener for the toolbar SearchView and the item-click listener for the
 * allocated-staff list, so those callbacks arrive in this class directly.
 */
public class CommunityMyMaidsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

	/**
	 * Public and static, so it outlives this instance and is visible to other classes; it is
	 * assigned only in the inform-gate branch of onItemClick, just before the gate screen is
	 * started.
	 */
	public static CommunityStaff selectedStaff;

	/**
	 * These views are filled by ButterKnife.bind in onCreate and are null before that call.
	 */
	@BindView(R.id.community_guests_list)
	ListView             community_staff_list;
	@BindView(R.id.add_staff_layout)
	LinearLayout         add_staff_layout;
	@BindView(R.id.search_staff_details_to_add)
	ZalvitoAutoComplete   search_staff_details_to_add;
	@BindView(R.id.list_heading)
	AppCompatTextView    list_heading;
	/**
	 * Recreated by setupStaffList on every successful allocations load; allocation and removal
	 * results go through this adapter rather than through staffList directly.
	 */
	private CommunityStaffAdapter staffAdapter;
	private int                   requestCode    = 1212;
	private boolean               resultRequired = false;

	/**
	 * Allocated staff, cleared and refilled in place by showAllocations and handed to each new
	 * adapter.
	 */
	private ArrayList<CommunityStaff> staffList = new ArrayList<>();
	/**
	 * The whole community directory from LoadStaffTask; it feeds the autocomplete and is where
	 * allocateStaff looks up the full record for a picked ID.
	 */
	private ArrayList<CommunityStaff> allStaff  = new ArrayList<>();

	/**
	 * Passed to every permission request; both outcomes leave the screen unchanged, and callStaff
	 * re-checks the permission on each call instead of relying on this callback.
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
	 * Holds every progress dialog a task has shown; entries are only added, never removed, and
	 * onDestroy dismisses those still showing so none outlives the window.
	 */
	private final ArrayList<ProgressDialog> shownDialogs = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guests_list_layout);

		// Set up ahead of the permission check and request further down in onCreate.
		ZalvitoPermissions.init(this);

		try {
			ButterKnife.bind(this);
		} catch (Exception e) {
			finish();
		}

		// Read from the launching intent; a missing extra means false.
		resultRequired = getIntent().getBooleanExtra("resultRequired", false);

		setupToolbar();

		add_staff_layout.setVisibility(View.VISIBLE);
		list_heading.setVisibility(View.VISIBLE);

		// Permission is only requested up front here; callStaff checks again at call time and
		// silently does nothing if it is still missing.
		boolean callPermissionGiven = ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE);
		if (!callPermissionGiven) {
			requestCallPermission();
		}

		// The list starts empty, so searching or picking staff before the allocations load has an
		// adapter to work on.
		setupStaffList();

		// These are two independent loads: this one fills staffList through showAllocations, the
		// next fills allStaff and the autocomplete through populateStaff, and each shows its own
		// progress dialog.
		new LoadAllocationsTask(this).execute(new String[]{Constants.Urls.GET_STAFF_ALLOCATIONS});

		new LoadStaffTask(this).execute(new String[]{Constants.Urls.GET_COMMUNITY_STAFF});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops a task's dialog from staying attached to a window that is going
		// away when the task has not finished yet.
		for (ProgressDialog dialog : shownDialogs)
			if (dialog.isShowing()) dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// A null query becomes the empty string, the same filter setupStaffList applies to a fresh
		// adapter.
		if (newText == null) {
			newText = "";
		}
		staffAdapter.getFilter().filter(newText);
		// Returning false lets the SearchView carry on with its default handling as well.
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// Nothing extra happens on submit because filtering already follows every text change.
		return false;
	}

	/**
	 * Builds a new adapter over staffList and attaches it, along with this activity as the click
	 * listener. It is called once from onCreate and again after every successful allocations load.
	 */
	private void setupStaffList() {
		staffAdapter = new CommunityStaffAdapter(this, staffList);
		staffAdapter.showInformGate();
		staffAdapter.showRemoveIcon();
		community_staff_list.setAdapter(staffAdapter);
		community_staff_list.setOnItemClickListener(this);
		staffAdapter.getFilter().filter("");
	}

	private void setupSearchAutoComplete() {
		List<Map<String, String>> completions         = new ArrayList<>();
		// The two arrays pair by position: the value under ENTRY_KEYS[i] is shown in the view
		// ENTRY_COMPONENT_IDS[i]. Keys not listed here stay in the map only for the click handler.
		final String[]            ENTRY_KEYS          = {
				"staffName",
				"badgeNumber",
				"profilePicUrl"
		};
		final int[]               ENTRY_COMPONENT_IDS = {
				R.id.auto_complete_item_title,
				R.id.auto_complete_item_detail_1,
				R.id.auto_complete_item_image
		};

		for (CommunityStaff staff : allStaff) {
			Map<String, String> entry = new HashMap<>();
			// The title is first and last name joined by one space, so a missing last name leaves
			// a trailing space.
			entry.put(ENTRY_KEYS[0], staff.getFirstName() + " " + staff.getLastName());
			entry.put(ENTRY_KEYS[1], staff.getBadgeNumber());
			entry.put("mobileNumber", staff.getMobileNumber());
			// staffID travels in the map so a picked row can be matched back to its CommunityStaff
			// in allStaff.
			entry.put("staffID", staff.getStaffID());
			entry.put(ENTRY_KEYS[2], staff.getProfilePicUrl());
			completions.add(entry);
		}

		ZalvitoSimpleAdapter adapter = new ZalvitoSimpleAdapter(getBaseContext(), completions, R.layout.custom_auto_complete_item, ENTRY_KEYS, ENTRY_COMPONENT_IDS);
		search_staff_details_to_add.setAdapter(adapter);
		search_staff_details_to_add.setTag("");
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Map<String, String> searchEntry = (Map<String, String>) parent.getAdapter().getItem(position);

				// The box is cleared so the picked name is not left typed in after the allocation
				// starts.
				search_staff_details_to_add.setText("");

				String staffID = searchEntry.get("staffID");

				allocateStaff(staffID);

			}
		};
		search_staff_details_to_add.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Decides whether a directory pick may be allocated, then hands the full record from allStaff
	 * to AllocateStaffTask.
	 */
	private void allocateStaff(String staffID) {
		// "0" is the value this method treats as "do not allocate".
		if (staffID.equals("0")) {
			Toast.makeText(getApplicationContext(), "Invalid Staff Selected", Toast.LENGTH_LONG).show();
		}

		//Check allocated details
		List<CommunityStaff> staff_list = staffAdapter.getStaffList();
		for (CommunityStaff communityStaff : staff_list) {
			if (communityStaff.getStaffID().equals(staffID)) {
				// The ID is overwritten with the "0" marker checked just below. For example,
				// picking ID 17 while a row with ID 17 is already listed shows the
				// already-allocated dialog instead of calling the server.
				staffID = "0";
				break;
			}
		}

		if (staffID.equals("0")) {
			//already allocated
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Already Allocated !!!");
			builder.setMessage("Selected Staff was already allocated");
			builder.setPositiveButton("OK",(dialog, which) -> dialog.dismiss());
			builder.create().show();

		} else {
			CommunityStaff selectedStaff = null;
			// The full record is taken from the directory, not from the autocomplete map. If the
			// ID is not found, the method ends without any message.
			for (CommunityStaff staff : allStaff) {
				if (staff.getStaffID().equals(staffID)) {
					selectedStaff = staff;
					break;
				}
			}
			if (selectedStaff != null) {
				new AllocateStaffTask(this).execute(new CommunityStaff[]{selectedStaff});
			}
		}

	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		ImageView ivToolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
		ivToolbarLogo.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			// The title colour is set through an HTML font span rather than a text-colour call.
			getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">My Maids</font>"));
			actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.community_my_maids_menu, menu);

		// The search item is added in code after the inflated menu, with a SearchView created here
		// as its action view.
		MenuItem item = menu.add("Search");
		item.setIcon(R.drawable.ic_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SearchView sv = new SearchView(this);
		sv.setOnQueryTextListener(this);

		// These ids belong to the SearchView's internal layout. Their text and close icon are
		// tinted white to match the white title set in setupToolbar.
		SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) sv.findViewById(R.id.search_src_text);

		ImageView closeButton = (ImageView) sv.findViewById(R.id.search_close_btn);
		closeButton.setColorFilter(Color.WHITE);

		autoComplete.setTextColor(Color.WHITE);

		item.setActionView(sv);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Refresh reloads only the allocations; the directory and autocomplete stay as first
			// loaded.
			case R.id.menu_item_refresh:{
				new LoadAllocationsTask(this).execute(new String[]{Constants.Urls.GET_STAFF_ALLOCATIONS});
				return true;
			}
			// The toolbar's up arrow behaves exactly like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The item comes from the list's adapter at the clicked position, so with a filter applied
		// it is the filtered row, not staffList.get(position).
		CommunityStaff staff = (CommunityStaff) parent.getItemAtPosition(position);

		// The branch is chosen by the id of the clicked view, so a row click and a click on one of
		// its controls lead to different actions.
		switch (view.getId()) {
			case R.id.staff_list_item_layout: {
				showStaffPreview(staff);
			}
			break;
			case R.id.staff_list_item_call:
				callStaff(staff);
				break;
			case R.id.staff_list_item_message:
				messageStaff(staff);
				break;
			case R.id.staff_list_item_remove:
				confirmDelete(staff);
				break;
			case R.id.staff_list_item_email: {
				// create the send intent
				Intent shareIntent =
						new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", staff.getEmailID(), null));

				// set the subject and body text for the email
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

				// start the chooser for sharing
				startActivity(Intent.createChooser(shareIntent, "Send email..."));
			}
			break;

			case R.id.staff_list_inform_gate:{
				// An empty staffLogID is treated as "no entry into the community today" and shows
				// the dialog instead of opening the gate screen.
				if(!staff.getStaffLogID().equals("")) {
					selectedStaff = staff;
					Intent intent = new Intent(this,CommunityInformGateActivity.class);
					// Both IDs go in the intent as well as being stored in the static field.
					intent.putExtra("staffLogID",staff.getStaffLogID());
					intent.putExtra("staffID",staff.getStaffID());
					startActivity(intent);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Staff entry not found");
					builder.setMessage("Staff didn't enter inside community today.");
					builder.setPositiveButton("OK",(dialog, which) -> dialog.dismiss());
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Shows a full-width dialog with the staff member's name and profile picture.
	 */
	private void showStaffPreview(CommunityStaff staff) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.show_community_staff_preview, null);
		builder.setView(dialogView);
		AppCompatTextView name = (AppCompatTextView) dialogView.findViewById(R.id.community_staff_name);
		SquareImageView staffImage = (SquareImageView) dialogView.findViewById(R.id.community_staff_image);
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// Without a window the layout cannot be adjusted, so the preview is skipped entirely.
		if (window == null) {
			return;
		}
		layoutParams.copyFrom(window.getAttributes());
		// The layout parameters are copied from the window's own before only width and height are
		// changed, so other window settings stay as they were.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		name.setText(staff.getFirstName()+" "+ staff.getLastName());

		// The same drawable covers both loading and a failed load. DiskCacheStrategy.ALL caches
		// both the downloaded image and the center-cropped result.
		RequestOptions requestOptions = RequestOptions
				.centerCropTransform()
				.placeholder(R.drawable.svg_user_profile_purple)
				.error(R.drawable.svg_user_profile_purple)
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(this)
				.load(staff.getProfilePicUrl())
				.apply(requestOptions)
				.into(staffImage);
		dialog.show();
	}

	/**
	 * Reuses the update_app_dialog layout and relabels its two buttons, so "later" becomes Cancel
	 * and "update" becomes Delete.
	 */
	private void confirmDelete(CommunityStaff staff){
		final Dialog dialog = new Dialog(CommunityMyMaidsActivity.this, R.style.Theme_Dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// requestFeature above must come before setContentView, or the framework throws.
		dialog.setContentView(R.layout.update_app_dialog);
		dialog.setCancelable(true);

		TextView dialogTitle 	= (TextView) dialog.findViewById(R.id.app_update_dialog_title);
		TextView dialogMsg 		= (TextView) dialog.findViewById(R.id.app_update_dialog_msg);

		dialogTitle.setText("Flat Allocation");
		dialogMsg.setText("Do you want to delete?");

		Button btn_later = (Button) dialog.findViewById(R.id.update_dialog_later_btn);
		Button btn_update = (Button) dialog.findViewById(R.id.update_dialog_update_btn);

		btn_later.setText("Cancel");
		btn_update.setText("Delete");

		btn_later.setOnClickListener(v -> dialog.dismiss());
		btn_update.setOnClickListener(v -> {
			// The confirmation dialog closes before the delete task opens its own progress dialog.
			dialog.dismiss();

			new DeleteAllocationTask(this).execute(new CommunityStaff[]{staff});
		});

		dialog.show();
	}

	/**
	 * Places a direct call without opening the dialer, then reports the call to the server.
	 */
	private void callStaff(CommunityStaff staff) {

		String mobileNumber = staff.getMobileNumber();
		Intent intent = new Intent(Intent.ACTION_CALL);
		if (TextUtils.isEmpty(mobileNumber)) {
			return;
		}
		// A number of exactly ten characters gets a leading 0; for example, 5551234567 is dialled
		// as 05551234567. Numbers of any other length are used unchanged.
		if (mobileNumber.length() == 10) {
			mobileNumber = "0" + mobileNumber;
		}
		intent.setData(Uri.parse("tel:" + mobileNumber));

		// Checked at each call; without the permission the method returns without dialling or
		// logging.
		boolean callPermissionAvailable = ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE);

		if (callPermissionAvailable) {
			try {
				startActivity(intent);

				// The log is built only after startActivity returns normally; if it throws, the
				// catch below skips the log as well.
				ZalvitoCallLog zalvitoCallLog = new ZalvitoCallLog();
				zalvitoCallLog.setAppName("Acme B2C");
				// Seller fields come from the community record and buyer fields from the current
				// user.
				zalvitoCallLog.setSellerName(ApplicationData.myCommunity.getShopName());
				zalvitoCallLog.setSellerEmail(ApplicationData.myCommunity.getShopEmail());
				zalvitoCallLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
				zalvitoCallLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
				zalvitoCallLog.setMobileNumber(mobileNumber);

				// This is fire-and-forget; CallLogTask has no onPostExecute, so its result is
				// never read.
				new CallLogTask().execute(zalvitoCallLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens an SMS app through ACTION_SENDTO, which needs no runtime permission, using the same
	 * ten-character prefix rule as callStaff.
	 */
	private void messageStaff(CommunityStaff staff) {

		String mobileNumber = staff.getMobileNumber();
		if (TextUtils.isEmpty(mobileNumber)) {
			return;
		}
		if (mobileNumber.length() == 10) {
			mobileNumber = "0" + mobileNumber;
		}
		Uri uri = Uri.parse("smsto:" + mobileNumber);
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
		smsIntent.putExtra("sms_body", "");
		startActivity(smsIntent);

	}

	private void requestCallPermission() {

		// When the system says a rationale should be shown, the user sees an explanation first and
		// the request is made only if they press OK; Cancel does nothing.
		if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
			String msg = "Call Permission is required to make call,you want to grant the permission?";
			DialogInterface.OnClickListener onYesClick = (dialog, which) -> ZalvitoPermissions.askForPermission(CommunityMyMaidsActivity.this, Manifest.permission.CALL_PHONE, permissionCallback);
			DialogInterface.OnClickListener onNoClick = (dialog, which) -> {

			};
			showPermissionDialog(msg, onYesClick, onNoClick);
		} else {
			ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
		}
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener onYesClick, DialogInterface.OnClickListener onNoClick) {
		// This uses the framework AlertDialog rather than the support-library one used elsewhere
		// in the class.
		android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setMessage(message)
																					   .setPositiveButton("OK", onYesClick)
																					   .setNegativeButton("Cancel", onNoClick)
																					   .create();
		alertDialog.show();
	}

	/**
	 * Posts one call record as JSON on a background thread.
	 */
	private class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {

		@Override
		protected Object doInBackground(ZalvitoCallLog... args) {
			return sendCallLog(args);// add call log
		}

		/**
		 * Returns the Integer 200 on success, the server's error text when it reports 500, and
		 * null for any other status or failure.
		 */
		protected Object sendCallLog(ZalvitoCallLog... args) {
			ZalvitoCallLog zalvitoCallLog = args[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);

			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("appName", zalvitoCallLog.getAppName());
				jsonObject.put("sellerEmail", zalvitoCallLog.getSellerEmail());
				jsonObject.put("sellerName", zalvitoCallLog.getSellerName());
				jsonObject.put("buyerEmail", zalvitoCallLog.getBuyerEmail());
				jsonObject.put("buyerName", zalvitoCallLog.getBuyerName());
				jsonObject.put("mobileNumber", zalvitoCallLog.getMobileNumber());

				String reqStr = jsonObject.toString();
				httpPost.setEntity(new StringEntity(reqStr, "UTF8"));
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse == null) {
					return null;
				}

				try {
					String removeMobileNumberResponse = EntityUtils.toString(httpResponse.getEntity());
					JSONObject serviceResponse = new JSONObject(removeMobileNumberResponse);
					// The status checked here is the "statuscode" field inside the JSON body, not
					// the HTTP status line.
					if (serviceResponse.getInt("statuscode") == 200) {
						return 200;
					} else if (serviceResponse.getInt("statuscode") == 500) {
						return serviceResponse.getString("error");
					} else {
						return null;
					}

				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every path, including early returns, so each client is used for exactly
				// one request.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}


	/**
	 * Loads the community staff directory and rebuilds the add-staff autocomplete from it.
	 */
	private class LoadStaffTask extends AsyncTask {

		private LoadStaffTask(Context context) {
		}

		/**
		 * Created when the task is constructed on the UI thread, so the dialog belongs to this
		 * activity's window.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(CommunityMyMaidsActivity.this);

		@Override
		protected void onPreExecute() {
			shownDialogs.add(progressDialog);
			progressDialog.show();
			// The custom layout is set after show because ProgressDialog builds its own content
			// when first shown, which would replace a layout set earlier.
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
			msg.setText("Loading staff, please wait...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast holds because execute was given a String[] directly, which Java passes as
			// the varargs array itself instead of wrapping it.
			return fetchStaff((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			ArrayList<CommunityStaff> result_list = (ArrayList<CommunityStaff>) result;
			populateStaff(result_list);
		}

		protected void populateStaff(ArrayList<CommunityStaff> staff_list) {
			// As with allocations, the directory is applied even when this dialog was cancelled
			// with back, unless the screen is closing; a null result keeps the previous directory
			// and search entries.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isFinishing() || isDestroyed())
				return;
			if (staff_list != null) {
				allStaff.clear();
				allStaff.addAll(staff_list);
				setupSearchAutoComplete();
			}
		}

		/**
		 * params[0] is the Url to load the community staff from.
		 */
		protected ArrayList<CommunityStaff> fetchStaff(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			try {
				JSONObject jsonObject = new JSONObject();

				// The request names the community by its shop email and sub-category and asks for
				// every staff type.
				jsonObject.put("adminID", ApplicationData.myCommunity.getShopEmail());
				jsonObject.put("communityType", ApplicationData.myCommunity.getShopSubCategory());
				jsonObject.put("staffType", "All");

				String reqStr = jsonObject.toString();
				httpPost.setEntity(new StringEntity(reqStr, "UTF8"));
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse == null) {
					return null;
				}

				try {
					String response_string = EntityUtils.toString(httpResponse.getEntity());
					JSONObject serviceResponse = new JSONObject(response_string);
					// For a 200 status, the "output" array is parsed by Gson into CommunityStaff
					// records.
					if (serviceResponse.getInt("statuscode") == 200) {
						String guest_data = serviceResponse.getJSONArray("output").toString();
						Gson gson = new GsonBuilder().create();
						CommunityStaff[] communityStaff = gson.fromJson(guest_data, CommunityStaff[].class);

						ArrayList<CommunityStaff> staff_list = new ArrayList<>(Arrays.asList(communityStaff));

						return staff_list;
					} else if (serviceResponse.getInt("statuscode") == 500) {
						// A 500 status yields an empty list, which populateStaff applies and so
						// empties the directory; other status codes and any exception yield null,
						// which keeps the previous directory.
						return new ArrayList<>();
					} else {
						return null;
					}

				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Sends one allocation of a directory staff member to the current resident and, on success,
	 * adds that member to the list.
	 */
	private class AllocateStaffTask extends AsyncTask {

		public AllocateStaffTask(Context context) {
		}

		private ProgressDialog progressDialog = new ProgressDialog(CommunityMyMaidsActivity.this);

		@Override
		protected void onPreExecute() {
			shownDialogs.add(progressDialog);
			progressDialog.show();
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
			msg.setText("Allocating staff, please wait...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// As with LoadStaffTask, execute receives a CommunityStaff[] as the varargs array, so
			// this cast holds.
			return allocate((CommunityStaff[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleAllocated((CommunityStaff) result);
		}

		/**
		 * Returns the same CommunityStaff object it was given, now carrying the server's
		 * allocation ID, or null on any failure.
		 */
		protected CommunityStaff allocate(CommunityStaff... params) {
			CommunityStaff allocation = params[0];

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.SAVE_STAFF_ALLOCATIONS);

			try {

				// The body is shaped as adminID, staffID and staffAllocations, with
				// staffAllocations mapping the member ID to an object holding userID and
				// residentID.
				JSONObject parent = new JSONObject();

				parent.put("adminID", ApplicationData.myCommunity.getShopEmail());
				parent.put("staffID", allocation.getStaffID());

				JSONObject staff_allocations = new JSONObject();

				JSONObject staff_allocation = new JSONObject();
				staff_allocation.put("userID", ApplicationData.INSTANCE.getBuyerMailId());
				staff_allocation.put("residentID", ApplicationData.INSTANCE.getCommunityMember().getMemberID());

				staff_allocations.put(ApplicationData.INSTANCE.getCommunityMember().getMemberID(), staff_allocation);

				parent.put("staffAllocations", staff_allocations);

				String reqStr = parent.toString();
				httpPost.setEntity(new StringEntity(reqStr, "UTF8"));
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse == null) {
					return null;
				}

				try {
					String response_string = EntityUtils.toString(httpResponse.getEntity());
					JSONObject serviceResponse = new JSONObject(response_string);
					if (serviceResponse.getInt("statuscode") == 200) {
						String guest_data = serviceResponse.getJSONArray("output").toString();
						Gson gson = new GsonBuilder().create();
						CommunityStaff[] communityStaff = gson.fromJson(guest_data, CommunityStaff[].class);
						// Only the first output element is read, and its allocation ID is written
						// into the record taken from allStaff; DeleteAllocationTask later sends
						// that ID. An empty output array throws, which the catch turns into null
						// and the failure toast.
						allocation.setStaffAllocationID(communityStaff[0].getStaffAllocationID());

						return allocation;
					} else {
						return null;
					}

				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		}

		/**
		 * Closes the progress dialog, then adds the staff member to the adapter on success or
		 * reports the failure.
		 */
		protected void handleAllocated(CommunityStaff staff) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (staff != null) {
				staffAdapter.addStaff(staff);
				Toast.makeText(getApplicationContext(), "Staff allocated", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Failed to allocate staff", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the current user's allocated staff and rebuilds the list from it.
	 */
	private class LoadAllocationsTask extends AsyncTask {

		private LoadAllocationsTask(Context context) {
		}

		private ProgressDialog progressDialog = new ProgressDialog(CommunityMyMaidsActivity.this);

		@Override
		protected void onPreExecute() {
			shownDialogs.add(progressDialog);
			progressDialog.show();
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
			msg.setText("Loading staff, please wait...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchAllocations((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			ArrayList<CommunityStaff> result_list = (ArrayList<CommunityStaff>) result;
			showAllocations(result_list);
		}

		protected void showAllocations(ArrayList<CommunityStaff> staff_list) {
			// Results are applied even when this task's dialog was cancelled with back, unless the
			// screen is closing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isFinishing() || isDestroyed())
				return;
			if (staff_list != null) {
				staffList.clear();
				staffList.addAll(staff_list);
				setupStaffList();
			}
		}

		protected ArrayList<CommunityStaff> fetchAllocations(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			try {
				JSONObject jsonObject = new JSONObject();

				// Allocations are requested by community (shop email) and user (buyer mail ID).
				jsonObject.put("adminID", ApplicationData.myCommunity.getShopEmail());
				jsonObject.put("userID", ApplicationData.INSTANCE.getBuyerMailId());

				String reqStr = jsonObject.toString();
				httpPost.setEntity(new StringEntity(reqStr, "UTF8"));
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse == null) {
					return null;
				}

				try {
					String response_string = EntityUtils.toString(httpResponse.getEntity());
					JSONObject serviceResponse = new JSONObject(response_string);
					// Only a 200 status produces parsed rows.
					if (serviceResponse.getInt("statuscode") == 200) {
						String guest_data = serviceResponse.getJSONArray("output").toString();
						Gson gson = new GsonBuilder().create();
						CommunityStaff[] communityStaff = gson.fromJson(guest_data, CommunityStaff[].class);
						// A new list is returned; showAllocations copies it into the list the
						// adapter from setupStaffList wraps, on the UI thread.
						return new ArrayList<>(Arrays.asList(communityStaff));
					} else if (serviceResponse.getInt("statuscode") == 500) {
						// A 500 status returns an empty list, which showAllocations applies and so
						// clears the shown list; any other status returns null and leaves the list
						// untouched.
						return new ArrayList<>();
					} else {
						return null;
					}

				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Deletes one allocation on the server and, on success, removes that staff member from the
	 * list.
	 */
	private class DeleteAllocationTask extends AsyncTask {

		public DeleteAllocationTask(Context context) {
		}

		private ProgressDialog progressDialog = new ProgressDialog(CommunityMyMaidsActivity.this);

		@Override
		protected void onPreExecute() {
			shownDialogs.add(progressDialog);
			progressDialog.show();
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
			msg.setText("Deleting staff allocations, please wait...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return deleteAllocation((CommunityStaff[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleDeleted((CommunityStaff)result);
		}

		protected CommunityStaff deleteAllocation(CommunityStaff... params) {
			CommunityStaff staff = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.DELETE_STAFF_ALLOCATIONS);

			try {
				// The body maps the user's mail ID to an object holding the staffAllocationID,
				// which must already be set on the record, either from the allocations load or
				// from AllocateStaffTask.
				JSONObject parent = new JSONObject();

				JSONObject staff_allocations = new JSONObject();

				JSONObject allocation_value = new JSONObject();
				allocation_value.put("staffAllocationID", staff.getStaffAllocationID());
				staff_allocations.put(ApplicationData.INSTANCE.getBuyerMailId(), allocation_value);

				parent.put("staffAllocations", staff_allocations);

				String reqStr = parent.toString();
				httpPost.setEntity(new StringEntity(reqStr, "UTF8"));
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse == null) {
					return null;
				}

				try {
					String response_string = EntityUtils.toString(httpResponse.getEntity());
					JSONObject serviceResponse = new JSONObject(response_string);
					if (serviceResponse.getInt("statuscode") == 200) {
						// Returning the same object lets handleDeleted pass it to the adapter for
						// removal.
						return staff;
					} else {
						return null;
					}

				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		}

		/**
		 * Closes the progress dialog, then removes the staff member through the adapter on success
		 * or reports the failure; staffList is not touched here.
		 */
		protected void handleDeleted(CommunityStaff staff) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (staff != null) {
				staffAdapter.removeStaff(staff);
				Toast.makeText(getApplicationContext(), "Staff De-allocated", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Failed to delete allocations", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
