/*
 * Loads one seller's items from a server in a background task and lets the buyer build an order in
 * three steps (items list, message, pictures) before opening the order summary. onCreate picks the
 * seller, resets the cart only on a fresh start, finds any restored step fragments and starts
 * LoadItemsTask. When the items arrive, onItemsLoaded fills the public static tables and the
 * category spinner, then shows the items list. A single container holds one step at a time:
 * showStep detaches the current fragment and attaches or adds the next. onResume opens whichever
 * step the static fields ask for on return.
 */
package com.zalvito.buyer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andremion.counterfab.CounterFab;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.fragments.ImagesFragment;
import com.zalvito.buyer.fragments.ItemsListContainerFragment;
import com.zalvito.buyer.fragments.MessageFragment;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;
import com.zalvito.buyer.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Order placing screen for one seller. Hosts the items list, message and images steps, which
 * read and write the static state below, and leads on to the order summary. The seller comes from
 * ApplicationData.current_seller, or from OrdersListActivity.selectedOrder for a repeat order. The
 * cart lives in CurrentContext. RESULT_OK goes back to the caller once the order is placed.
 */
public class PlaceOrderActivity extends AppCompatActivity {

    /** The step on screen: "ItemsList", "AddMessage", "AddImage", or "ItemDetails" while an item is open. */
    public static String currentFragment = "";
    /** The step ItemsDetailsActivity asks for: "", "ItemsList", "AddMessage", "AddImage" or "ViewCart". */
    public static String actionFromDetails = "";
    /**
     * Read and cleared in onResume; when true, actionFromDetails decides which step to open.
     */
    public static boolean isFromDetails = false;
    /**
     * Static, so it survives recreation: onCreate only reassigns it on a fresh start, and a
     * restored screen keeps the previous value.
     */
    public static SellerDetails currentSeller;
    /**
     * Reset to "All Items" in every onCreate; the spinner listener ignores a selection equal to
     * it.
     */
    public static String selectedCategory = "All Items";
    /**
     * Items in load order, with later items of an already seen name dropped; cleared in onCreate
     * and filled in onItemsLoaded.
     */
    public static ArrayList<SellerItem> sellerItemsTempList = new ArrayList<>();
    /** The seller's items by SellerItem.getSubCategory(). */
    public static HashMap<String, ArrayList<SellerItem>> itemsByCategoryMap = new HashMap<>();

    /**
     * Lets onActivityResult tell the summary's result apart from the steps' own requests.
     */
    private static final int ORDER_SUMMARY_REQ_CODE = 21;

    /**
     * Given the category name when the spinner changes, and again after loading when a step was
     * restored.
     */
    private IResultAsyncCallback categoryChangedListener;

    private ItemsListContainerFragment itemsListContainerFragment;
    private MessageFragment messageFragment;
    private ImagesFragment imagesFragment;
    /**
     * The step attached in the container, or null before the first showStep or restoration;
     * showNextStep and onBackPressed branch on it.
     */
    private Fragment shownFragment;

    private RelativeLayout place_order_parent_layout;
    private Spinner place_order_category_spinner;
    private CounterFab place_order_fab_items_list, place_order_fab_add_message, place_order_fab_attach_picture;
    private Button place_order_next;
    /**
     * Spinner entries: "All Items", then the sorted sub categories; empty until the items load.
     */
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Kept so onDestroy can dismiss the loading dialog if the screen goes away mid-load.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_order_layout);

        // A repeat order carries its seller in the order; OrdersListActivity clears current_seller.
        if (savedInstanceState == null) {
            // Both the flag and the order must be set; otherwise the seller chosen in
            // ApplicationData is used.
            if (OrdersListActivity.isRepeatingOrder && OrdersListActivity.selectedOrder != null) {
                currentSeller = OrdersListActivity.selectedOrder.getSellerDetails();
            } else {
                currentSeller = ApplicationData.current_seller;
            }
        }
        // After a process restart the static seller is null even for a restored screen, so this
        // check also covers that case.
        if (currentSeller == null) {
            Toast.makeText(this, "Not able to get the Shop Details,Try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Published next to the cart in CurrentContext.
        CurrentContext.currentSeller = currentSeller;

        // A new cart: no items, no message, and the "ADD NEW" tile of the pictures step.
        if (savedInstanceState == null) {
            CurrentContext.selectedItems.clear();
            CurrentContext.manual_desc = "";
            CurrentContext.imagePaths.clear();
            // The placeholder must stay first: the picture counter subtracts 1 for it and
            // isOrderEmpty expects size 1.
            CurrentContext.imagePaths.add("ADD NEW");
            currentFragment = "";
            actionFromDetails = "";
            isFromDetails = false;
        }
        // These run on restore too, because LoadItemsTask reloads the items; without clearing, the
        // grouped lists would hold each item twice.
        selectedCategory = "All Items";
        sellerItemsTempList.clear();
        itemsByCategoryMap.clear();

        place_order_parent_layout = (RelativeLayout) findViewById(R.id.place_order_parent_layout);
        place_order_category_spinner = (Spinner) findViewById(R.id.place_order_category_spinner);
        place_order_fab_items_list = (CounterFab) findViewById(R.id.place_order_fab_items_list);
        place_order_fab_add_message = (CounterFab) findViewById(R.id.place_order_fab_add_message);
        place_order_fab_attach_picture = (CounterFab) findViewById(R.id.place_order_fab_attach_picture);
        place_order_next = (Button) findViewById(R.id.place_order_next);

        setupToolbar();

        // The FragmentManager re-adds saved fragments itself; here only the references are
        // recovered by the tags showStep used.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            itemsListContainerFragment = (ItemsListContainerFragment) fragmentManager.findFragmentByTag("ItemsList");
            messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("AddMessage");
            imagesFragment = (ImagesFragment) fragmentManager.findFragmentByTag("AddImage");
            // The step still attached is the one on screen; if several are, the last in this order
            // wins.
            for (Fragment fragment : new Fragment[]{itemsListContainerFragment, messageFragment, imagesFragment}) {
                if (fragment != null && !fragment.isDetached()) {
                    shownFragment = fragment;
                }
            }
            if (shownFragment != null) {
                // Same label rule as showStep.
                place_order_next.setText(shownFragment == imagesFragment ? "Summary" : "Next");
            }
        }

        place_order_fab_items_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemsList();
            }
        });
        place_order_fab_add_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage();
            }
        });
        place_order_fab_attach_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImages();
            }
        });
        findViewById(R.id.place_order_view_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderSummary();
            }
        });
        place_order_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextStep();
            }
        });

        // The first selection event reports position 0, "All Items", which is already selected, so
        // no callback fires.
        place_order_category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String category = categories.get(position);
                // The spinner also reports its first selection, which is the category already shown.
                if (category.equals(selectedCategory)) {
                    return;
                }
                selectedCategory = category;
                if (categoryChangedListener != null) {
                    categoryChangedListener.onSuccess(selectedCategory);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Counters show the cart at once, before the items load.
        updateQuickSummary();
        new LoadItemsTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.place_order_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        ((TextView) findViewById(R.id.action_bar_shop_name)).setText(currentSeller.getShopName());
        ((TextView) findViewById(R.id.action_bar_shop_promo)).setText(currentSeller.getShopPromoDesc());
    }

    /**
     * The items list calls this on every creation of its view; it is told the new category as a
     * String.
     */
    public void setCategoryChangedListener(IResultAsyncCallback categoryChangedListener) {
        this.categoryChangedListener = categoryChangedListener;
    }

    /**
     * Refreshes the counters of the three steps: ordered items, 1 when a message is written, and
     * the attached pictures (the "ADD NEW" entry is not one).
     */
    public void updateQuickSummary() {
        place_order_fab_items_list.setCount(CurrentContext.selectedItems.size());
        // An empty message counts 0, any text counts 1.
        place_order_fab_add_message.setCount(CurrentContext.manual_desc.isEmpty() ? 0 : 1);
        // Example: imagePaths ["ADD NEW", a, b] gives a count of 2.
        place_order_fab_attach_picture.setCount(CurrentContext.imagePaths.size() - 1);
    }

    /**
     * Same test as ItemsDetailsActivity.showCartFragment: no items, no message and only the
     * "ADD NEW" entry.
     */
    private boolean isOrderEmpty() {
        return CurrentContext.selectedItems.size() == 0 && CurrentContext.manual_desc.isEmpty()
                && CurrentContext.imagePaths.size() == 1;
    }

    private void showItemsList() {
        if (itemsListContainerFragment == null) {
            itemsListContainerFragment = new ItemsListContainerFragment();
        }
        showStep(itemsListContainerFragment, "ItemsList");
    }

    private void showMessage() {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        showStep(messageFragment, "AddMessage");
    }

    private void showImages() {
        if (imagesFragment == null) {
            imagesFragment = new ImagesFragment();
        }
        showStep(imagesFragment, "AddImage");
    }

    /**
     * Steps are kept: the one on screen is detached and the next one attached, so each keeps its
     * state and recreates its view.
     */
    private void showStep(Fragment fragment, String tag) {
        // Showing the step already on screen does nothing, instead of detaching and re-attaching
        // it.
        if (fragment == shownFragment) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (shownFragment != null) {
            transaction.detach(shownFragment);
        }
        // Only a fragment detached earlier is re-attached; a new one is added with its tag so a
        // restored screen can find it again.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.place_order_fragment_container, fragment, tag);
        }
        // Allowing state loss keeps a switch from throwing when it runs after state was saved;
        // executing pending transactions at once makes isDetached current for the next showStep.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        shownFragment = fragment;
        currentFragment = tag;
        // The spinner appears only on the items list and only when there is at least one sub
        // category besides "All Items".
        place_order_category_spinner.setVisibility(fragment == itemsListContainerFragment && categories.size() > 1 ? View.VISIBLE : View.GONE);
        place_order_next.setText(fragment == imagesFragment ? "Summary" : "Next");
        updateQuickSummary();
    }

    /** Items, then message, then pictures, then the order summary. */
    private void showNextStep() {
        // From the pictures step, where the button reads "Summary", the else branch opens the
        // summary.
        if (shownFragment == itemsListContainerFragment) {
            showMessage();
        } else if (shownFragment == messageFragment) {
            showImages();
        } else {
            showOrderSummary();
        }
    }

    private void showOrderSummary() {
        // An order with no items, no message and no pictures gets a Snackbar instead of the
        // summary.
        if (isOrderEmpty()) {
            Snackbar.make(place_order_parent_layout, "Order is empty", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The result comes back under ORDER_SUMMARY_REQ_CODE.
        startActivityForResult(new Intent(this, OrderSummaryActivity.class), ORDER_SUMMARY_REQ_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an item's details: open the step it asked for. Its "Next" asks for none and
        // means the step after the items list.
        if (isFromDetails) {
            // Cleared before acting so that a later resume does not repeat the request.
            isFromDetails = false;
            String action = actionFromDetails;
            actionFromDetails = "";
            if (action.equals("ItemsList")) {
                showItemsList();
            } else if (action.equals("AddMessage") || action.isEmpty()) {
                showMessage();
            } else if (action.equals("AddImage")) {
                showImages();
            } else if (action.equals("ViewCart")) {
                showOrderSummary();
            }
        }
        // The "ItemDetails" marker is turned back into the tag of the step on screen.
        if (currentFragment.equals("ItemDetails") && shownFragment != null) {
            currentFragment = shownFragment.getTag();
        }
        // The counter views exist only once onCreate has found them.
        if (place_order_fab_items_list != null) {
            updateQuickSummary();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The steps' own requests (item details, pictures) are handed to them here.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful summary closes this screen; any other result keeps the cart and the
        // current step.
        if (requestCode == ORDER_SUMMARY_REQ_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back goes one step back; from the items list it leaves the order. */
    @Override
    public void onBackPressed() {
        // The null checks matter: before a step is created, both sides would be null and compare
        // equal.
        if (shownFragment == imagesFragment && imagesFragment != null) {
            showMessage();
        } else if (shownFragment == messageFragment && messageFragment != null) {
            showItemsList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Groups the loaded items by sub category, fills the spinner ("All Items" first) and opens
     * the items list. A repeat order is loaded by the list on its first showing only.
     */
    private void onItemsLoaded(ArrayList<SellerItem> items) {
        // The first item of each name wins. Example: two items named "Tea" in different sub
        // categories; only the first enters all three tables.
        HashMap<String, SellerItem> itemsByName = new HashMap<>();
        for (SellerItem item : items) {
            if (itemsByName.containsKey(item.getItemName())) {
                continue;
            }
            itemsByName.put(item.getItemName(), item);
            sellerItemsTempList.add(item);
            if (!itemsByCategoryMap.containsKey(item.getSubCategory())) {
                itemsByCategoryMap.put(item.getSubCategory(), new ArrayList<SellerItem>());
            }
            itemsByCategoryMap.get(item.getSubCategory()).add(item);
        }
        // The name-keyed map is handed to ApplicationData for lookups by item name.
        ApplicationData.INSTANCE.setCurrentSellerItems(itemsByName);

        categories.clear();
        categories.add("All Items");
        // HashMap key order is not stable, so the names are sorted. Example: keys {"Snacks",
        // "Drinks"} give "All Items", "Drinks", "Snacks".
        ArrayList<String> subCategories = new ArrayList<>(itemsByCategoryMap.keySet());
        Collections.sort(subCategories);
        categories.addAll(subCategories);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        place_order_category_spinner.setAdapter(adapter);

        // A first load opens the items list; a restored screen stays on its step.
        if (shownFragment == null) {
            showItemsList();
        } else {
            place_order_category_spinner.setVisibility(shownFragment == itemsListContainerFragment && categories.size() > 1 ? View.VISIBLE : View.GONE);
            // A restored items list was built before the items came.
            if (categoryChangedListener != null) {
                categoryChangedListener.onSuccess(selectedCategory);
            }
        }
        // The flag is cleared only after the list is shown, so a later load does not treat the
        // order as a repeat again.
        OrdersListActivity.isRepeatingOrder = false;
    }

    /**
     * Fetches the current seller's items off the main thread and hands them to onItemsLoaded on
     * the main thread.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<SellerItem>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PlaceOrderActivity.this);
            progressDialog.setCancelable(false);
            // Also stored on the activity so onDestroy can reach it.
            shownDialog = progressDialog;
            progressDialog.show();
            // Set after show(): the progress dialog builds its own layout when first shown, which
            // would replace a view set earlier.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            info.setText("Loading Items, please wait...");
        }

        /** The seller's items, or null when they could not be loaded. */
        @Override
        protected ArrayList<SellerItem> doInBackground(Void... params) {
            // A fresh client per load; its connections are shut down in the finally block on every
            // path.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.GET_SELLER_ITEMS_URL);
            JSONObject json = new JSONObject();
            try {
                // The request body is one JSON field, "ID", made of the merchant id followed by
                // Constants.SELLER_ITEM_ID_SEP.
                json.put("ID", currentSeller.getShopMerchantId() + Constants.SELLER_ITEM_ID_SEP);
                post.setEntity(new StringEntity(json.toString(), "UTF8"));
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);
                if (response != null) {
                    JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity()));
                    // Success is read from the body's "statuscode", not the HTTP status; any other
                    // value falls through to null.
                    if (result.getInt("statuscode") == 200) {
                        Gson gson = new GsonBuilder().create();
                        // Gson maps each element of the "output" array to a SellerItem.
                        SellerItem[] items = gson.fromJson(result.getJSONArray("output").toString(), SellerItem[].class);
                        return new ArrayList<>(Arrays.asList(items));
                    }
                }
            } catch (Exception e) {
                // Any failure, whether network, JSON parsing or a missing key, ends in a null
                // result.
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SellerItem> items) {
            // A screen that a rotation replaced takes no result; its successor loads its own.
            if (isDestroyed()) {
                return;
            }
            // The dialog is dismissed before the isFinishing check so it never outlives a closing
            // screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            // A failed load still builds the list and spinner, empty and with only "All Items".
            if (items == null) {
                Toast.makeText(PlaceOrderActivity.this, "Items not available.", Toast.LENGTH_SHORT).show();
                items = new ArrayList<>();
            }
            onItemsLoaded(items);
        }
    }
}
