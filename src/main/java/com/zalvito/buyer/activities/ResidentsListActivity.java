/*
 * Shows the community's members in a searchable list. On creation it either reuses the customers
 * cached in ApplicationData or fetches them with LoadResidentsTask, which posts the shop email,
 * stores the parsed customers in that cache and then calls populateList. populateList sorts a copy
 * of the cache and hands it to CustomerListAdapter. Typing in the toolbar SearchView runs the
 * adapter's CustomerFilter, which narrows the rows the adapter shows. The call-phone permission is
 * asked for through ZalvitoPermissions, which is initialised in onCreate before any check.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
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
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.datamodels.Customer;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ResidentsListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {


	@BindView(R.id.community_residents_list)
	ListView community_residents_list;

	private CustomerListAdapter adapter;
	private String searchQuery;
	private ProgressDialog shownDialog;

	/**
	 * Binding failure finishes the activity, but the code below still runs in this call.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.residents_list_layout);

		try{
			ButterKnife.bind(this);
		}catch(Exception e ){
			e.printStackTrace();
			finish();
		}
		ZalvitoPermissions.init(getApplicationContext());
		setupToolbar();
		// An empty cache triggers a network load. Otherwise the cached customers are listed right
		// away. Only this cached branch asks for the call permission.
		if (ApplicationData.INSTANCE.getCustomersMap().size() == 0 ) {
			new LoadResidentsTask(this).execute(Constants.Urls.GET_RESIDENTS_LIST_URL);
		}else {
			populateList();
			if (!ZalvitoPermissions.checkPermission(Manifest.permission.CALL_PHONE)) {
				requestCallPermission();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a loading dialog that is still up when the activity goes away, such as when it
		// is destroyed while LoadResidentsTask is running.
		if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Loads the member list off the UI thread. A progress dialog is shown during the load, and the
	 * list is filled on the UI thread when the load finishes.
	 */
	private class LoadResidentsTask extends AsyncTask<String, Void, ArrayList<Customer> >{
		private ProgressDialog progressDialog = new ProgressDialog(ResidentsListActivity.this);

		private LoadResidentsTask (Context context ) {
		}

		@Override protected void onPreExecute() {
			// Published to the activity so that onDestroy can dismiss this dialog.
			shownDialog = progressDialog;
			progressDialog.show();
			// setContentView is called after show(), so the custom layout replaces the default
			// progress view and the message text can be found by id.
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			((TextView) progressDialog.findViewById(R.id.asyn_task_msg)).setText("Loading, please wait...");
		}

		@Override protected ArrayList<Customer> doInBackground(String... params) {
			return fetchResidents(params);
		}

		@Override protected void onPostExecute(ArrayList<Customer> customers) {
				onResultsLoaded(customers);
		}

		/**
		 * A null result means the request or parsing failed, and the list is left untouched. An
		 * empty list still reaches populateList, which reports that no residents are available.
		 */
		protected void onResultsLoaded(ArrayList<Customer> customers) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (customers != null) {
				populateList();
			}
		}
		/**
		 * Posts a JSON body with the community's shopEmail and isCommunityThread set to true. The
		 * reply must carry "statuscode" 200 and an "output" array, which Gson maps to Customer
		 * objects. A non-null result is always built from the data returned by the server. Any
		 * other status, a missing response or any exception yields null.
		 */
		protected ArrayList<Customer> fetchResidents( String... uri ) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			JSONObject doctorStr = new JSONObject();

			try {
				doctorStr.put("shopEmail", ApplicationData.myCommunity.getShopEmail() );
				doctorStr.put("isCommunityThread", true );
				final String data = doctorStr.toString();

				HttpResponse response = null;
				StringEntity userJsonStringEntity = new StringEntity(data, "UTF8");
				httppost.setEntity(userJsonStringEntity);
				httppost.setHeader("Content-type", "application/json");

				response = httpclient.execute(httppost);
				if (response != null) {
					try {
						JSONObject jsonObject;
						try {
							String responseStr = EntityUtils.toString(response.getEntity());
							jsonObject = new JSONObject(responseStr);

							int statusCode = jsonObject.getInt("statuscode");
							if (statusCode == 200) {
								Gson gson = new GsonBuilder().create();
								Customer[] buyers = gson
									 .fromJson(jsonObject.getJSONArray("output").toString(), Customer[].class);
								// An empty array returns an empty list before setCustomers runs,
								// so the cache stays as it was.
								if (buyers.length == 0) {
									return new ArrayList<Customer>();
								}
								ArrayList<Customer> buyerList = new ArrayList<Customer>(Arrays.asList(buyers));
								// The cache is filled first, and the returned list is read back
								// from the cache's map rather than from the parsed array.
								ApplicationData.INSTANCE.setCustomers(buyerList);
								return new ArrayList<Customer>(ApplicationData.INSTANCE.getCustomersMap().values());
							}
						} catch (ParseException e) {
							e.printStackTrace();
							return null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every return path, including the error paths, and releases the client's
				// connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Reads from the shared cache rather than from the task's result. The list is therefore always
	 * built from whatever ApplicationData holds at this moment.
	 */
	private void populateList() {
		if (ApplicationData.INSTANCE.getCustomersMap().size() == 0) {
			Toast.makeText(getApplicationContext(),"No Residents available now",Toast.LENGTH_SHORT).show();
		}else {
			ArrayList<Customer> residents = new ArrayList<Customer>( ApplicationData.INSTANCE.getCustomersMap().values() );
			String shopSubCategory = ApplicationData.myCommunity.getShopSubCategory();
			// "Community" shops are ordered by apartment details, which groups the rows that
			// getView marks with block headers. Every other category is ordered by buyer name.
			// Both comparisons are case-sensitive String.compareTo.
			if( "Community".equalsIgnoreCase(shopSubCategory)){
				Collections.sort(residents, new Comparator() {
					@Override public int compare(Object a, Object b) {
						return compareByApartment((Customer) a, (Customer) b);
					}

					public int compareByApartment(Customer a, Customer b) {
						return a.getApartmentDetails().compareTo(b.getApartmentDetails());
					}
				});
			}
			else{
				Collections.sort(residents, new Comparator<Object>() {
					@Override public int compare(Object a, Object b) {
						return compareByName((Customer) a, (Customer) b);
					}

					public int compareByName(Customer a, Customer b) {
						return a.getBuyerName().compareTo(b.getBuyerName());
					}
				});
			}
			// A new adapter replaces any earlier one, and onQueryTextChange filters through this
			// field.
			adapter = new CustomerListAdapter(this, residents);
			community_residents_list.setAdapter(adapter);
		}
	}

	private void setupToolbar() {
		Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
		ImageView toolbar_logo = (ImageView)mToolbar.findViewById(R.id.toolbar_app_logo);
		toolbar_logo.setVisibility(View.GONE);
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// The title is styled white through inline HTML.
			getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Members</font>"));
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.empty_menu,menu);

		// The SearchView is built in code and attached as the action view of an always-visible
		// menu item. Its text and close icon are tinted white.
		MenuItem item = menu.add("Search");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SearchView sv = new SearchView(this);
		sv.setOnQueryTextListener(this);
		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) sv
			 .findViewById(R.id.search_src_text);

		ImageView closeButton = (ImageView) sv.findViewById(R.id.search_close_btn);
		closeButton.setColorFilter(Color.WHITE);
		searchAutoComplete.setTextColor(Color.WHITE);
		item.setActionView(sv);

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Returning true consumes the submit. Filtering already happens as the text changes.
	 */
	@Override public boolean onQueryTextSubmit(String query) {
		return true;
	}

	@Override public boolean onQueryTextChange(String newText) {
		// Cleared text becomes null, and the filter treats null as "show everyone". Before the
		// list exists, the adapter is null and the query is not applied.
		searchQuery = TextUtils.isEmpty(newText) ? null : newText;
		if (adapter != null) {
			adapter.getFilter().filter(searchQuery);
		}
		return true;
	}

	/**
	 * Keeps two private copies of the customers. allCustomers is the full sorted set the filter
	 * searches, and displayedCustomers is the current subset that getCount and getView use. The
	 * list passed to the ArrayAdapter superclass is rewritten separately in publishResults.
	 */
	private class CustomerListAdapter extends ArrayAdapter {

		private Activity activity;
		private LayoutInflater inflater;
		private ArrayList<Customer> displayedCustomers = new ArrayList<Customer>();
		private ArrayList<Customer> allCustomers = new ArrayList<Customer>();
		private ChatThread chatThread = null;
		private CustomerFilter filter;
		/**
		 * The category is read once, when the adapter is created, and decides the header and
		 * indicator logic in getView.
		 */
		private String shopSubCategory = ApplicationData.myCommunity.getShopSubCategory();

		private CustomerListAdapter(Activity a, ArrayList<Customer> buyers) {
			super(a, R.layout.residents_list_item, buyers);
			activity = a;
			displayedCustomers.addAll(buyers);
			allCustomers.addAll(buyers);
			getFilter();
		}

		@Override
		public int getCount() {
			return displayedCustomers.size();
		}

		@Override
		public Object getItem(int i) {
			return getCustomer(i);
		}

		@Override
		public long getItemId(int i) {
			// A row's id is simply its position in the displayed list.
			return i;
		}

		public Customer getCustomer(int index) {
			return displayedCustomers.get(index);
		}

		/**
		 * Rows are recycled through a ViewHolder stored in the view's tag. Every visibility and
		 * text a row can change is therefore set again on each call, so nothing shows through from
		 * the row that used this view before.
		 */
		@Override public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				if (inflater == null)
					inflater = (LayoutInflater)activity
						 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.residents_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.nameText = (MarqueeTextView) view.findViewById(R.id.resident_name);
				viewHolder.apartmentText = (MarqueeTextView) view.findViewById(R.id.resident_apt_number);
				viewHolder.profilePic =(AppCompatImageView)view.findViewById(R.id.customer_list_item_profile_pic);
				viewHolder.businessProfileButton = (AppCompatImageView)view.findViewById(R.id.resident_business_profile);
				viewHolder.emailButton = (AppCompatImageView)view.findViewById(R.id.resident_send_email);
				viewHolder.ownerIndicator = (TextView)view.findViewById(R.id.resident_owner_indicator);
				viewHolder.header = (CardView)view.findViewById(R.id.resident_list_item_header);
				viewHolder.headerText = (TextView)view.findViewById(R.id.resident_list_item_header_txt);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)view.getTag();
			}


			final Customer customer = displayedCustomers.get(position);
			String prevBlock = null;
			if( position > 0 ) {
				prevBlock = displayedCustomers.get(position - 1).getBlockName();
				prevBlock = displayedCustomers.get(position - 1).getBlockName();
			}
			// Hidden first so that a recycled view does not keep the header from its previous row.
			viewHolder.header.setVisibility(View.GONE);
			String blockName = null;
			blockName = customer.getBlockName();
			// In communities, show a block header whenever the block changes from the previous row
			if( (prevBlock == null || !prevBlock.equals(blockName ))
					  && shopSubCategory.equals("Community")) {
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.headerText.setText("Block : " + blockName );
			}

			viewHolder.nameText.setText(customer.getBuyerName());
			viewHolder.apartmentText.setText(customer.getApartmentDetails());
			// Association and College rows show the membership number. Community rows show an
			// owner and residence label. All other categories repeat the apartment details in this
			// field.
			if(shopSubCategory.equals("Association")){
				viewHolder.ownerIndicator.setText(customer.getMembershipNumber());
			}else if(shopSubCategory.equals("College")){
				viewHolder.ownerIndicator.setText(customer.getMembershipNumber());
			}else if(shopSubCategory.equals("Community")){
				if(customer.isOwner() &&  customer.isResident() ) {
					viewHolder.ownerIndicator.setText("Owner" + ", " + "Resident");
				}else if( customer.isOwner() ) {
					viewHolder.ownerIndicator.setText("Owner" + ", " + "Non-Resident");
				}else{
					viewHolder.ownerIndicator.setText("Tenant");
				}
				viewHolder.apartmentText.setText(customer.getApartmentDetails() );
			} else{
				viewHolder.ownerIndicator.setText(customer.getApartmentDetails());
			}
			// The profile picture is loaded center-cropped into a circle. The purple user drawable
			// is used both while loading and when the load fails.
			Glide.with(activity).load(customer.getProfilePicUrl())
				 .apply( RequestOptions.centerCropTransform().placeholder(R.drawable.svg_user_profile_purple)
					 .error(R.drawable.svg_user_profile_purple).circleCrop()
					 .diskCacheStrategy(DiskCacheStrategy.ALL))
				 .into(viewHolder.profilePic);
			viewHolder.emailButton.setOnClickListener( new View.OnClickListener(){
				@Override public void onClick( View v ) {
					// Opens a mail chooser addressed to the customer through a mailto URI, with an
					// empty subject and body.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						 "mailto",customer.getBuyerEmail(), null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				}
			} );

			// The business profile button appears only when the customer has at least one business
			// profile. It opens ShowBusinessProfileActivity with the customer's email passed as
			// "userID".
			if( customer.getBusinessProfiles() > 0 ) {
				viewHolder.businessProfileButton.setVisibility(View.VISIBLE);
				viewHolder.businessProfileButton.setOnClickListener( new View.OnClickListener(){
					@Override public void onClick( View v ) {
						Intent involvedUserIntent = new Intent(ResidentsListActivity.this, ShowBusinessProfileActivity.class);
						involvedUserIntent.putExtra("userID",customer.getBuyerEmail());
						startActivity(involvedUserIntent);
					}
				} );
			}else{
				viewHolder.businessProfileButton.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public Filter getFilter() {
			// Created lazily and reused, so repeated searches share one filter instance.
			if (filter == null)
				filter = new CustomerFilter();
			return (Filter)filter;
		}

		/**
		 * Keeps a row's child views so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			MarqueeTextView nameText;
			MarqueeTextView apartmentText;
			AppCompatImageView emailButton;
			AppCompatImageView profilePic;
			AppCompatImageView businessProfileButton;
			TextView ownerIndicator;
			CardView header;
			TextView headerText;

			ViewHolder() {
			}
		}

		private class CustomerFilter extends Filter {

			/**
			 * Runs on the Filter's worker thread. A query is lowercased, and a customer matches
			 * when its lowercased name or apartment details contain it. Each customer is added at
			 * most once, because the name check comes first. For example, "b2" matches a customer
			 * named "Ravi" whose apartment is "B2-101".
			 */
			@Override protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint == null || constraint.toString().length() <= 0) {
					synchronized (this) {
						// An empty query returns the allCustomers list itself rather than a copy.
						filterResults.values = allCustomers;
						filterResults.count = allCustomers.size();
					}
				} else {
					constraint = constraint.toString().toLowerCase();
					ArrayList<Customer> foundCustomers = new ArrayList<Customer>();
					int size = allCustomers.size();
					for (int i = 0; i < size; i++) {
						Customer customer = allCustomers.get(i);
						if (customer.getBuyerName().toLowerCase().contains(constraint.toString())) {
							foundCustomers.add(customer);
						}else if (customer.getApartmentDetails().toLowerCase().contains(constraint.toString())) {
							foundCustomers.add(customer);
						}
					}
					filterResults.count = foundCustomers.size();
					filterResults.values = foundCustomers;
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				displayedCustomers = (ArrayList<Customer>)filterResults.values;
				CustomerListAdapter.this.notifyDataSetChanged();
				CustomerListAdapter.this.clear();
				int i = 0;
				int size = displayedCustomers.size();
				for (; i < size; i++) {
					CustomerListAdapter.this.add(displayedCustomers.get(i));
				}
				CustomerListAdapter.this.notifyDataSetInvalidated();
			}
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar's home arrow is handled here, and it acts as the back button.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}

	final PermissionCallback permissionCallback = new PermissionCallback() {
		@Override public void permissionGranted() {

		}

		@Override public void permissionRefused() {

		}
	};

	/**
	 * When the platform says a rationale should be shown, an explanation dialog comes first and
	 * the request goes out only if the user taps OK. Cancel does nothing. Otherwise the permission
	 * is requested directly.
	 */
	private void requestCallPermission() {
		final boolean should_show_rationale = ZalvitoPermissions.shouldShowRequestPermissionRationale(this,
			 Manifest.permission.CALL_PHONE);
		if (should_show_rationale) {

			showPermissionDialog("Call Permission is required to make call," + "you want to grant the permission?",
				 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 ZalvitoPermissions
								.askForPermission(ResidentsListActivity.this, Manifest.permission.CALL_PHONE,
									 permissionCallback);
					 }
				 }, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					 }
				 });

		} else {
			ZalvitoPermissions.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback);
		}
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener,
		 DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message)
			 .setPositiveButton("OK", okListener)
			 .setNegativeButton("Cancel", cancelListener).create()
			 .show();
	}

}
