/*
 * Keeps the form's state in static CurrentContext fields rather than in the activity.
 * selectedItems supplies the request, manual_desc follows every keystroke, and imagePaths backs
 * the picture grid directly. Tapping a grid tile starts AttachItemsListImage with result code
 * 1001, and onActivityResult adds a path to that same list or replaces one in it. On submit, the
 * message is checked and a PlacedOrder is built. The order and a copy of the picture paths then go
 * to SubmitRequestTask, which uploads, creates the order and, on success, resets the shared state
 * before opening the orders list.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.NewOrderController;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.OrderStatusEnum;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.SquareImageView;

import java.io.File;
import java.util.ArrayList;



/**
 * Form for a new service request to the user's community: the request chosen on the community
 * home (CurrentContext.selectedItems), a message (CurrentContext.manual_desc) and attached
 * pictures (CurrentContext.imagePaths, ending with the "ADD NEW" tile). Submitting uploads the
 * pictures and creates the request as an order to ApplicationData.myCommunity, as the community
 * home's one-tap request does, then opens the list of requests.
 */
public class CreateNewServiceRequest extends AppCompatActivity {

    @BindView(R.id.create_new_service_request_layout)
    LinearLayout create_new_service_request_layout;
    @BindView(R.id.create_request_item_layout)
    LinearLayout create_request_item_layout;
    @BindView(R.id.create_request_image)
    ImageView create_request_image;
    @BindView(R.id.create_request_title)
    MarqueeTextView create_request_title;
    @BindView(R.id.create_request_description)
    MarqueeTextView create_request_description;
    @BindView(R.id.create_request_message_input)
    MultiLineEditTextBox create_request_message_input;
    @BindView(R.id.create_request_images_grid)
    NonScrollGridView create_request_images_grid;
    @BindView(R.id.create_request_cancel)
    AppCompatButton create_request_cancel;
    @BindView(R.id.create_request_submit)
    AppCompatButton create_request_submit;

    /**
     * Wraps CurrentContext.imagePaths itself, so onActivityResult and the remove button change
     * that list and then call notifyDataSetChanged to redraw the grid.
     */
    private ImagesGridAdapter gridAdapter;

    /**
     * Both callbacks are empty. After the user answers the permission prompt nothing opens, and
     * the tile has to be tapped again to reach the picture screen.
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
     * Points at the progress dialog of the running SubmitRequestTask, so that onDestroy can
     * dismiss it if the activity goes away while the upload is still in progress.
     */
    private ProgressDialog shownDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_service_request_layout);

        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        ZalvitoPermissions.init(this);

        setupToolbar();

        // Nothing to request without a chosen request and the community it goes to.
        if (CurrentContext.selectedItems.isEmpty() || null == ApplicationData.myCommunity) {
            finish();
            return;
        }

        // Only the first entry in the map's iteration order fills the header. submitRequest still
        // puts every selected item into the request.
        SellerItem item = CurrentContext.selectedItems.values().iterator().next();

        create_request_title.setText(item.getItemName());
        create_request_description.setText(item.getItemPromoDesc());
        // Loads the item picture at 128x128 without a transformation. The empty icon shows while
        // it loads or if loading fails, and the picture is kept in Glide's disk cache.
        Glide.with(this)
                .load(item.getItemImage())
                .apply(new RequestOptions()
                        .override(128, 128)
                        .dontTransform()
                        .error(R.drawable.empty_icon)
                        .placeholder(R.drawable.empty_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(create_request_image);

        // Restores any message typed on an earlier visit. The watcher below copies each edit back
        // into CurrentContext.manual_desc, so the text outlives this activity.
        create_request_message_input.setText(CurrentContext.manual_desc);
        create_request_message_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CurrentContext.manual_desc = editable.toString();
            }
        });

        // Keeps a single "ADD NEW" tile. New pictures are inserted at index 0 in onActivityResult,
        // so the tile stays last, and this check stops a second tile being added each time the
        // screen opens.
        if (!CurrentContext.imagePaths.contains("ADD NEW")) {
            CurrentContext.imagePaths.add("ADD NEW");
        }
        gridAdapter = new ImagesGridAdapter(this, CurrentContext.imagePaths);
        create_request_images_grid.setAdapter(gridAdapter);

        create_request_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        create_request_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed first.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The HTML font tag renders the title in white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">New Request</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The request is built as CommunityHomeFragment.placeOrder builds a one-tap request, with the
     * message as its description and the chosen items with their quantities.
     */
    private void submitRequest() {
        // Trimmed before the check, so a message of only spaces counts as empty and shows the
        // field error instead of submitting.
        String message = create_request_message_input.getText().toString().trim();

        if (message.isEmpty()) {
            create_request_message_input.setError("Please Enter Message");
            return;
        }

        // myCommunity was checked for null in onCreate, which finishes the activity when it is
        // missing.
        String category = ApplicationData.myCommunity.getShopCategory();
        String name = ApplicationData.myCommunity.getShopName();
        // Takes the first three letters of the category and the first four of the shop name,
        // upper-cased; Math.min handles shorter strings. For example, category "Services" and name
        // "Green Park" give "SER_GREE", and the order ID becomes "SER_GREE_" followed by the
        // current time in milliseconds.
        String iid = category.substring(0, Math.min(3, category.length())).toUpperCase()
                + "_" + name.substring(0, Math.min(4, name.length())).toUpperCase();

        PlacedOrder request = new PlacedOrder();
        request.setOrderID(iid + "_" + System.currentTimeMillis());
        request.setBuyerID(ApplicationData.INSTANCE.getBuyerMailId() + Constants.ORDER_BUYER_ID_SEP + ApplicationData.INSTANCE.getBuyerName());
        request.setSellerID(name + Constants.ORDER_SELLER_ID_SEP + ApplicationData.myCommunity.getShopEmail());
        request.setItemsDescription(message);

        StringBuilder selectedItems = new StringBuilder();
        // Each item is written as its name, the separator, its quantity, the separator again and
        // the fixed "A@@" ending. The entries are concatenated with nothing between them.
        for (SellerItem item : CurrentContext.selectedItems.values()) {
            selectedItems.append(item.getItemName()).append(Constants.SELECTED_ITEM_SEP)
                    .append(item.getSelectedItemQuantity()).append(Constants.SELECTED_ITEM_SEP).append("A@@");
        }
        request.setSelectedItems(selectedItems.toString());

        // These empty values stay as they are unless the task uploads at least one picture and
        // then fills in the image names and base URL.
        request.setItemsListImage("");
        request.setItemsListImageUrl("");
        request.setOrderStatus(OrderStatusEnum.OPEN.toString());
        request.setOrderDeliverAdress("Home");
        request.setPaymentStatus("NONE");
        request.setPromoCode("");

        // A new list without the "ADD NEW" tile. The task works on this copy, so later edits to
        // the grid do not change what gets uploaded.
        ArrayList<String> pictures = new ArrayList<>();
        for (String path : CurrentContext.imagePaths) {
            if (!path.equalsIgnoreCase("ADD NEW")) {
                pictures.add(path);
            }
        }

        new SubmitRequestTask(this, pictures).execute(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // As in ImagesFragment: "EMPTY" adds a new picture at the front, any other TYPE is the path
        // of the picture that was edited.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // The tile's tag travels as TYPE. "EMPTY" comes from the add tile, and anything else
            // is the path the tapped picture had.
            String newImagePath = data.getStringExtra("PATH");
            if (!TextUtils.isEmpty(newImagePath)) {
                String type = data.getStringExtra("TYPE");
                if (type.equalsIgnoreCase("EMPTY")) {
                    CurrentContext.imagePaths.add(0, newImagePath);
                } else {
                    // indexOf finds the slot of the edited picture's old path, so the new path
                    // takes its place and the order of the grid is kept.
                    CurrentContext.imagePaths.set(CurrentContext.imagePaths.indexOf(type), newImagePath);
                }
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows each shared path as a tile. "ADD NEW" becomes a padded add-photo icon tagged "EMPTY"
     * with no remove button. Any other entry is decoded from its file, tagged with its path and
     * given a visible remove button.
     */
    private class ImagesGridAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;
        private Activity activity;

        private ImagesGridAdapter(Activity activity, final ArrayList<String> images) {
            super(activity, R.layout.attached_images_grid_item, images);
            this.activity = activity;
        }

        private class ViewHolder {
            SquareImageView imageView;
            ImageButton removeButton;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view already carries its ViewHolder in its tag. Only a new view is
            // inflated, and the inflater is fetched the first time one is needed.
            if (convertView == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.attached_images_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (SquareImageView) convertView.findViewById(R.id.attached_image_view);
                viewHolder.removeButton = (ImageButton) convertView.findViewById(R.id.remove_attached_image_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reads the shared list directly. It is the same list the adapter was built on, so
            // this matches getItem(position).
            String imagePath = CurrentContext.imagePaths.get(position);
            if (imagePath.equalsIgnoreCase("ADD NEW")) {
                viewHolder.imageView.setPadding(10, 10, 10, 10);
                viewHolder.imageView.setImageResource(R.drawable.ic_add_a_photo_black_48dp);
                viewHolder.imageView.setTag("EMPTY");
                viewHolder.removeButton.setVisibility(View.GONE);
            } else {
                // The whole file is decoded into a bitmap on every bind, with no scaling.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                viewHolder.imageView.setPadding(0, 0, 0, 0);
                viewHolder.imageView.setImageBitmap(bitmap);
                viewHolder.imageView.setTag(imagePath);
                viewHolder.removeButton.setVisibility(View.VISIBLE);
            }

            // The tag set above tells the picture screen whether to add a new picture ("EMPTY") or
            // edit the one at that path.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without write access to storage, the tap only asks for the permission and
                    // does not open the picture screen.
                    if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(CreateNewServiceRequest.this, AttachItemsListImage.class);
                        intent.putExtra("TYPE", (String) v.getTag());
                        intent.putExtra("isEditAllowed", true);
                        startActivityForResult(intent, 1001);
                    } else {
                        ZalvitoPermissions.askForPermission(CreateNewServiceRequest.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                    }
                }
            });

            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the picture file from storage and then drops its path. position is
                    // the one captured when this view was bound, and notifyDataSetChanged rebinds
                    // the grid so the tiles after it get their new positions.
                    new File(CurrentContext.imagePaths.get(position)).delete();
                    CurrentContext.imagePaths.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Uploads the pictures to ORDER_IMAGE_UPLOAD_URL as "<orderID>_<n>.jpg", then creates the
     * request with PLACE_NEW_ORDER_URL. Yields the request only when the server's statuscode is
     * 200; null is reported as a failed request.
     */
    private class SubmitRequestTask extends AsyncTask<PlacedOrder, Void, PlacedOrder> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private ArrayList<String> pictures;

        private SubmitRequestTask(final Activity activity, ArrayList<String> pictures) {
            this.activity = activity;
            this.pictures = pictures;
            // Created here on the UI thread, because the constructor runs where execute is called
            // from.
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setCancelable(false);
            // Recorded in the activity so onDestroy can dismiss it.
            shownDialog = progressDialog;
            progressDialog.show();

            // The custom layout is set after show(), because ProgressDialog builds its own content
            // when it is first shown and would otherwise replace this layout.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView info = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);

            info.setText("Submitting request...");
        }

        @Override
        protected PlacedOrder doInBackground(final PlacedOrder... requests) {
            PlacedOrder request = requests[0];
            NewOrderController orderController = new NewOrderController(activity);

            try {
                // Runs even with no pictures. A null result means the upload failed, and the
                // request is then never created.
                String imageNames = orderController.uploadPictures(request.getOrderID(), pictures);
                if (null == imageNames) {
                    return null;
                }
                // With no pictures, the request keeps the empty image name and URL set in
                // submitRequest.
                if (pictures.size() > 0) {
                    request.setItemsListImage(imageNames);
                    request.setItemsListImageUrl(Constants.Urls.ORDERS_IMAGE_BASE_URL);
                }
                if (orderController.createOrder(request)) {
                    return request;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A false from createOrder and any exception both end here, and onPostExecute turns
            // null into the failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(final PlacedOrder request) {
            super.onPostExecute(request);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (null != request) {
                // The requests list loads again, so the new request shows in it.
                ApplicationData.INSTANCE.getServiceRequests().clear();

                // Resets the shared form state, including putting back the single "ADD NEW" tile,
                // so the next request starts from a blank form.
                CurrentContext.selectedItems.clear();
                CurrentContext.manual_desc = "";
                CurrentContext.imagePaths.clear();
                CurrentContext.imagePaths.add("ADD NEW");

                // The extra opens the list in its community mode.
                Intent i = new Intent(activity, OrdersListActivity.class);
                i.putExtra("isCommunity", true);
                startActivity(i);
                // Finishing removes this form from the back stack, so back from the list does not
                // return to a request that was already sent.
                finish();
            } else {
                Toast.makeText(activity, "Failed to send request", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
