package com.zalvito.buyer.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.andremion.counterfab.CounterFab;
import com.google.gson.Gson;
import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AttachItemsListImage;
import com.zalvito.buyer.activities.OrdersListActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.datamodels.PlacedOrder;
import com.zalvito.buyer.datamodels.SellerDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileOutputStream;

import stubserver.Store;
import stubserver.StubServer;

/** What the ordering tests do as the host, the buyer's earlier steps and the system pickers would. */
class OrderingHost {
    static final String BUYER = "asha@example.com";
    static final String SHOP = "greenbasket@shops.example";

    /** The buyer logged in as LoginActivity leaves it, then the app started from its launcher. */
    static Activity loginAndLaunch() {
        return loginAndLaunch(BUYER);
    }

    static Activity loginAndLaunch(String email) {
        Application app = RuntimeEnvironment.getApplication();
        device();
        StubServer server = AppHost.server();
        ApplicationData.INSTANCE.setApplicationContext(app);
        BuyerDetails buyer = new Gson().fromJson(server.store.find("buyers", "buyerEmailID", email), BuyerDetails.class);
        ApplicationData.INSTANCE.setBuyerDetails(buyer);
        new BuyerDetailsController(app).saveCredentials(email, buyer.getBuyerMobileNuber());
        return AppHost.launch();
    }

    /** What the shopping screens do when a shop is picked: the order screen, its items loaded. */
    static ActivityController<PlaceOrderActivity> openShop(String email) {
        ApplicationData.current_seller = seller(email);
        OrdersListActivity.isRepeatingOrder = false;
        return openOrderScreen();
    }

    /** What "order again" in the orders list does once the order's details are loaded. */
    static ActivityController<PlaceOrderActivity> orderAgain(String orderID) {
        PlacedOrder order = new Gson().fromJson(store().find("orders", "orderID", orderID), PlacedOrder.class);
        order.setSellerDetails(seller(order.getShopMailId()));
        ApplicationData.current_seller = null;
        OrdersListActivity.selectedOrder = order;
        OrdersListActivity.isRepeatingOrder = true;
        return openOrderScreen();
    }

    private static ActivityController<PlaceOrderActivity> openOrderScreen() {
        ActivityController<PlaceOrderActivity> controller = build(PlaceOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class));
        AppHost.waitFor(() -> controller.get().findViewById(R.id.place_order_items_list) != null);
        return controller;
    }

    /** The pictures step's add tile, the picker's "Gallery" and the gallery's answer, then "attach". */
    static void attachFromGallery(PlaceOrderActivity screen, File photo) {
        GridView grid = (GridView) screen.findViewById(R.id.images_fragment_grid);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.attached_image_view).performClick();
        AttachItemsListImage picker = startedForResult(screen, AttachItemsListImage.class).get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction())) throw new AssertionError(pick);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, pickedFromGallery(photo));
        picker.findViewById(R.id.attachRemoveImage).performClick();
        returnResult(screen, picker);
    }

    static int count(Activity screen, int counterFabId) {
        return ((CounterFab) screen.findViewById(counterFabId)).getCount();
    }

    /**
     * A device whose user granted storage and camera, with one shared storage: Pictures/ and
     * DCIM/ under the external storage directory, as the file provider's paths expect. Each test
     * has its own storage folder, so the file provider's static cache of the folder goes too; and
     * a new process has no snackbar of an earlier test waiting to time out.
     */
    static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A seller as the shopping screens get it from the server. */
    static SellerDetails seller(String email) {
        return new Gson().fromJson(AppHost.server().store.find("shops", "shopEmail", email), SellerDetails.class);
    }

    static Store store() {
        return AppHost.server().store;
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppHost.idle();
        return controller;
    }

    /** The activity the caller started for a result, built as Android would. */
    static <T extends Activity> ActivityController<T> startedForResult(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        if (!intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + intent.getComponent());
        return build(type, intent);
    }

    /** Hands the finished child's result back to its caller, as Android does. */
    static void returnResult(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.idle();
    }

    /** Clicks the shown TextView (or Button) with this text under root. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + AppHost.visibleTexts(root));
        view.performClick();
        AppHost.idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row \"" + text + "\" in\n" + AppHost.visibleTexts(list));
    }

    static String texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A photo in the device's camera folder, as the gallery holds it. */
    static File galleryPhoto(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The gallery's answer to ACTION_PICK: a media Uri whose DATA column is the photo's path. */
    static Intent pickedFromGallery(File photo) {
        MediaProvider.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
    }

    static int red() {
        return Color.rgb(200, 30, 30);
    }

    /** Stands in for the system's media store: every image Uri names the last picked photo. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
