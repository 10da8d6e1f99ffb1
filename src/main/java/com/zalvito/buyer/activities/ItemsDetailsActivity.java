/*
 * Shows one item from the items list and lets the buyer add it to the order, change its quantity,
 * or share a picture of an item card. The item is read from ItemsListFragment's adapter at the
 * static index. Each quantity change is written to that adapter item and, if present, to the
 * CurrentContext.selectedItems entry with the same item name, and then the adapter is notified so
 * the list redraws. The navigation handlers set PlaceOrderActivity's static isFromDetails and,
 * except clickedNext, actionFromDetails, then set RESULT_OK and finish, so the caller reads these
 * fields to decide what to show next. Sharing checks a storage permission, draws the dialog's card
 * into a bitmap, saves it under the public Pictures folder and sends it through a content Uri.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andremion.counterfab.CounterFab;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.fragments.ItemsListFragment;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.ZalvitoFileProvider;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.ZalvitoViewPager;
import com.zalvito.buyer.views.SimpleViewPagerIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ItemsDetailsActivity extends AppCompatActivity {
    /**
     * The three counter buttons show the number of selected items, 0 or 1 for whether a message
     * was typed, and the number of attached pictures; updateSummary sets all three.
     */
    @BindView(R.id.item_details_fab_items_list)CounterFab item_details_fab_items_list;
    @BindView(R.id.item_details_fab_add_message) CounterFab item_details_fab_add_message;
    @BindView(R.id.item_details_fab_attach_picture) CounterFab item_details_fab_attach_picture;
    @BindView(R.id.item_details_fab_next) FrameLayout item_details_fab_next;
    @BindView(R.id.item_details_parent_layout) RelativeLayout item_details_parent_layout;

    /**
     * Filled by setupToolbar with the shop name and promo text of
     * PlaceOrderActivity.currentSeller.
     */
    @BindView(R.id.action_bar_shop_name)TextView toolbar_title; @BindView(R.id.action_bar_shop_promo)TextView toolbar_sub_title;

    @BindView(R.id.share_item_on_whats_app) AppCompatImageView share_item_on_whats_app;


    private LinearLayout imageLayout;
    private MarqueeTextView itemName,itemPromoDesc,itemPrice;
    private TextView itemDescription,mrpText,discountText;
    private LinearLayout qtyLayout;
    private EditText quantityEdit;
    private Button orderButton;
    private ImageButton qtyMinus,qtyPlus;
    /**
     * Set by bindItemDetails from the adapter at index. The share button and the image-preview
     * taps read it, so it stays null if bindItemDetails finished early.
     */
    private SellerItem currentItem;

    /**
     * Position of the shown item in ItemsListFragment's adapter. Every handler here re-reads the
     * item through it, and this class never assigns it, so it must be set before the activity
     * starts.
     */
    public static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_details_layout);
        try {
            // If binding throws, the stack trace is printed and the activity is asked to finish.
            ButterKnife.bind(this);
        }catch (Exception ex){
            ex.printStackTrace();
            finish();
        }

        // Clearing actionFromDetails here means only the handlers below can set an action for this
        // visit.
        PlaceOrderActivity.currentFragment = "ItemDetails";
        PlaceOrderActivity.actionFromDetails = "";

        itemName = (MarqueeTextView)findViewById(R.id.item_details_item_name);
        itemPromoDesc = (MarqueeTextView)findViewById(R.id.item_details_item_promo_des);
        itemDescription = (TextView) findViewById(R.id.item_details_item_desc);
        itemPrice = (MarqueeTextView) findViewById(R.id.item_details_item_price_uom);

        orderButton = (Button) findViewById(R.id.item_details_item_order_button);
        qtyLayout = (LinearLayout) findViewById(R.id.item_details_item_qty_layout);

        quantityEdit = (EditText)findViewById(R.id.item_details_item_quantity);
        qtyMinus = (ImageButton)findViewById(R.id.item_details_item_qty_minus);
        qtyPlus = (ImageButton)findViewById(R.id.item_details_item_qty_plus);

        discountText = (TextView)findViewById(R.id.item_details_item_discount);
        mrpText = (TextView)findViewById(R.id.item_details_item_price_mrp);
        imageLayout = (LinearLayout)findViewById(R.id.item_details_item_image_layout);

        bindItemDetails();

        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() != 0) {
                    SellerItem sellerItem = ItemsListFragment.getItemsListAdapter().getItem(index);
                    int qty;
                    try {
                        qty = Integer.parseInt(charSequence.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    sellerItem.setSelectedItemQuantity(qty);
                    if (CurrentContext.selectedItems.containsKey(sellerItem.getItemName())) {
                        SellerItem availableItem =  CurrentContext.selectedItems.get(sellerItem.getItemName());
                        availableItem.setSelectedItemQuantity(qty);
                    }
                    // Redraws the list so it shows the new quantity for this item.
                    ItemsListFragment.getItemsListAdapter().notifyDataSetChanged();
                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The adapter item is attached as the view's tag.
        quantityEdit.setTag(ItemsListFragment.getItemsListAdapter().getItem(index));

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyLayout.setVisibility(View.VISIBLE);
                orderButton.setVisibility(View.GONE);

                ItemsListFragment.getItemsListAdapter().getItem(index).setSelectedItemQuantity(1);
                CurrentContext.selectedItems.put(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName(), ItemsListFragment.getItemsListAdapter().getItem(index));
                quantityEdit.setText(""+1);

                ItemsListFragment.getItemsListAdapter().notifyDataSetChanged();
                updateSummary();

            }
        });

        qtyMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerItem availableItem =  CurrentContext.selectedItems.get(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName());
                int selectedQuantity = availableItem.getSelectedItemQuantity() -1;
                if(selectedQuantity == 0){
                    CurrentContext.selectedItems.remove(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName());
                    qtyLayout.setVisibility(View.GONE);
                    orderButton.setVisibility(View.VISIBLE);
                    item_details_fab_items_list.setCount(CurrentContext.selectedItems.size());
                }else{
                    SellerItem availableItem2 =  CurrentContext.selectedItems.get(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName());
                    availableItem2.setSelectedItemQuantity(selectedQuantity);
                    quantityEdit.setText(""+selectedQuantity);
                }

                ItemsListFragment.getItemsListAdapter().notifyDataSetChanged();

            }
        });

        qtyPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerItem availableItem =  CurrentContext.selectedItems.get(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName());
                int selectedQuantity = 1+availableItem.getSelectedItemQuantity();

                SellerItem availableItem2 =  CurrentContext.selectedItems.get(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName());
                availableItem2.setSelectedItemQuantity(selectedQuantity);
                quantityEdit.setText(""+selectedQuantity);

                ItemsListFragment.getItemsListAdapter().notifyDataSetChanged();

            }
        });


        share_item_on_whats_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bound item to the share dialog.
                shareItemDialog(currentItem);
            }
        });

        setupToolbar();
        updateSummary();
    }


    /**
     * Refreshes the three counter buttons from CurrentContext. When there are no items, no message
     * and imagePaths holds a single entry, the counters are left as they are. Otherwise the items
     * counter is the number of selected items, the message counter is 0 or 1, and the picture
     * counter is the number of imagePaths entries minus one, so 3 entries give 2.
     */
    public void updateSummary(){

        if (CurrentContext.selectedItems.size() == 0 && CurrentContext.manual_desc.isEmpty() && CurrentContext.imagePaths.size() == 1) {

        } else {
            if (CurrentContext.selectedItems.size() > 0) {
                item_details_fab_items_list.setCount(CurrentContext.selectedItems.size());
            } else {
                item_details_fab_items_list.setCount(0);
            }

            if (CurrentContext.manual_desc.isEmpty()) {
                item_details_fab_add_message.setCount(0);
            } else {
                item_details_fab_add_message.setCount(1);
            }

            if (CurrentContext.imagePaths.size() > 1) {
                item_details_fab_attach_picture.setCount(CurrentContext.imagePaths.size() - 1);
            } else {
                item_details_fab_attach_picture.setCount(0);
            }

        }
    }

    /**
     * Asks the caller to show the items list. Like showMessageFragment and showImageFragment, it
     * sets isFromDetails, records the action name that PlaceOrderActivity reads, returns RESULT_OK
     * and finishes.
     */
    public void showItemsListFragment(View view) {
        PlaceOrderActivity.isFromDetails = true;
        PlaceOrderActivity.actionFromDetails="ItemsList";
        setResult(RESULT_OK);
        finish();
    }


    public void showMessageFragment(View view) {
        PlaceOrderActivity.isFromDetails = true;
        PlaceOrderActivity.actionFromDetails="AddMessage";
        setResult(RESULT_OK);
        finish();
    }


    public void showImageFragment(View view) {
        PlaceOrderActivity.isFromDetails = true;
        PlaceOrderActivity.actionFromDetails="AddImage";
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Uses the same emptiness test as updateSummary. An empty order only shows a snackbar and the
     * activity stays open; otherwise it records "ViewCart" and finishes.
     */
    public void showCartFragment(View view) {
        if (CurrentContext.selectedItems.size() == 0 && CurrentContext.manual_desc.isEmpty() && CurrentContext.imagePaths.size() == 1) {
            Snackbar.make(item_details_parent_layout,"Order is empty",Snackbar.LENGTH_LONG).show();
        } else {
            PlaceOrderActivity.isFromDetails = true;
            PlaceOrderActivity.actionFromDetails="ViewCart";
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * A null adapter item finishes the activity and returns before any view is filled. Otherwise
     * the item is stored in currentItem, its texts are set, and the order button or the quantity
     * controls are shown depending on whether the item's name is already in selectedItems.
     */
    private void bindItemDetails() {

        if (ItemsListFragment.getItemsListAdapter().getItem(index) == null) {
            finish();
            return;
        }
        currentItem = ItemsListFragment.getItemsListAdapter().getItem(index);

        itemName.setText(currentItem.getItemName());
        itemPromoDesc.setText(currentItem.getItemPromoDesc());
        itemDescription.setText(currentItem.getItemDesc());

        if (CurrentContext.selectedItems.containsKey(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName())) {
            orderButton.setVisibility(View.GONE);
            qtyLayout.setVisibility(View.VISIBLE);
            // Restores the quantity saved in the selected-item entry, for example "2".
            quantityEdit.setText(""+CurrentContext.selectedItems.get(ItemsListFragment.getItemsListAdapter().getItem(index).getItemName()).getSelectedItemQuantity());
        } else {
            orderButton.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(View.GONE);
        }


        // The price line reads as rupee sign, price, " / ", unit, for example "₹  120 / kg". When
        // an MRP is present it is shown beside the price with a strike-through.
        if(TextUtils.isEmpty(currentItem.getItemMRP())){
            itemPrice.setText("\u20B9  "+currentItem.getItemPrice() + " / "+currentItem.getItemUOM());
            mrpText.setVisibility(View.GONE);
        }else{
            mrpText.setVisibility(View.VISIBLE);
            mrpText.setPaintFlags( mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mrpText.setText(Html.fromHtml("<font >\u20B9 "+currentItem.getItemMRP() + "</font>"));
            itemPrice.setText("\u20B9  "+currentItem.getItemPrice() + " / "+currentItem.getItemUOM());

        }


        // A discount containing "P" is a percentage, so "15P" becomes "15% Off". Any other
        // non-empty value loses its "R" and becomes an amount, so "50R" becomes "₹50 Off". An
        // empty discount hides the label.
        String discount = currentItem.getDiscount();
        if(!TextUtils.isEmpty(discount)){
            discountText.setVisibility(View.VISIBLE);
            if(discount.contains("P")){
                String discountValue = discount.replace("P","");
                discountText.setText(discountValue+"% Off");
            }else{
                String discountValue = discount.replace("R","");
                discountText.setText("\u20B9"+discountValue+" Off");

            }
        }else{
            discountText.setVisibility(View.GONE);
        }

        bindImages();
        WebView additionalDetails=(WebView)findViewById(R.id.item_additional_details);
        // The item's additional details are rendered as HTML in the WebView.
        additionalDetails.loadData(currentItem.getAdditionalDetails(), "text/html; charset=UTF-8", null);

    }


    /**
     * Rebuilds the image area, clearing old views first so a second call does not stack images.
     * The layout depends on the number of image URLs: none, exactly one, or several.
     */
    private void bindImages(){
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);
        lp1.setMargins(0,15,0,0);
        imageLayout.setVisibility(View.VISIBLE);
        imageLayout.removeAllViews();

        // With no URLs an empty ImageView still takes the 500 pixel slot.
        if (currentItem.getImageUrlsList().size() == 0){
            ImageView imageView = new ImageView(ItemsDetailsActivity.this);
            imageView.setPadding(1, 1, 1, 1);
            imageView.setLayoutParams(lp1);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLayout.addView(imageView);

        }else if(currentItem.getImageUrlsList().size() == 1){
            // A single image is loaded by Glide with every cache stage kept on disk, and a tap
            // opens the preview screen with the item name and the full URL list.
            ImageView imageView = new ImageView(ItemsDetailsActivity.this);
            imageView.setPadding(1, 1, 1, 1);
            imageView.setLayoutParams(lp1);
            Glide.with(getApplicationContext()).load(currentItem.getImageUrlsList().get(0)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ItemImagesPreviewActivity.class);
                    intent.putExtra("ItemName", currentItem.getItemName());
                    intent.putStringArrayListExtra("ItemImagesPaths", currentItem.getImageUrlsList());
                    startActivity(intent);
                }
            });

            imageLayout.addView(imageView);
        }else{
            // Several images go into a pager that scrolls on a timer given the image count, with a
            // page indicator laid over the pager inside a RelativeLayout.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            ZalvitoViewPager viewPager = new ZalvitoViewPager(ItemsDetailsActivity.this);
            viewPager.setLayoutParams(lp2);
            viewPager.setPadding(1, 1, 1, 1);
            viewPager.startScrollTimer(currentItem.getImageUrlsList().size());

            ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(ItemsDetailsActivity.this, currentItem.getImageUrlsList());
            viewPager.setAdapter(pagerAdapter);


            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.gravity = Gravity.CENTER_HORIZONTAL;
            lp3.setMargins(0,0,0,1);
            SimpleViewPagerIndicator indicator = new SimpleViewPagerIndicator(ItemsDetailsActivity.this);
            indicator.setLayoutParams(lp3);
            indicator.setBackgroundColor(Color.TRANSPARENT);
            indicator.setPadding(1, 1, 1, 1);
            // The indicator is attached to the pager after the adapter is set, then told to
            // refresh its page count.
            indicator.setViewPager(viewPager);
            indicator.notifyDataSetChanged();

            RelativeLayout relativeLayout = new RelativeLayout(ItemsDetailsActivity.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,15,0,0);
            relativeLayout.setLayoutParams(params);
            relativeLayout.setPadding(1, 1, 1, 1);

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the indicator to the bottom centre of the pager.
            lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);

            relativeLayout.addView(viewPager);
            relativeLayout.addView(indicator, lp4);

            imageLayout.addView(relativeLayout);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:{
                PlaceOrderActivity.actionFromDetails = "";
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Installs the toolbar as the action bar with a custom back arrow and the built-in title
     * hidden, so the two text views carry the shop name and promo.
     */
    private void setupToolbar(){

        Toolbar toolbar = (Toolbar)findViewById(R.id.place_order_toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar_title.setText(PlaceOrderActivity.currentSeller.getShopName());
        toolbar_sub_title.setText(PlaceOrderActivity.currentSeller.getShopPromoDesc());

    }


    /**
     * Returns to the caller with isFromDetails set but no new action name, so actionFromDetails
     * keeps the empty value set in onCreate.
     */
    public void clickedNext(View view) {
        PlaceOrderActivity.isFromDetails = true;
        setResult(RESULT_OK);
        finish();
    }



    /**
     * When the storage permission check returns false, nothing is shown. Otherwise it fills a card
     * layout with the item's image, name, price, MRP, discount and promo text, using the same
     * rules as bindItemDetails, and shows it in a full-width dialog whose Send button shares a
     * picture of that card.
     */
    private void shareItemDialog(SellerItem item) {
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.share_item_on_whats_app_layout, (ViewGroup) findViewById(R.id.share_item_on_whats_app_root));


        // This root view is what sendShareIntent draws into the shared bitmap.
        final LinearLayout parentLayout = (LinearLayout) dialogView.findViewById(R.id.share_item_on_whats_app_root);
        ImageView avail_list_item_image = (ImageView) dialogView.findViewById(R.id.avail_list_item_image);
        AppCompatTextView avail_list_item_name = (AppCompatTextView) dialogView.findViewById(R.id.avail_list_item_name);
        TextView avail_list_item_minPrice = (TextView) dialogView.findViewById(R.id.avail_list_item_minPrice);
        TextView avail_list_item_mrp = (TextView) dialogView.findViewById(R.id.avail_list_item_mrp);
        TextView avail_list_item_discount = (TextView) dialogView.findViewById(R.id.avail_list_item_discount);
        AppCompatTextView avail_list_item_promo = (AppCompatTextView) dialogView.findViewById(R.id.avail_list_item_promo);


        AppCompatTextView share_item_shop_name = (AppCompatTextView) dialogView.findViewById(R.id.share_item_shop_name);
        // The shop name here comes from CurrentContext.currentSeller, not from
        // PlaceOrderActivity.currentSeller as in the toolbar.
        share_item_shop_name.setText(CurrentContext.currentSeller.getShopName());


        String imagePath = item.getItemImage();
        if(imagePath != null && !imagePath.isEmpty()){
            // The image is loaded at 100 by 100 pixels, and the empty icon is shown while it loads
            // and if it fails; a null or empty path shows the empty icon at once.
            Glide.with(getApplicationContext()).load(imagePath).apply(new RequestOptions().override(100, 100).placeholder(R.drawable.empty_icon).error(R.drawable.empty_icon).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)).into(avail_list_item_image);

        }else{
            avail_list_item_image.setImageResource(R.drawable.empty_icon);
        }

        avail_list_item_name.setText(item.getItemName());

        avail_list_item_mrp.setPaintFlags(avail_list_item_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        avail_list_item_promo.setText(item.getItemPromoDesc());


        if (TextUtils.isEmpty(item.getItemMRP())) {
            avail_list_item_minPrice.setText("\u20B9 " + item.getItemPrice()+" / "+item.getItemUOM());
            avail_list_item_mrp.setVisibility(View.GONE);
        } else {
            avail_list_item_mrp.setVisibility(View.VISIBLE);
            // In the card the MRP is shown in red with a strike-through.
            avail_list_item_mrp.setText(Html.fromHtml("<font color='red'>\u20B9 "+item.getItemMRP()+"</font>"));
            avail_list_item_minPrice.setText(Html.fromHtml("\u20B9 "+item.getItemPrice() + " / "+item.getItemUOM()));
        }

        String discount = item.getDiscount();
        if (!TextUtils.isEmpty(discount)) {
            // Same discount format as the details screen: "10P" becomes "10% Off" and "30R"
            // becomes "₹30 Off".
            if (discount.contains("P")) {
                String discountValue = discount.replace("P", "");
                avail_list_item_discount.setText(discountValue + "% Off");
            } else {
                String discountValue = discount.replace("R", "");
                avail_list_item_discount.setText("\u20B9"+discountValue + " Off");
            }
            avail_list_item_discount.setVisibility(View.VISIBLE);
        } else {
            avail_list_item_discount.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //pass the layout via setView()
        builder.setView(dialogView);
        final AlertDialog editDialog = builder.create();
        // Touching outside or pressing back closes the dialog; Cancel also just closes it.
        editDialog.setCancelable(true);

        editDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        editDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Draws the card into a bitmap and shares it.
                sendShareIntent(parentLayout);

            }
        });

        editDialog.show();
        // The dialog is widened to the full screen width after show(), copying its current window
        // attributes so that only the width and height change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(editDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        editDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Draws the view into a bitmap, saves it to a file and offers it through a chooser. If the
     * bitmap or the file is null, nothing is sent.
     */
    private void sendShareIntent(View view){
        Bitmap itemDetailsAsBitmap = captureView(view);
        if(itemDetailsAsBitmap != null){
            File image_file = saveBitmapToFile(itemDetailsAsBitmap);
            if(image_file != null){
                // A content Uri from the app's file provider: a file:// Uri may not leave the app.
                Uri image_uri = ZalvitoFileProvider.getUriForFile(this, Constants.FILE_PROVIDER_AUTHORITY, image_file);
                Intent share_item_whats_app_intent = new Intent(Intent.ACTION_SEND);
                // Restricts the send intent to the one package named here.
                share_item_whats_app_intent.setPackage("com.whatsapp");
                String message = "Order from Shopzy app.\n https://shopzy.example/app ";
                share_item_whats_app_intent.putExtra(Intent.EXTRA_TEXT, message);
                share_item_whats_app_intent.putExtra(Intent.EXTRA_STREAM, image_uri);
                share_item_whats_app_intent.setType("image/*");
                // Lets the receiving app read the content Uri for this share.
                share_item_whats_app_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share_item_whats_app_intent, "Share image File"));
            }
        }



    }

    /**
     * Enables the view's drawing cache only long enough to copy it. The copy made by createBitmap
     * stays valid after the cache is turned off again.
     */
    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap itemDetailsAsBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return itemDetailsAsBitmap;
    }

    /**
     * Writes the bitmap to a new file in a subfolder of the public Pictures directory, creating
     * the folders if needed.
     */
    private File saveBitmapToFile(Bitmap itemDetailsAsBitmap) {

        File imageFile = null;
        try {
            File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The name uses the current time in milliseconds, so successive shares write separate
            // files, for example image_1700000000000.jpg.
            imageFile = new File(sdCardDirectory + "/ShopzyBuyer/" + "image_" + System.currentTimeMillis() + ".jpg");
            imageFile.getParentFile().mkdirs();
            imageFile.createNewFile();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect. The whole image is
            // encoded into memory before being written.
            itemDetailsAsBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            imageFile = null;
        }

        // The path is built before any write. If creating or writing the file fails, null is
        // returned.
        return imageFile;
    }

    /**
     * Supplies the pager's pages, one per image URL. Each page is an inflated layout holding an
     * image that opens the preview screen when tapped.
     */
    public class ViewPagerAdapter extends PagerAdapter{

        private Context context;
        private ArrayList<String> imagePaths = new ArrayList<>();

        public ViewPagerAdapter(Activity context, ArrayList<String> imagePaths) {
            this.context = context;
            // The paths are copied into the adapter's own list, so the page count does not follow
            // later changes to the list that was passed in.
            this.imagePaths.addAll(imagePaths);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Both this method and destroyItem cast the page object to RelativeLayout, so the root
            // of the inflated page layout has to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.ads_screen_list_item_layout, container, false);

            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 500);
            relParams.setMargins(0,15,0,0);

            ImageView imageView = (ImageView) view.findViewById(R.id.ads_list_item_image);
            imageView.setLayoutParams(relParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(getApplicationContext()).load(imagePaths.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);

            container.addView(view);

            // Opens the preview with the outer activity's current item and its full URL list, not
            // just the tapped image.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ItemImagesPreviewActivity.class);
                    intent.putExtra("ItemName", currentItem.getItemName());
                    intent.putStringArrayListExtra("ItemImagesPaths", currentItem.getImageUrlsList());
                    startActivity(intent);
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }


    }



}
