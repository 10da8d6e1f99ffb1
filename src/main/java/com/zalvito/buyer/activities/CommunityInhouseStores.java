/*
 * Shows the stores of the buyer's community in a list and lets the buyer order from, call, chat
 * with or pay each one. onCreate sets up permissions, login state and the toolbar, then loadStores
 * fetches the stores with a Retrofit call keyed by the community's shop email. On success it fills
 * the shared sellers list, and populateList hands a copy of that list to StoreListAdapter. Each
 * row's listeners route back into callShop, openChat, proceedToPlaceOrder or the payment screen.
 * Calling needs CALL_PHONE, which is requested on creation and again on a call tap if missing, and
 * each placed call is posted to the server by CallLogTask on a background thread.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.models.ZalvitoCallLog;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.NextWorkUtils;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description Activity to show the list of in-house stores of the buyer's community.
 */
public class CommunityInhouseStores extends AppCompatActivity {
	private Context context;
	private ListView listView;
	private StoreListAdapter adapter;
	private SharedPreferences prefs;
	private LoginController loginController;
	/**
	 * Filled only by a successful load response and cleared in onCreate. The adapter keeps its own
	 * copy, so later changes here show only when populateList builds a new adapter.
	 */
	private ArrayList<SellerDetails> sellers = new ArrayList<>();
	/**
	 * Passed to every askForPermission call in requestCallPermission. Both outcomes do nothing, so
	 * a grant takes effect on the next call tap, because callShop re-checks the permission each
	 * time.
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
	 * Holds the loading dialog so onDestroy can dismiss it if the activity ends while the request
	 * is still pending. The closed-shop dialog is not tracked here.
	 */
	private ProgressDialog shownDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shops_list_layout);
		// Must run before any checkPermission call, including the one at the end of onCreate.
		ZalvitoPermissions.init(getApplicationContext());
		loginController = new LoginController(getApplicationContext());
		context = getApplicationContext(); // getting the application context
		listView = findViewById(R.id.ms_sellers_list);
		prefs = getApplicationContext().getSharedPreferences(
				Constants.PREF_NAME, MODE_PRIVATE); // getting the shared preferences
		context = getApplicationContext(); // getting the application context

		// Cleared before loadStores so response items are appended to an empty list. listView is
		// already assigned because populateList runs later from the response callback.
		sellers.clear();
		setupToolbar();
		loadStores(); // loading the in-house stores of the community.
		/**
		 * Requesting the permission for call.
		 */
		if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE
		)) {
			// Asked up front so that a later tap on a row's call button can dial straight away.
			requestCallPermission();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog if it is still showing when the activity is destroyed. The
		// response callbacks also check isShowing before dismissing, so it does not matter which
		// of the two runs first.
		if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Method to load the inhouse stores of the community to which the buyer belongs.
	 */
	private void loadStores() {
		// show() comes before setContentView because ProgressDialog installs its own layout when
		// first shown. Setting the content afterwards replaces that layout with the custom message
		// view.
		ProgressDialog dialog = new ProgressDialog(this);
		shownDialog = dialog;
		dialog.show();
		dialog.setContentView(R.layout.async_task_dialog_view);
		TextView progressTextView = dialog.findViewById(R.id.asyn_task_msg);
		progressTextView.setText("Loading stores, please wait...");
		ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
		final HashMap<String, RequestBody> hashMap = new HashMap<>();
		// ApplicationData.myCommunity must be set before this activity starts. The request carries
		// only the community's shop email as a multipart string part.
		hashMap.put("communityEmail", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
		Call<ApiResponse> call = apiInterface.loadCommunityInHouseStores(hashMap);
		// enqueue runs the request off the main thread, and on Android Retrofit delivers these
		// callbacks on the main thread, so the toasts and list updates can touch views directly.
		call.enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				if (dialog.isShowing())
					dialog.dismiss();
				ApiResponse serverResponse = response.body();
				// The body is null for non-2xx HTTP replies. A missing body and a statuscode other
				// than 200 both fall through to the same failure toast; for example, HTTP 200
				// carrying statuscode 500 shows the toast and leaves the list unset.
				if (serverResponse != null && serverResponse.getStatuscode() == 200) {
					sellers.addAll(new ArrayList<>(Arrays.asList(serverResponse.getInHouseStores())));
					populateList();
				} else {
					Toast.makeText(CommunityInhouseStores.this, "Failed to load In House Stores", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				// Network errors and unparseable responses land here. No adapter is set in this
				// case, so the list stays empty.
				if (dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(CommunityInhouseStores.this, "Failed to load In House Stores", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from proceedToPlaceOrder, which uses request code 14, are acted on. Other
		// request codes, such as the login request 999, pass through with no action.
		if (requestCode == 14) { // requestCode = 14 Place order activity
			if (resultCode == Activity.RESULT_OK) {
				// Passes the success on to whoever started this activity, then opens the orders
				// list with isCommunity set to false, the same extra the menu entry uses.
				setResult(Activity.RESULT_OK);
				Intent intent = new Intent(CommunityInhouseStores.this, OrdersListActivity.class);
				intent.putExtra("isCommunity", false);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inhouse_stores_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for unhandled items lets the framework keep looking for a handler.
		switch (item.getItemId()) {
			case R.id.menu_item_orders_list:
				Intent intent = new Intent(CommunityInhouseStores.this, OrdersListActivity.class);
				intent.putExtra("isCommunity", false);
				startActivity(intent);
				return true;
			// The toolbar's up arrow, enabled in setupToolbar, behaves like back.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return false;
	}

	/***
	 * Method to call particular seller mobile number
	 * */
	private void callShop(SellerDetails seller) {
		// A null seller does nothing.
		if (seller != null) {
			Intent intent = new Intent("android.intent.action.CALL");
			String shopDeliveryNumber = seller.getShopDeliveryNumber();
			// A 10-digit number gets a leading zero before dialing, so "1234567890" becomes
			// "tel:01234567890"; other lengths go through unchanged. The call log below records
			// the number as stored, without the added zero.
			if (shopDeliveryNumber.length() == 10)
				shopDeliveryNumber = "0" + shopDeliveryNumber;
			intent.setData(Uri.parse("tel:" + shopDeliveryNumber));
			// Closed shops get the dialog instead of a call, even when the permission is granted.
			if (seller.isShopOpened()) {
				// Re-checked on every tap because the permission may have been refused or revoked
				// since onCreate.
				if (ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)
				) {
					// ACTION_CALL dials immediately without a confirmation screen, which is why
					// CALL_PHONE is needed.
					startActivity(intent);
					ZalvitoCallLog callLog = new ZalvitoCallLog();
					callLog.setAppName("Storefront B2C");
					callLog.setSellerName(seller.getShopName());
					callLog.setSellerEmail(seller.getShopEmail());
					callLog.setBuyerName(ApplicationData.INSTANCE.getBuyerName());
					callLog.setBuyerEmail(ApplicationData.INSTANCE.getBuyerMailId());
					callLog.setMobileNumber(seller.getShopDeliveryNumber());
					// The log is posted only after the call starts, on a background thread so the
					// network post does not block the UI. A new task instance is made per call
					// because an AsyncTask can be executed only once.
					new CallLogTask().execute(callLog);
				} else {
					requestCallPermission();
				}
			} else {
				showClosedShopDialog();
			}
		}
	}

	private void showClosedShopDialog() {
		// A ProgressDialog is used as a plain container: it is shown first, then given the
		// closed-shop layout, and its OK button dismisses it.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.show();
		dialog.setContentView(R.layout.shop_closed_dialog_view);
		Button btn = dialog.findViewById(R.id.shop_closed_ok_btn);
		TextView text = dialog.findViewById(R.id.shop_closed_text);
		text.setText("Please Call During Working Hours.");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Method to call the PlaceOrderActivity, when any of the shop will be selected.
	 */
	protected void proceedToPlaceOrder(SellerDetails selectedSeller) {
		// The selected seller reaches PlaceOrderActivity through the static
		// ApplicationData.current_seller field rather than an Intent extra. The static
		// isRepeatingOrder flag is set to false before every launch.
		ApplicationData.current_seller = selectedSeller;
		OrdersListActivity.isRepeatingOrder = false;
		Intent placeOrder = new Intent(getApplicationContext(), PlaceOrderActivity.class);
		// Request code 14 ties the result back to onActivityResult.
		startActivityForResult(placeOrder, 14);
	}

	private void populateList() {
		// An empty result still gets an adapter, so the list shows no rows alongside the toast.
		if (sellers.size() == 0) {
			Toast.makeText(context,
					"Sellers are not available in this range", Toast.LENGTH_LONG)
					.show();
		}
		// A new adapter is built on every call and snapshots the current sellers.
		adapter = new StoreListAdapter(this, sellers);
		listView.setAdapter(adapter);
	}

	/**
	 * Backs the list with its own copy of the sellers and wires each row's buttons to the
	 * enclosing activity's methods.
	 */
	private class StoreListAdapter extends BaseAdapter {
		/**
		 * Filled in the constructor and separate from the activity field of the same name.
		 */
		private ArrayList<SellerDetails> sellers = new ArrayList<>();
		private Activity activity;
		private LayoutInflater inflater;

		private StoreListAdapter(Activity a, Collection<SellerDetails> objects) {
			activity = a;
			sellers.addAll(objects);
		}

		@Override
		public int getCount() {
			return sellers.size();
		}

		@Override
		public Object getItem(int position) {
			return sellers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// A new row is inflated only when the ListView has none to recycle. Its child views
			// are looked up once and cached in a ViewHolder stored as the view's tag.
			if (view == null) {
				if (inflater == null)
					inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater == null)
					inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflating with a null parent drops the root layout params from the item XML,
				// which is what the InflateParams lint suppression above covers.
				view = inflater.inflate(R.layout.my_shops_list_item, null);

				holder = new ViewHolder();
				holder.shopName = view.findViewById(R.id.ms_shop_name);
				holder.shopDesc = view.findViewById(R.id.ms_shop_desc);
				holder.minOrderValue = view.findViewById(R.id.ms_shop_min_order_value);
				holder.prefCheck = view.findViewById(R.id.ms_shop_pref_check);
				holder.openClosedBadge = view.findViewById(R.id.ms_shop_open_closed);
				holder.promoDesc = view.findViewById(R.id.ms_shop_promo_desc);
				holder.deliveryCost = view.findViewById(R.id.ms_shop_delivery_cost);
				holder.callButton = view.findViewById(R.id.ms_call_shop_del);

				holder.rating = view.findViewById(R.id.ms_shop_rating);
				holder.payButton = view.findViewById(R.id.ms_pay_to_seller);
				holder.profilePic = view.findViewById(R.id.shop_profile_pic_image);

				holder.chatButton = view.findViewById(R.id.ms_shop_chat);
				view.setTag(holder);
			} else {
				// A recycled row still carries the previous seller's text, visibility and
				// listeners. Every field and listener below is therefore reset for the new
				// position.
				holder = (ViewHolder) view.getTag();
			}
			final SellerDetails seller = sellers.get(position);
			holder.shopName.setText(seller.getShopName());
			holder.shopDesc.setText(seller.getShopDesc());
			holder.prefCheck.setVisibility(View.INVISIBLE);
			holder.promoDesc.setText(seller.getShopPromoDesc());
			holder.minOrderValue.setText("Minimum Order : \u20B9 "
					+ seller.getShopMinOrderValue());
			holder.deliveryCost
					.setText(Html.fromHtml("Delivery : <b> "
							+ seller.getDeliveryCost() + "</b>"));
			holder.minOrderValue.setVisibility(View.VISIBLE);
			holder.deliveryCost.setVisibility(View.VISIBLE);
			// Both branches set the text and the background, so a recycled row never keeps the
			// other state.
			if (seller.isShopOpened()) {
				holder.openClosedBadge.setText("Open");
				holder.openClosedBadge.setBackgroundResource(R.drawable.badge_green);
			} else {
				holder.openClosedBadge.setText("Closed");
				holder.openClosedBadge.setBackgroundResource(R.drawable.badge_red);
			}
			// The "#.0" pattern always prints one decimal and drops a leading zero: 4 gives "4.0"
			// and 0.5 gives ".5".
			DecimalFormat df = new DecimalFormat("#.0");
			holder.rating.setVisibility(View.INVISIBLE);
			holder.rating.setText(df.format(Float.valueOf(seller.getRating())));
			// Listeners are reassigned on every bind so a recycled row acts on the seller at its
			// current position, which is held in the final seller captured above.
			holder.callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A user who is not logged in goes to the credentials screen with request code
					// 999 instead of calling, and the tap is not replayed afterwards.
					if (loginController.isUserLoggedIn())
						callShop(seller);
					else {
						Intent checkForCredentials = new Intent(CommunityInhouseStores.this, CheckForUserActivity.class);
						checkForCredentials.putExtra("loginRequired", true);
						checkForCredentials.putExtra("origin", "Shopping");
						CommunityInhouseStores.this.startActivityForResult(checkForCredentials, 999);
					}
				}
			});

			holder.chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openChat(seller);
				}
			});

			// Tapping anywhere else on the row opens the order screen for this seller.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					proceedToPlaceOrder(seller);
				}
			});

			// Visibility is set both ways because the row may be recycled from a seller with the
			// other setting.
			if (!seller.isDigitalPaymentEnabled()) {
				holder.payButton.setVisibility(View.GONE);
			} else {
				holder.payButton.setVisibility(View.VISIBLE);
			}

			holder.payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the payment screen with fixed order fields ("NA" and "0") and the
					// seller's gateway client keys. getPgKeys() must be non-null here; the button
					// is visible only when digital payment is enabled.
					Intent intent =
							new Intent(getApplicationContext(),
									PaymentRequestActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(Constants.SellerKeys.SELLER_EMAIL,
							seller.getShopEmail());
					bundle.putString("origin", "Shop");
					bundle.putString("orderId", "NA");
					bundle.putString("amountToCollect", "0");
					bundle.putString("orderAmount", "NA");
					bundle.putString("sellerName", seller.getPrimaryContactName());
					bundle.putString("shopName", seller.getShopName());
					bundle.putString("CLIENT_ID", seller.getPgKeys().getClientId());
					bundle.putString("CLIENT_SECRET", seller.getPgKeys().getClientSecret());
					intent.putExtra("paymentData", bundle);
					startActivity(intent);
				}
			});

			// getProfilePicUrl() must be non-null. An empty URL hides the image. Otherwise Glide
			// loads the picture at 96×96 without transformation and caches both the source and
			// decoded data on disk, tied to the application rather than the activity lifecycle.
			if (seller.getProfilePicUrl().isEmpty()) {
				holder.profilePic.setVisibility(View.GONE);
			} else {
				holder.profilePic.setVisibility(View.VISIBLE);
				Glide.with(getApplicationContext())
						.load(seller.getProfilePicUrl())
						.apply(new RequestOptions()
								.override(96, 96)
								.dontTransform()
								.diskCacheStrategy(DiskCacheStrategy.ALL))
						.into(holder.profilePic);
			}

			return view;
		}

		/**
		 * Cached child views of one row, stored in the row's tag so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			MarqueeTextView shopName, shopDesc, minOrderValue,
					promoDesc, deliveryCost;
			TextView rating;
			CheckBox prefCheck;
			TextView openClosedBadge;
			AppCompatImageButton callButton;
			ImageView payButton;
			ImageView profilePic;
			AppCompatImageView chatButton;
		}
	}

	/**
	 * Opens the chat screen with thread id "0" and the shop's name and email, with "Shopping" as
	 * the origin.
	 */
	private void openChat(SellerDetails seller) {
		Intent chat = new Intent(getApplicationContext(),
				ChatWindowActivity.class);
		Bundle data = new Bundle();
		data.putString("threadID", "0");
		data.putString("threadName", seller.getShopName());
		data.putString("origin", "Shopping");
		data.putString("ShopEmail", seller.getShopEmail());
		data.putString("ShopName", seller.getShopName());
		chat.putExtras(data);
		startActivity(chat);
	}

	/**
	 * When the wrapper reports that a rationale should be shown, a confirm dialog asks first: OK
	 * requests the permission and Cancel does nothing. Otherwise the permission is requested
	 * directly.
	 */
	private void requestCallPermission() {
		if (ZalvitoPermissions.shouldShowRequestPermissionRationale(CommunityInhouseStores.this,
				Manifest.permission.CALL_PHONE)) {
			showConfirmDialog("Call Permission is required to make call,you want to grant the permission?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ZalvitoPermissions.askForPermission(CommunityInhouseStores.this,
									Manifest.permission.CALL_PHONE, permissionCallback);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
		} else {
			ZalvitoPermissions.askForPermission(CommunityInhouseStores.this,
					Manifest.permission.CALL_PHONE, permissionCallback);
		}
	}

	/**
	 * Builds and immediately shows a two-button dialog. Each listener runs on its own button, and
	 * the dialog closes after either tap.
	 */
	private void showConfirmDialog(String s,
	                               DialogInterface.OnClickListener onOkayClickListener,
	                               DialogInterface.OnClickListener onCancelClickListener) {
		new AlertDialog.Builder(this)
				.setMessage(s)
				.setPositiveButton("OK", onOkayClickListener)
				.setNegativeButton("Cancel", onCancelClickListener)
				.create()
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * If user disabled the Internet, redirecting the user to no internet View
		 */
		RelativeLayout relativeLayout = findViewById(R.id.no_internet_layout);
		// Checked on every return to the foreground, so the overlay follows the current connection
		// state. This check does not reload the stores.
		if (!NextWorkUtils.INSTANCE.isNetworkAvailable(this)) {
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			relativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Method to setup the toolbar of the application.
	 */

	private void setupToolbar() {
		// The layout must contain a toolbar with a toolbar_app_logo view, because both are
		// dereferenced without null checks.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		ImageView appLogo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
		appLogo.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			// The title is set through HTML to color it white. The custom back arrow replaces the
			// default up indicator.
			getSupportActionBar()
					.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">In-House Stores</font>"));
			actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
		}
	}

	/**
	 * Method to add call log
	 */
	private class CallLogTask extends AsyncTask<ZalvitoCallLog, Void, Object> {

		/**
		 * Runs off the main thread and delegates to postCallLog, which reads only the first log
		 * passed in.
		 */
		@Override
		protected Object doInBackground(ZalvitoCallLog... params) {
			return postCallLog(params);
		}

		protected Object postCallLog(ZalvitoCallLog... params) {
			ZalvitoCallLog zalvitoCallLog = params[0];
			// A new client is created for each post and shut down in the finally block, so its
			// connections close whether the post succeeds or throws.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constants.Urls.ADD_NEW_CALL_LOG);
			JSONObject job = new JSONObject();
			try {
				job.put("appName", zalvitoCallLog.getAppName());
				job.put("sellerEmail", zalvitoCallLog.getSellerEmail());
				job.put("sellerName", zalvitoCallLog.getSellerName());
				job.put("buyerEmail", zalvitoCallLog.getBuyerEmail());
				job.put("buyerName", zalvitoCallLog.getBuyerName());
				job.put("mobileNumber", zalvitoCallLog.getMobileNumber());

				String jobData = job.toString();
				// The log is sent as a UTF-8 JSON body with a JSON content type.
				StringEntity entity = new StringEntity(jobData, "UTF8");
				httppost.setEntity(entity);
				httppost.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);
				if (response != null) {
					try {
						HttpEntity resposneEntity = response.getEntity();
						String jsonString = EntityUtils.toString(resposneEntity);

						JSONObject jobj = new JSONObject(jsonString);
						// Returns the Integer 200 on success and the server's error string when
						// the statuscode is 500. Any other status, a null response or any
						// exception (printed, not rethrown) ends in null.
						if (jobj.getInt("statuscode") == 200)
							return 200;
						else if (jobj.getInt("statuscode") == 500)
							return jobj.getString("error");
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including early returns and exceptions.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
}
