/*
 * Robolectric tests of an item's page, opened from a row of the order screen's list. Each test
 * opens the shop through OrderingHost and clicks a row. It then pauses and stops the order screen,
 * as a covering activity would, and builds the ItemsDetailsActivity that the screen started for a
 * result. The first test follows the page to the full-screen pictures, the share chooser and back
 * to the cart. The second checks how the quantity field and the minus button change
 * CurrentContext.selectedItems and the items badge.
 */
package com.zalvito.buyer.ordering;

import static com.zalvito.buyer.ordering.OrderingHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import android.graphics.BitmapFactory;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ItemImagesPreviewActivity;
import com.zalvito.buyer.activities.ItemsDetailsActivity;
import com.zalvito.buyer.activities.OrderSummaryActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class ItemDetailsTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Test
    public void itemDetailsShowThePicturesShareTheItemAndChangeAQuantityTheCartKeeps() throws Exception {
        loginAndLaunch();
        ActivityController<PlaceOrderActivity> controller = openShop(SHOP);
        PlaceOrderActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.place_order_items_list);
        row(list, "Alphonso Mango").performClick();
        // Stopping the order screen here and restarting it at the end follows the lifecycle of a
        // screen covered by a child, so the restart path is what must show the new quantity.
        controller.pause().stop();
        ItemsDetailsActivity details = startedForResult(screen, ItemsDetailsActivity.class).get();
        String shown = texts(details);
        // The shop name, its note, the item, its tagline and the price must appear one per line in
        // this order.
        assertTrue(shown, shown.contains("Green Basket Grocers\nFree delivery above Rs. 300\nAlphonso Mango\nSeason special\n\u20b9  300 / Dozen"));
        assertTrue(shown, shown.contains("20% Off"));
        // The item's first picture, as the server serves it, shows on its page.
        ImageView itemPicture = (ImageView) details.findViewById(R.id.ads_list_item_image);
        // The picture arrives asynchronously, so waitFor polls until the view has a drawable, and
        // its answer is asserted.
        assertTrue(AppHost.waitFor(() -> itemPicture.getDrawable() != null));

        click(details.getWindow().getDecorView(), "Order");
        // Order puts the item in the cart at 1 and plus makes it 2. The badge stays at 1: one item
        // in the cart, even though its quantity is 2.
        details.findViewById(R.id.item_details_item_qty_plus).performClick();
        assertEquals(2, CurrentContext.selectedItems.get("Alphonso Mango").getSelectedItemQuantity());
        assertEquals(1, count(details, R.id.item_details_fab_items_list));

        // The item's pictures, full screen: two thumbnails, and the picture follows a finger.
        details.findViewById(R.id.ads_list_item_image).performClick();
        // The preview is started without a result; its intent carries both picture paths, and the
        // test builds it by hand.
        Intent pictures = shadowOf(details).getNextStartedActivity();
        assertEquals(2, pictures.getStringArrayListExtra("ItemImagesPaths").size());
        ItemImagesPreviewActivity preview = build(ItemImagesPreviewActivity.class, pictures).get();
        assertTrue(texts(preview).contains("Alphonso Mango"));
        assertEquals(2, ((LinearLayout) preview.findViewById(R.id.item_images_preview_thumb_nail_layout)).getChildCount());
        View picture = preview.findViewById(R.id.item_images_preview_image_view);
        // The drag moves from (100, 100) to (160, 130), so the X translation must be 160 minus
        // 100, which is 60, within 0.5.
        drag(picture, 100, 100, 160, 130);
        assertEquals(60f, picture.getTranslationX(), 0.5f);

        // Share: a picture of the item card goes to the chooser as a content Uri.
        details.findViewById(R.id.share_item_on_whats_app).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling on both sides of the positive click runs the work that the dialog and the share
        // post, so the chooser has been started by the time it is read.
        AppHost.idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent names a fixed package, and its stream must be a content Uri that decodes
        // through the content resolver into a bitmap.
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertNotNull(BitmapFactory.decodeStream(details.getContentResolver().openInputStream(stream)));

        // "View Cart" leads back to the order, which opens its summary.
        click(details.getWindow().getDecorView(), "View Cart");
        // After View Cart, the page's result is handed to the order screen, which is then
        // restarted, resumed and idled before its row is read.
        returnResult(screen, details);
        controller.restart().resume();
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(row(list, "Alphonso Mango")).contains("2"));
        // The order screen has started the summary for a result, and the summary must list the
        // quantity of 2 set on the item page.
        OrderSummaryActivity summary = startedForResult(screen, OrderSummaryActivity.class).get();
        assertTrue(texts(summary).contains("Alphonso Mango\nQty : 2"));
    }

    @Test
    public void aQuantityTooLongIsIgnoredAndMinusToZeroEmptiesTheItemsBadge() {
        loginAndLaunch();
        ActivityController<PlaceOrderActivity> controller = openShop(SHOP);
        PlaceOrderActivity screen = controller.get();
        row((ListView) screen.findViewById(R.id.place_order_items_list), "Alphonso Mango").performClick();
        controller.pause().stop();
        ItemsDetailsActivity details = startedForResult(screen, ItemsDetailsActivity.class).get();

        click(details.getWindow().getDecorView(), "Order");
        assertEquals(1, count(details, R.id.item_details_fab_items_list));
        ((EditText) details.findViewById(R.id.item_details_item_quantity)).setText("99999999999");
        assertEquals(1, CurrentContext.selectedItems.get("Alphonso Mango").getSelectedItemQuantity());

        // Minus from 1 reaches 0, which takes the item out of selectedItems entirely and brings
        // the badge to 0.
        details.findViewById(R.id.item_details_item_qty_minus).performClick();
        assertTrue(CurrentContext.selectedItems.isEmpty());
        assertEquals(0, count(details, R.id.item_details_fab_items_list));
    }

    /**
     * All three events share one down time; the move comes 50 ms after it and the up 100 ms after
     * it, with no meta keys.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
