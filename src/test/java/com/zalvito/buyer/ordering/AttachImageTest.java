/*
 * Robolectric tests of the picture picker, AttachItemsListImage, built directly or reached from
 * the order screen's pictures step. Each test gives it a TYPE of "EMPTY" or a file path and feeds
 * it camera, gallery or editor answers through shadows. It then clicks attachRemoveImage and
 * checks the result code and the file in the result's PATH extra. pickedFromGallery sets the
 * single static path that MediaProvider returns for every image Uri, so only the latest picked
 * photo can be read.
 */
package com.zalvito.buyer.ordering;

import static com.zalvito.buyer.ordering.OrderingHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AttachItemsListImage;
import com.zalvito.buyer.activities.PlaceOrderActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class AttachImageTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Before
    public void setUp() {
        // Needed because most tests here build the picker without loginAndLaunch, which would
        // otherwise call device() to reset permissions, shared storage and the static caches.
        device();
    }

    /** AttachItemsListImage as the pictures step starts it for a tile. */
    private static AttachItemsListImage picker(String type) {
        // Tests pass TYPE either as "EMPTY" or as the path of a file to attach. After "EMPTY" they
        // find a choice dialog, where item 0 starts a gallery pick and item 1 starts the camera.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachItemsListImage.class)
                .putExtra("TYPE", type).putExtra("INDEX", "0").putExtra("isEditAllowed", true)
                .putExtra("origin", "ImagesFragment");
        return build(AttachItemsListImage.class, intent).get();
    }

    /**
     * The attach view must finish the picker; tests that expect a cancel ignore the returned
     * intent and read only the result code.
     */
    private static Intent attach(AttachItemsListImage picker) {
        picker.findViewById(R.id.attachRemoveImage).performClick();
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void aPhotoTakenWithTheCameraAndThenEditedIsAttachedScaledDown() throws Exception {
        AttachItemsListImage picker = picker("EMPTY");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its photo where it was asked to.
        Bitmap photo = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(red());
        try (OutputStream out = picker.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        // The editor returns its saved copy.
        shadowOf(picker).clickMenuItem(R.id.edit_attached_image);
        Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The editor is reached through a wrapper intent whose EXTRA_INTENT holds the EDIT action.
        assertEquals("android.intent.action.EDIT", ((Intent) edit.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(picker).receiveResult(edit, Activity.RESULT_OK, pickedFromGallery(galleryPhoto("edited.jpg", Color.BLUE)));

        Intent result = attach(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("EMPTY", result.getStringExtra("TYPE"));
        Bitmap attached = BitmapFactory.decodeFile(result.getStringExtra("PATH"));
        // The blue centre pixel shows that the edited copy was attached: 1200 by 800 scaled by
        // 0.75 gives 900 by 600, keeping the 3:2 shape. The colour check uses thresholds because
        // JPEG colours are lossy.
        assertEquals(900, attached.getWidth());
        assertEquals(600, attached.getHeight());
        int pixel = attached.getPixel(450, 300);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void aPictureRemovedInThePreviewLeavesTheOrder() throws Exception {
        loginAndLaunch();
        PlaceOrderActivity screen = openShop(SHOP).get();
        click(screen.getWindow().getDecorView(), "Next");
        click(screen.getWindow().getDecorView(), "Next");
        attachFromGallery(screen, galleryPhoto("list.jpg", red()));
        assertEquals(1, count(screen, R.id.place_order_fab_attach_picture));

        GridView grid = (GridView) screen.findViewById(R.id.images_fragment_grid);
        // Tile 0 is the picture just attached, since attachFromGallery treats the last tile as the
        // add tile. Removing it and then attaching sends back a result that drops the picture.
        grid.getChildAt(0).findViewById(R.id.attached_image_view).performClick();
        AttachItemsListImage picker = startedForResult(screen, AttachItemsListImage.class).get();
        shadowOf(picker).clickMenuItem(R.id.add_item_remove_image);
        attach(picker);
        returnResult(screen, picker);

        // The badge is back to 0, and only the add tile is left.
        assertEquals(0, count(screen, R.id.place_order_fab_attach_picture));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aPictureOnTheDeviceIsCopiedBeforeThePicturesFolderExists() throws Exception {
        // The folder is deleted first, so the picker has to create it when it copies the file
        // named by TYPE; the assertion also passes when the folder never existed.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ZalvitoBuyer");
        assertTrue(!folder.exists() || deleteAll(folder));
        File path = new File(attach(picker(galleryPhoto("receipt.jpg", red()).getAbsolutePath())).getStringExtra("PATH"));
        assertEquals(folder, path.getParentFile());
        // The copy keeps the 1200 pixel width that galleryPhoto wrote.
        assertEquals(1200, BitmapFactory.decodeFile(path.getPath()).getWidth());
    }

    @Test
    public void aFileThatIsNoPictureIsNotAttached() throws Exception {
        // The file keeps its .jpg name in the camera folder but holds plain text. Whether given as
        // a TYPE path or picked from the gallery, it must end in RESULT_CANCELED.
        File notes = galleryPhoto("notes.jpg", red());
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        AttachItemsListImage picker = picker(notes.getAbsolutePath());
        attach(picker);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        picker = picker("EMPTY");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, pickedFromGallery(notes));
        attach(picker);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /**
     * Depth first: listFiles returns null for a plain file, which ends the recursion. Only the top
     * file's delete result is returned.
     */
    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children) deleteAll(child);
        return file.delete();
    }
}
