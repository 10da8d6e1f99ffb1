/*
 * Shows the items of the category chosen in PlaceOrderActivity as a list or a grid, lets the buyer
 * search them and set order quantities, and can refill the screen from a previous order.
 * onCreateView binds the views and calls onItemsLoadingCompleted. That method copies the
 * category's items, sorts them by discount and calls setViewMode, which builds a new
 * SellerItemsListAdapter and stores it in the static currentAdapter that the search callback
 * filters. Selections live in the shared CurrentContext.selectedItems map keyed by item name; the
 * row buttons, the quantity field and loadPreviousOrder all write to it. When an order is
 * repeated, its images are downloaded in background tasks, saved to external storage and their
 * paths put into CurrentContext.imagePaths.
 */
package com.zalvito.buyer.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ItemsDetailsActivity;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.imageloading.ThumbImageLoader;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the search view's query listener, so every change to the search text re-filters
 * whichever adapter is current.
 */
public class ItemsListFragment extends BaseContainerFragment implements SearchView.OnQueryTextListener {

      /**
       * Used in view mode 0; setViewMode shows it and hides the grid, so only one of the two is
       * visible at a time.
       */
      @BindView(R.id.place_order_items_list)
      ListView place_order_items_list;
     /**
      * Used in view mode 1; setViewMode shows it and hides the list.
      */
     @BindView(R.id.place_order_items_grid)
      GridView place_order_items_grid;
    /**
     * Set in onCreateView by casting getParentFragment, so this fragment has to be hosted inside
     * an ItemsListContainerFragment or the cast throws.
     */
    ItemsListContainerFragment containerFragment;
    /**
     * Inflated and bound only on the first onCreateView; later calls reuse it and skip inflating
     * and binding.
     */
    private View rootView = null;
    /**
     * Working copy of the current category's items, cleared and refilled by
     * onItemsLoadingCompleted. Each adapter copies it when built, so later changes reach the
     * screen only through a new adapter.
     */
    ArrayList<SellerItem> items = new ArrayList<>();
    /**
     * Loads row images when WRITE_EXTERNAL_STORAGE is granted; without that permission getView
     * uses Glide instead.
     */
    private ThumbImageLoader thumbLoader;
    /**
     * Set to the tapped item just before ItemsDetailsActivity is started, together with
     * ItemsDetailsActivity.index.
     */
    public static SellerItem previewItem;
    @BindView(R.id.place_order_items_search_view)
    SearchView place_order_items_search_view;
      /**
       * Its icon shows the mode a tap switches to: the grid icon while the list is visible, the
       * list icon while the grid is visible.
       */
      @BindView(R.id.p_o_items_view_change)
      AppCompatImageView p_o_items_view_change;
    /**
     * 0 means the list is shown and 1 means the grid; setViewMode also writes this field.
     */
    private int viewMode = 0;
    /**
     * Number of image URLs in the order being repeated; handleBitmap compares the
     * finished-download count against it.
     */
    private int imageCount = 0;
    /**
     * Runs the rest of the setup on every call, even when rootView is reused, so the loader, the
     * category listener and a fresh adapter are all created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.p_o_items_fragment, container,
                    false);
            ButterKnife.bind(this, rootView);
        }
        thumbLoader = new ThumbImageLoader(getContext());
        containerFragment = (ItemsListContainerFragment) getParentFragment();
        setHasOptionsMenu(true);
        // Has to come after binding, because it sets adapters on the bound list and grid and fills
        // currentAdapter, which the query listener relies on.
        onItemsLoadingCompleted();
        initCategoryListener();
        // Records in a shared static string that the items list is the current screen of
        // PlaceOrderActivity.
        PlaceOrderActivity.currentFragment = "ItemsList";
        place_order_items_search_view.setActivated(true);
        place_order_items_search_view.setOnQueryTextListener(this);
        place_order_items_search_view.setQueryHint("Search items here");
        // Expands the search view so the text field is always showing, then clears focus so the
        // field does not start focused.
        place_order_items_search_view.onActionViewExpanded();
        place_order_items_search_view.clearFocus();

        // Restyles the support SearchView's inner text field and close button by looking them up
        // through their ids.
        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) place_order_items_search_view.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.parseColor("#9C27B0"));
        ImageView closeButtonImage = (ImageView) place_order_items_search_view.findViewById(R.id.search_close_btn);
        closeButtonImage.setColorFilter(Color.parseColor("#9C27B0"));

        EditText searchEditText = (EditText)place_order_items_search_view.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(Color.parseColor("#9C27B0"));
        // Draws the search icon inside the text field; the separate magnifier icon is then shrunk
        // to zero size so only one icon shows.
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_purple, 0, 0, 0);
        ImageView searchIcon = (ImageView) place_order_items_search_view.findViewById(R.id.search_mag_icon);
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        // Each tap flips the mode and builds a new adapter through setViewMode. That method
        // filters with an empty string, so the whole item set is shown again after a switch.
        p_o_items_view_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == 0) {
                    viewMode = 1;
                    p_o_items_view_change.setImageResource(R.drawable.svg_items_list_view);
                    setViewMode(viewMode);
                } else {
                    viewMode = 0;
                    p_o_items_view_change.setImageResource(R.drawable.svg_items_grid_view);
                    setViewMode(viewMode);
                }
            }
        });
        return rootView;
    }

    /**
     * Returns true to mark the submit as handled; filtering already happens on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {


        return  true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Empty text becomes null, which ItemsFilter treats the same as an empty query and answers
        // with every item.
        query = TextUtils.isEmpty(s)?null: s;
        // Works on the static currentAdapter, which exists only after setViewMode has run.
        currentAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * Latest search text, or null when the field is empty.
     */
    private String query;

    /**
     * Reloads the items when PlaceOrderActivity reports a category change with a String result;
     * results of any other type are ignored. The cast requires the host activity to be a
     * PlaceOrderActivity.
     */
    private void initCategoryListener() {
        ((PlaceOrderActivity) getActivity()).setCategoryChangedListener(new IResultAsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    onItemsLoadingCompleted();
                }
            }
        });
    }



    /**
     * Fills items with those of PlaceOrderActivity.selectedCategory. "All Items" takes the whole
     * temp list, and an unknown category adds nothing. Rows are only rebuilt when something was
     * added.
     */
    protected void onItemsLoadingCompleted() {
        // Cleared first so that nothing from the previous category stays in the list.
        items.clear();
        if (PlaceOrderActivity.selectedCategory.equals("All Items")) {
            items.addAll(PlaceOrderActivity.sellerItemsTempList);
        } else if(PlaceOrderActivity.itemsByCategoryMap.containsKey(PlaceOrderActivity.selectedCategory)){
            items.addAll(PlaceOrderActivity.itemsByCategoryMap.get(PlaceOrderActivity.selectedCategory));
        }
        if(items.size()>0)
        {
        // Shown and dismissed within this same call on the calling thread, around the sort.
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView msg = (TextView) mProgressDialog.findViewById(R.id.asyn_task_msg);
        msg.setText("Loading Items, please wait...");
        // Orders items by getDiscountAsInt, highest first. Example: discounts 5, 20 and 10 end up
        // as 20, 10, 5. Collections.sort is stable, so items with equal discounts keep their
        // previous order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDiscount((SellerItem) o1, (SellerItem) o2);
            }

            // Returns 1 when o2 has the larger discount, which places o2 first. Comparing the
            // values directly, instead of subtracting them, keeps the result correct for any int
            // range.
            public int compareByDiscount(SellerItem o1, SellerItem o2) {
                int discountO1 = o1.getDiscountAsInt();
                int discountO2 = o2.getDiscountAsInt();
                if (discountO1 == discountO2) {
                    return 0;
                } else if (discountO2 > discountO1) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        }
        // An empty list still gets its adapter, which the search filters.
        p_o_items_view_change.setImageResource(R.drawable.svg_items_grid_view);
        // Every reload goes back to list mode, matching the grid icon set on the line above.
        setViewMode(0);
        // When an order is being repeated, its selections are loaded only after the adapter
        // exists, because loadPreviousOrder calls notifyDataSetChanged on currentAdapter.
        if(OrdersListActivity.isRepeatingOrder)
        {
           loadPreviousOrder();
        }
    }

    /**
     * Builds a new adapter over the current items, using the row layout for the mode, stores it in
     * currentAdapter and makes only the matching view visible.
     */
    private void setViewMode(final int viewMode) {
            this.viewMode =  viewMode;
        if(this.viewMode==0)
         {
             currentAdapter = new SellerItemsListAdapter(getActivity(), items, R.layout.seller_items_list_item_layout);
             place_order_items_list.setAdapter(currentAdapter);
             place_order_items_list.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
             place_order_items_list.setVisibility(View.VISIBLE);
             place_order_items_grid.setVisibility(View.GONE);
         }else{
             currentAdapter = new SellerItemsListAdapter(getActivity(), items, R.layout.seller_items_grid_item_layout);
             place_order_items_grid.setAdapter(currentAdapter);
             place_order_items_grid.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
             place_order_items_grid.setVisibility(View.VISIBLE);
             place_order_items_list.setVisibility(View.GONE);
         }
        // Filtering with an empty string publishes allItems, so both visibleItems and the
        // ArrayAdapter's own list hold every item.
        currentAdapter.getFilter().filter("");
    }
    /**
     * Incremented every time getView binds a row, across all adapters.
     */
    public static int count = 0;
    /**
     * Counts handled downloads for the order being repeated; loadPreviousOrder resets it before
     * starting new downloads.
     */
    private static int imagesLoaded = 0;
    /**
     * Replaces the shared selection state with that of OrdersListActivity.selectedOrder: the
     * description, image paths and selected items are cleared first, then filled from the order.
     */
    public void loadPreviousOrder() {
        imagesLoaded = 0;
        CurrentContext.manual_desc = "";
        CurrentContext.imagePaths.clear();
        CurrentContext.selectedItems.clear();
       if(OrdersListActivity.selectedOrder.getSelectedItemsList().size()>0){
            ArrayList<SellerItem> selectedItems = new ArrayList<>();
            // Items are keyed by name in the map, so two entries with the same name leave only the
            // last one.
            selectedItems.addAll(getSelctedItemsList());
            for (SellerItem item : selectedItems) {
                CurrentContext.selectedItems.put(item.getItemName(), item);
            }
            currentAdapter.notifyDataSetChanged();
        }
        CurrentContext.manual_desc = OrdersListActivity.selectedOrder.getItemsDescription();
        // "ADD NEW" goes in first. saveBitmap inserts each downloaded path at index 0, so this
        // entry stays last. Example: two downloads give [path2, path1, "ADD NEW"].
        CurrentContext.imagePaths.add("ADD NEW");
        // With no images, the summary is refreshed right away. Otherwise handleBitmap refreshes it
        // after the last download.
        if(OrdersListActivity.selectedOrder.getImageUrls().size()>0)
        {
            // Set before any download starts, so handleBitmap always compares against the full
            // total.
            imageCount = OrdersListActivity.selectedOrder.getImageUrls().size();
            for(String url: OrdersListActivity.selectedOrder.getImageUrls()){
                downloadImage(url);
            }
        }else{
            ((PlaceOrderActivity) getActivity()).updateQuickSummary();
        }
    }
    /**
     * Each URL gets its own AsyncTask. The fetch runs in doInBackground, and the result is handled
     * on the UI thread in onPostExecute.
     */
    private void downloadImage(String url) {
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... strings) {
                return fetchBitmap(strings);
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                handleBitmap(bitmap);
            }

            // Returns null if an IOException occurs or if BitmapFactory cannot decode the stream.
            // The finally blocks close the stream and disconnect the connection in both cases.
            protected Bitmap fetchBitmap(String... strings) {
                String url = strings[0];
                Bitmap bitmap = null;
                try {
                    URL aURL = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) aURL.openConnection();
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(input);
                        } finally {
                            input.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {

                }
                return bitmap;
            }

            /**
             * A failed download saves nothing but still counts, so the summary is refreshed
             * once every image has been tried.
             */
            protected void handleBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    saveBitmap(bitmap);
                }
                imagesLoaded++;
                // Example: 3 image URLs give imageCount 3, so the third one triggers it.
                if (imagesLoaded == imageCount && getActivity() != null) {
                    ((PlaceOrderActivity) getActivity()).updateQuickSummary();
                }
            }
        }.execute(url);
    }
    /**
     * Writes the image under Pictures/ZalvitoBuyer with a millisecond timestamp in the name, so
     * each download gets its own file.
     */
    private void saveBitmap(Bitmap bitmap){
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/ZalvitoBuyer/" + "image_" + System.currentTimeMillis() + ".jpg");
            // Creates the ZalvitoBuyer folder when it is missing. createNewFile only returns false
            // if the file already exists; it does not throw in that case.
            file.getParentFile().mkdirs();
            file.createNewFile();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Encodes the bitmap as PNG into memory, then writes the bytes. PNG is lossless, so
            // the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] barray = bytes.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(barray);
                fos.flush();
            } finally {
                fos.close();
            }
            // Reached only after a complete write; if an exception is thrown, no path is recorded
            // for that image.
            CurrentContext.imagePaths.add(0, file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits each entry on Constants.SELECTED_ITEM_SEP into a name and a quantity, then looks the
     * name up in ApplicationData's current seller items. Names that are not found are skipped.
     * Example: "Rice" + separator + "3" gives item Rice with quantity 3. The quantity is set on
     * the object held in that map. Returns null when the order has no entries, so
     * loadPreviousOrder checks the size first.
     */
    public ArrayList<SellerItem> getSelctedItemsList() {
        ArrayList<SellerItem> items = new ArrayList<>();
        ArrayList<String> selectedItems = OrdersListActivity.selectedOrder.getSelectedItemsList();
        if(selectedItems.size()==0)
        {
            return null;
        }
        for(String selectedItem:selectedItems)
        {
                String itemName = selectedItem.split(Constants.SELECTED_ITEM_SEP)[0];
                String quantity = selectedItem.split(Constants.SELECTED_ITEM_SEP)[1];
                SellerItem item = ApplicationData.INSTANCE.getCurrentSellerItems().get(itemName);
                if(item!=null) {
                    item.setSelectedItemQuantity(Integer.valueOf(quantity));
                    items.add(item);
                }
        }
        return items;
    }
/**
 * Replaced on every setViewMode call. Because it is static, getItemsListAdapter can return it
 * without a fragment instance.
 */
private static SellerItemsListAdapter currentAdapter;

    /**
     * Returns null until setViewMode has run at least once.
     */
    public static SellerItemsListAdapter getItemsListAdapter(){
    return currentAdapter;
}


    /**
     * Keeps allItems as the full set and visibleItems as the filtered set. getCount, getItem and
     * getView read visibleItems, not the ArrayAdapter's own list.
     */
    public  class SellerItemsListAdapter extends ArrayAdapter<SellerItem> implements Filterable {


        private Activity activity;
        /**
         * The full set that the filter searches; it is not changed after the constructor.
         */
        private ArrayList<SellerItem> allItems = new ArrayList<>();
        /**
         * Replaced with a new list by each filter result rather than being edited in place.
         */
        private ArrayList<SellerItem> visibleItems = new ArrayList<>();
        private LayoutInflater inflater;
        private ItemsFilter filter;
        private int layoutResId = 0;


        public SellerItemsListAdapter(Activity activity, ArrayList<SellerItem> items, int layoutResId) {
            super(activity, layoutResId, new ArrayList<>(items));
            this.activity = activity;
            this.allItems.addAll(items);
            this.layoutResId = layoutResId;
            this.visibleItems.addAll(items);
            // Called here only to create the filter object up front; the returned value is
            // discarded.
            getFilter();
        }

        /**
         * Returns the live list, which the next filter result replaces.
         */
        public ArrayList<SellerItem> getItems() {
            return visibleItems;
        }

        public int getCount() {
            return visibleItems.size();
        }

        public SellerItem getItem(int position) {
            return visibleItems.get(position);
        }


        /**
         * Reuses convertView through a ViewHolder. The quantity field's tag holds the item for
         * this position and is reset on recycled rows, so the TextWatcher, which is added once per
         * inflated row, always updates the right item. Click listeners are set again on every bind
         * so they capture the current position.
         */
        public View getView(final  int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(layoutResId, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (SquareImageView) convertView.findViewById(R.id.seller_items_list_item_image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.seller_items_list_item_name);
                viewHolder.price = (MarqueeTextView) convertView.findViewById(R.id.seller_items_list_item_price);
                viewHolder.uom = (MarqueeTextView) convertView.findViewById(R.id.seller_items_list_item_uom);
                viewHolder.promoDesc = (MarqueeTextView) convertView.findViewById(R.id.seller_items_list_item_promo_desc);
                viewHolder.orderButton = (Button) convertView.findViewById(R.id.seller_items_list_item_order_button);
                viewHolder.qtyLayout = (LinearLayout) convertView.findViewById(R.id.seller_items_list_item_qty_layout);
                viewHolder.quantity = (EditText) convertView.findViewById(R.id.seller_items_list_item_quantity);
                viewHolder.qtyMinus = (ImageButton) convertView.findViewById(R.id.seller_items_list_item_qty_minus);
                viewHolder.qtyPlus = (ImageButton) convertView.findViewById(R.id.seller_items_list_item_qty_plus);
                viewHolder.mrp = (TextView) convertView.findViewById(R.id.seller_items_list_item_mrp);
                viewHolder.discount = (TextView) convertView.findViewById(R.id.seller_items_list_item_discount);
                viewHolder.moreImages = (ImageView) convertView.findViewById(R.id.seller_items_list_item_more_images);
                viewHolder.quantity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Uses the tag rather than a position because this watcher lives as long
                        // as the recycled row. Empty text is ignored, so clearing the field keeps
                        // the previous quantity.
                        SellerItem item = (SellerItem) viewHolder.quantity.getTag();
                        if (charSequence.length() != 0) {
                            int quantity = Integer.parseInt(charSequence.toString());
                            item.setSelectedItemQuantity(quantity);
                            if (CurrentContext.selectedItems.containsKey(item.getItemName())) {
                                CurrentContext.selectedItems.get(item.getItemName()).setSelectedItemQuantity(quantity);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                viewHolder.quantity.setTag(visibleItems.get(position));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                ((ViewHolder) convertView.getTag()).quantity.setTag(visibleItems.get(position));
            }
            count++;
            String url = visibleItems.get(position).getItemImage();
            // An empty URL hides the image but keeps its space in the layout, because INVISIBLE is
            // used rather than GONE.
            if (url.isEmpty()) {
                viewHolder.image.setVisibility(View.INVISIBLE);
            } else {

                viewHolder.image.setVisibility(View.VISIBLE);

                // Without write permission, Glide loads a 128 by 128 image and caches it on disk;
                // with permission, the ThumbImageLoader is used.
                if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Glide.with(getActivity()).load(url).apply(new RequestOptions().override(128, 128).dontTransform().diskCacheStrategy(DiskCacheStrategy
                            .ALL)).into(viewHolder.image);
                } else {
                    thumbLoader.DisplayImage(url, viewHolder.image);
                }
            }

            // OR-ing the flag adds strike-through and keeps the existing paint flags, so repeating
            // it on a recycled row changes nothing.
            viewHolder.mrp.setPaintFlags(viewHolder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (TextUtils.isEmpty(visibleItems.get(position).getItemMRP())) {
                viewHolder.mrp.setVisibility(View.GONE);
            } else {
                viewHolder.mrp.setVisibility(View.VISIBLE);
                viewHolder.mrp.setText(Html.fromHtml("<font >" + "\u20b9" + " " + visibleItems.get(position).getItemMRP() + "</font>"));
            }

            viewHolder.price.setText("\u20b9" + "  " + visibleItems.get(position).getItemPrice());
            viewHolder.uom.setText(" / " + visibleItems.get(position).getItemUOM());
            String discount = visibleItems.get(position).getDiscount();

            // A discount containing "P" has it removed and is shown as a percentage; any other
            // discount has "R" removed and is shown as an amount with the rupee sign. Example:
            // "15P" shows "15% Off" and "50R" shows "₹50 Off".
            if (!TextUtils.isEmpty(discount)) {
                if (discount.contains("P")) {

                    String discountValue = discount.replace("P", "");
                    viewHolder.discount.setText(discountValue + "% Off");

                } else {

                    String discountValue = discount.replace("R", "");
                    viewHolder.discount.setText("\u20b9" + discountValue + " Off");
                }
                viewHolder.discount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.discount.setVisibility(View.GONE);
            }
            viewHolder.name.setText(visibleItems.get(position).getItemName());
            viewHolder.promoDesc.setText(visibleItems.get(position).getItemPromoDesc());
            // The more-images marker shows only when getItemImage2 is non-empty.
            if (visibleItems.get(position).getItemImage2().isEmpty()) {
                viewHolder.moreImages.setVisibility(View.GONE);
            } else {
                viewHolder.moreImages.setVisibility(View.VISIBLE);
            }

            // Selected items show the quantity controls with the stored quantity; other items show
            // the order button. Both branches set both views because rows are recycled.
            if (CurrentContext.selectedItems.containsKey(visibleItems.get(position).getItemName())) {
                viewHolder.orderButton.setVisibility(View.GONE);
                viewHolder.qtyLayout.setVisibility(View.VISIBLE);
                viewHolder.quantity.setText(CurrentContext.selectedItems.get(visibleItems.get(position).getItemName()).getSelectedItemQuantity() + "");
            } else {
                viewHolder.orderButton.setVisibility(View.VISIBLE);
                viewHolder.qtyLayout.setVisibility(View.GONE);
            }
            // Tapping the image and tapping the whole row both open ItemsDetailsActivity the same
            // way, with request code 9.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewItem = visibleItems.get(position);
                    ItemsDetailsActivity.index = position;
                    Intent i = new Intent(getActivity(), ItemsDetailsActivity.class);
                    startActivityForResult(i, 9);
                }
            });

            // The first tap sets quantity 1, puts the item in the shared map and refreshes the
            // summary. Setting the text to "1" also fires the TextWatcher, which writes the same
            // value again.
            viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.qtyLayout.setVisibility(View.VISIBLE);
                    viewHolder.orderButton.setVisibility(View.GONE);
                    visibleItems.get(position).setSelectedItemQuantity(1);

                    CurrentContext.selectedItems.put(visibleItems.get(position).getItemName(), visibleItems.get(position));
                    viewHolder.quantity.setText("1");
                    ((PlaceOrderActivity) getActivity()).updateQuickSummary();
                }
            });
            // Going down to 0 removes the item and brings back the order button; the summary is
            // refreshed only in that case. The map lookup works because these buttons are visible
            // only for items already in the map.
            viewHolder.qtyMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = CurrentContext.selectedItems.get(visibleItems.get(position).getItemName()).getSelectedItemQuantity() - 1;
                    if (quantity == 0) {
                        CurrentContext.selectedItems.remove(visibleItems.get(position).getItemName());
                        viewHolder.qtyLayout.setVisibility(View.GONE);
                        viewHolder.orderButton.setVisibility(View.VISIBLE);
                        ((PlaceOrderActivity) getActivity()).updateQuickSummary();
                    } else {
                        CurrentContext.selectedItems.get(visibleItems.get(position).getItemName()).setSelectedItemQuantity(quantity);
                        viewHolder.quantity.setText(quantity + "");
                    }
                }
            });

            // Raises the quantity by one with no upper limit; the summary is not refreshed here.
            viewHolder.qtyPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = CurrentContext.selectedItems.get(visibleItems.get(position).getItemName()).getSelectedItemQuantity() + 1;
                    CurrentContext.selectedItems.get(visibleItems.get(position).getItemName()).setSelectedItemQuantity(quantity);
                    viewHolder.quantity.setText(quantity + "");
                }

            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewItem = visibleItems.get(position);
                    ItemsDetailsActivity.index = position;
                    Intent i = new Intent(getActivity(), ItemsDetailsActivity.class);
                    startActivityForResult(i, 9);
                }
            });
            return convertView;
        }


        /**
         * Creates one filter per adapter on first use and returns the same object on later calls.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new ItemsFilter();
            }
            return filter;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in visibleItems, so the same item can get a different id
            // after filtering.
            return position;
        }

        public class ViewHolder {
            SquareImageView image;
            TextView name;
            MarqueeTextView price;
            MarqueeTextView uom;
            MarqueeTextView promoDesc;
            Button orderButton;
            LinearLayout qtyLayout;
            ImageButton qtyMinus;
            EditText quantity;
            ImageButton qtyPlus;
            TextView mrp;
            TextView discount;
            ImageView moreImages;
        }

        /**
         * Matches the lower-cased query as a substring of the item's name, promo description or
         * description, ignoring case. The else-if chain adds each item at most once. Example:
         * "oil" matches "Olive Oil".
         */
        private class ItemsFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.toString().length() > 0) {
                    constraint = constraint.toString().toLowerCase();
                    ArrayList<SellerItem> filteredItems = new ArrayList<>();
                    for (int i = 0, l = allItems.size(); i < l; i++) {
                        SellerItem item = allItems.get(i);
                        if (item.getItemName().toLowerCase().contains(constraint.toString()))
                            filteredItems.add(item);
                        else if (item.getItemPromoDesc().toLowerCase().contains(constraint.toString()))
                            filteredItems.add(item);
                        else if (item.getItemDesc().toLowerCase().contains(constraint.toString()))
                            filteredItems.add(item);
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    // A null or empty query returns allItems itself, not a copy.
                    synchronized (this) {
                        results.values = allItems;
                        results.count = allItems.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A query that matches nothing clears the previously shown items.
                visibleItems = (ArrayList<SellerItem>) results.values;
                // Notifies after visibleItems is replaced, so getCount and getView read the new
                // list.
                notifyDataSetChanged();

                // clear() and add() work on the list handed to super, which is a copy of the
                // fragment's items list, so the fragment's list keeps every item.
                // visibleItems is always a separate list (filteredItems or allItems), so
                // clearing does not empty it.
                clear();
                // Rebuilds the ArrayAdapter's own list to match the visible items, then tells the
                // attached view that its data is invalid.
                for (int i = 0, l = visibleItems.size(); i < l; i++)
                    add(visibleItems.get(i));
                notifyDataSetInvalidated();
            }
        }

    }
}
