/*
 * Lets the user preview one image and, when editing is allowed, attach, replace, crop or remove
 * it. onCreate reads the TYPE extra: an empty value or EMPTY opens a Gallery/Camera chooser, an
 * http or https address is shown by Glide and downloaded again in the background, and anything
 * else is read as a local file path. Every source ends in saveBitmapToFile, which sets imageFile.
 * The camera and the crop editor write to that same path, and onActivityResult rescales what they
 * wrote. attachImage turns the final imageFile and imageDeleted state into the result Intent.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.R;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.ZalvitoFileProvider;
import com.zalvito.buyer.viewhelpers.MultiTouchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Previews one image and returns it to the caller as a local file. The file is always
 * image_<timestamp>.jpg under Pictures/ZalvitoBuyer.
 */
public class AttachItemsListImage extends AppCompatActivity {

    /**
     * Shows the current image. It is replaced by each scaled bitmap, and by the placeholder after
     * removal.
     */
    private ImageView imageView;

    /**
     * Value of the TYPE extra. It chooses the image source in onCreate and is sent back unchanged
     * by attachImage.
     */
    private String type="";

    /**
     * The local copy that attachImage returns as PATH. saveBitmapToFile sets it and resets it to
     * null when writing fails; removal also clears it. While it is null, attaching cannot return
     * OK with a path.
     */
    private File imageFile;

    /**
     * Comes from the isEditAllowed extra. When it is false, the menu actions are hidden, the title
     * reads Picture Preview, and attaching only discards the copy.
     */
    private boolean editAllowed=false;

    /**
     * True only when the remove action actually deleted the file. It lets attachImage report the
     * removal when no new image has replaced it.
     */
    private boolean imageDeleted=false;

    /**
     * Taken once in onCreate, so every capture, edit output and save in this activity instance
     * uses one file name, and each write replaces the last. A recreated activity gets a new
     * timestamp.
     */
    private Long timestamp;

    /**
     * Visible only while Glide is loading a remote image.
     */
    private ProgressBar progressBar;


    final PermissionCallback storagePermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }
    };

    final PermissionCallback cameraPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_items_list_image);
        ZalvitoPermissions.init(this);
        Intent intent=getIntent();
        type =intent.getStringExtra("TYPE");
        // Defaults to false when the caller sends no flag, so a bare launch is preview only.
        editAllowed=intent.getBooleanExtra("isEditAllowed",false);
        imageView=(ImageView)findViewById(R.id.att_items_list_image_view);
        progressBar=(ProgressBar)findViewById(R.id.image_loading_progress_bar);
        timestamp = System.currentTimeMillis();
        // Creates the directory all saved paths live in, before the local-path copy below writes
        // there. If it is missing, later writes throw exceptions that are only logged.
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "ZalvitoBuyer");
        if (!imageStorageDir.exists())
            imageStorageDir.mkdirs();
        // TextUtils.isEmpty also covers a missing TYPE extra, so a launch with no image opens the
        // source chooser.
        if(TextUtils.isEmpty(type) || type.equals("EMPTY")){
            showImageSourceDialog();
        }
        else if(type.startsWith("http://") || type.startsWith("https://")){
            // Glide only displays the remote image. The separate download in loadBitmapFromUrl
            // produces the file that can be attached.
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(type)
                    .apply(new RequestOptions()
                            .error(R.drawable.ic_add_a_photo_white_36dp)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener() {
                        // Both callbacks hide the progress bar and return false, so Glide still
                        // puts the loaded image or the error drawable into imageView.
                        @Override
                        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
                            return hideProgressOnReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        public boolean hideProgressOnReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(imageView);
            // Runs alongside Glide. Until it finishes, imageFile is null, and attaching without
            // choosing another image cancels.
            loadBitmapFromUrl(type);
        }
        else{
            // A local path is copied to the timestamped file at full size, without the 900-pixel
            // scaling that picked images get.
            Bitmap bitmap= BitmapFactory.decodeFile(type);
            // An unreadable file decodes to null: nothing is copied, so attaching cancels.
            if (bitmap != null)
                saveBitmapToFile(bitmap);
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnTouchListener(new MultiTouchListener());
        setActionBarView();


        findViewById(R.id.attachRemoveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachImage();
            }
        });
        // Both permissions are requested up front. The gallery and camera actions check again and
        // ask once more if a permission is still missing.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestStoragePermission();
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.CAMERA))
            requestCameraPermission();
    }

    /**
     * Back and the toolbar home arrow delete the copy without setting a result, so the caller
     * receives the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        if(imageFile!=null)
            imageFile.delete();
        super.onBackPressed();
    }

    /**
     * Chooses the result from the current state, in this order. Preview mode deletes the copy and
     * finishes without a result. A present file returns RESULT_OK with PATH and TYPE. A successful
     * removal returns RESULT_OK with an empty PATH and isOldImageDeleted. Anything else cancels. A
     * file saved after a removal wins over the removal.
     */
    public void attachImage(){
        if(!editAllowed){
            if(imageFile!=null)
                imageFile.delete();
            finish();
        }
        else if (imageFile != null) {
            Intent intent = new Intent();
            intent.putExtra("PATH", imageFile.getAbsolutePath());
            intent.putExtra("TYPE", type);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else if(imageDeleted){
            Intent intent = new Intent();
            intent.putExtra("PATH", "");
            intent.putExtra("isOldImageDeleted",true);
            intent.putExtra("TYPE", type);
            if(imageFile!=null)
                imageFile.delete();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else{
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void showImageSourceDialog(){
        // The click handler matches these labels by their text, so renaming a label needs the same
        // change there.
        final CharSequence[] items = { "Gallery", "Camera",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Get Image From");
        // Not cancelable, so the dialog closes only through one of its three items; Cancel
        // finishes the activity with no result.
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Gallery")) {
                    // Without storage permission the picker does not open. The permission is
                    // requested, and the user has to choose Gallery again.
                    if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 2: onActivityResult turns the gallery result into a file
                        // path.
                        startActivityForResult(intent, 2);
                    } else
                        requestStoragePermission();
                } else if (items[item].equals("Camera")) {
                    openCamera();
                } else if (items[item].equals("Cancel")) {
                    finish();
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        if (ZalvitoPermissions.checkPermission(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write straight to the timestamped path, which onActivityResult
            // reads back for request code 1.
            File imageFile = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                            + "/ZalvitoBuyer/image_" + timestamp + ".jpg");
            // Below API 21 a plain file Uri is passed. From API 21 on, a content Uri from
            // ZalvitoFileProvider under Constants.FILE_PROVIDER_AUTHORITY is passed instead.
            if (Build.VERSION.SDK_INT < 21)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            else
                intent.putExtra(MediaStore.EXTRA_OUTPUT, ZalvitoFileProvider.getUriForFile(this, Constants.FILE_PROVIDER_AUTHORITY, imageFile));
            // If no app can take the capture, only a toast is shown and the current image stays.
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Not able to open camera", Toast.LENGTH_LONG).show();
            }
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or edit leaves the current image and file as they were.
        if (resultCode == RESULT_CANCELED)
            return;
        // Request code 1: reads the capture from the path that openCamera gave the camera, then
        // scales it and saves it over that same file.
        if (requestCode == 1) {
            File imageFile = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                            + "/ZalvitoBuyer/image_" + timestamp + ".jpg");
            imageFile.setWritable(true);
            try {
                String imagePath = imageFile.getAbsolutePath();
                displayScaledImage(imagePath);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getApplicationContext(),
                        "Sorry - your device doesn't support camera!",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            try {
                // The picked content Uri is turned into a file path through the MediaStore DATA
                // column. A null intent or a null cursor throws NullPointerException, which
                // cancels the whole activity. A null path only shows the snackbar in
                // displayScaledImage.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);
                cursor.close();
                displayScaledImage(imagePath);
            } catch (NullPointerException npe) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == 3) {
            if (data == null || data.getData() == null) {
                displayScaledImage(new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        + "/ZalvitoBuyer/image_" + timestamp + ".jpg").getAbsolutePath());
                return;
            }
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);
                cursor.close();
                displayScaledImage(imagePath);
            } catch (NullPointerException npe) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Decodes the file at roughly the needed size and draws it into a bitmap whose longer side is
     * capped at 900 pixels. It then turns the image upright from its EXIF orientation, shows it,
     * and saves it as the copy to attach. Example: a 4000x3000 photo has aspect 1.33 and scale
     * 900/4000 = 0.225, so the target is 900x675.
     */
    private void displayScaledImage(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            Snackbar.make(findViewById(R.id.attach_image_layout),"Image path was empty",Snackbar.LENGTH_LONG).show();
            return;
        }
        Bitmap newBitmap = null;
        Bitmap bitmap = null;
        BitmapFactory.Options bo = new BitmapFactory.Options();
        // The first pass reads only the dimensions into bo. It allocates no pixels and returns
        // null.
        bo.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(filePath, bo);
        final int originalHeight = bo.outHeight;
        final int originalWidth = bo.outWidth;
        final int max = 900;
        float scaleValue = 0.0f;
        float aspectRatio = 0.0f;
        int newWidth = originalWidth;
        int newHeight = originalHeight;
        aspectRatio = (float) originalWidth / (float) originalHeight;
        // Images within 900x900 keep their size. Otherwise the longer side becomes 900 and the
        // other side keeps the ratio; a square becomes 900x900.
        if (originalHeight > max || originalWidth > max) {
            if (aspectRatio < 1) {
                scaleValue = max / (float) originalHeight;
                newWidth = (int) (scaleValue * originalWidth);
                newHeight = max;
            } else if (aspectRatio > 1) {
                scaleValue = max / (float) originalWidth;
                newWidth = max;
                newHeight = (int) (originalHeight * scaleValue);
            } else {
                newHeight = max;
                newWidth = max;
            }
        }
        // For the 4000x3000 example the sample size is 4, so the full decode produces a 1000x750
        // bitmap instead of twelve million pixels.
        bo.inSampleSize = calculateInSampleSize(bo, newWidth, newHeight);
        bo.inJustDecodeBounds = false;
        bo.inDither = false;
        bo.inPurgeable = true;
        bo.inInputShareable = true;
        bo.inTempStorage = new byte[16 * 1024];
        // On OutOfMemoryError, bitmap keeps the null from the bounds pass, which the check below
        // then catches.
        try {
            bitmap = BitmapFactory.decodeFile(filePath, bo);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // A file that does not decode leaves the current image as it is.
        if (bitmap == null)
            return;
        try {
            // RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas are
            // not kept.
            newBitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the full decode, bo.outWidth and bo.outHeight hold the decoded size. The decoder
        // rounds the sample size down to a power of two, so these ratios map the actual bitmap
        // onto the target. In the example, ratioX = 900/1000 = 0.9. The bitmap is drawn at 450 -
        // 500 = -50, and scaling by 0.9 about x = 450 moves that edge to 0, filling the width.
        float ratioX = newWidth / (float) bo.outWidth;
        float ratioY = newHeight / (float) bo.outHeight;
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,
                middleY - bitmap.getHeight() / 2, new Paint(
                        Paint.FILTER_BITMAP_FLAG));
        // Once drawn, the decoded bitmap is no longer needed; recycling frees its pixels before
        // the rotated copy is made.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // ORIENTATION_ROTATE_90 == 6
        // ORIENTATION_ROTATE_270 == 8
        // ORIENTATION_NORMAL == 1
        // ORIENTATION_ROTATE_180 == 3
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag reads as 0, and any value other than 6, 3 or 8 leaves the matrix as
            // identity, so the bitmap is copied unrotated. A 90 or 270 degree turn swaps the
            // sides, so 900x675 becomes 675x900.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0,
                    newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            // If the EXIF data cannot be read, the unrotated scaled bitmap is shown and saved.
            e.printStackTrace();
        }
        imageView.setImageBitmap(newBitmap);
        imageView.setVisibility(View.VISIBLE);
        // Saving last makes the file match what the preview shows, replacing any earlier copy at
        // the same path.
        saveBitmapToFile(newBitmap);
    }

    /**
     * The title depends on editAllowed, so this runs after onCreate has read that extra. The logo
     * view inside the toolbar is hidden.
     */
    public void setActionBarView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView appIcon=(ImageView)toolbar.findViewById(R.id.toolbar_app_logo);
        appIcon.setVisibility(View.GONE);
        String title="Picture Preview";
        if(editAllowed)
            title="Attach Picture";
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is wrapped in a font tag so it renders white.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.attach_image_view_edit, menu);
        // Items are hidden by position, so whichever items sit first, second and third in the menu
        // resource are the ones hidden in preview mode.
        if(!editAllowed) {
            MenuItem cameraButton = menu.getItem(0);
            if(cameraButton!=null)
                cameraButton.setVisible(false);

            MenuItem deleteButton = menu.getItem(1);
            if(deleteButton!=null)
                deleteButton.setVisible(false);

            MenuItem editButton = menu.getItem(2);
            if(editButton!=null)
                editButton.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true; every other branch returns false, even after handling the item.
        switch(item.getItemId()){
            case android.R.id.home : onBackPressed(); return true;

            case R.id.add_item_remove_image:
                // Deletes the saved copy and shows the placeholder. imageDeleted records whether
                // the delete succeeded, so a failed delete leaves attaching to cancel.
                if(imageFile!=null) {
                    imageDeleted = imageFile.delete();
                    imageFile = null;
                    imageView.setImageResource(R.drawable.ic_add_a_photo_white_36dp);
                }
                break;

            case R.id.edit_attached_image:
                // Cropping needs an existing copy. The edit Intent reads the saved file and names
                // that same timestamped path as its output.
                if(imageFile!=null) {
                    File imageFile = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES)
                                    + "/ZalvitoBuyer/image_" + timestamp + ".jpg");
                    Intent intent = new Intent("android.intent.action.EDIT");
                    intent.putExtra("crop", "true");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The Uris follow the same API 21 split as openCamera.
                    if(Build.VERSION.SDK_INT < 21){
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                        intent.setDataAndType(Uri.fromFile(this.imageFile), "image/*");
                    }
                    else{
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, ZalvitoFileProvider.getUriForFile(this, Constants.FILE_PROVIDER_AUTHORITY, imageFile));
                        intent.setDataAndType(ZalvitoFileProvider.getUriForFile(this, Constants.FILE_PROVIDER_AUTHORITY, this.imageFile), "image/*");
                    }
                    // setFlags replaces the flags added above, so only the read and write grants are sent.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, "Select");
                    // Request code 3 returns through the same MediaStore path lookup as the
                    // gallery result, or reads the output file when the editor returns no address.
                    startActivityForResult(chooser, 3);
                }
                else
                    Toast.makeText(getApplicationContext(),"attach image first",Toast.LENGTH_SHORT).show();
                break;

            // Opens the same Gallery/Camera chooser as an empty TYPE, so a new image replaces the
            // current copy.
            case R.id.add_item_attach_image : showImageSourceDialog(); break;

        }
        return false;
    }

    /**
     * Downloads the address a second time on an AsyncTask. doInBackground fetches and decodes the
     * bitmap off the main thread, and onPostExecute saves it on the main thread, which is where
     * imageFile gets set.
     */
    private void loadBitmapFromUrl(String url){
        new AsyncTask<String, String, Bitmap>(){
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapDownloaded(bitmap);
            }

            protected Bitmap doInBackground(String... args) {
                String imageUrl = args[0];
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                try{
                    URL url = new URL(imageUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    inputStream = httpURLConnection.getInputStream();
                    // A response that is not an image decodes to null, and an IOException also
                    // returns null.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } catch (IOException e){
                    return null;
                } finally {
                    // The stream is closed and the connection released whether the download
                    // succeeded or not.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (httpURLConnection != null)
                        httpURLConnection.disconnect();
                }
            }

            protected void onBitmapDownloaded(Bitmap bitmap){
                // a failed download yields no bitmap to save
                if (bitmap != null)
                    saveBitmapToFile(bitmap);
            }
        } . execute(url);
    }

    /**
     * Writes the bitmap to the timestamped path, replacing any earlier contents, and points
     * imageFile at it. Any IO failure leaves imageFile null, so attachImage cannot return a path
     * whose write failed.
     */
    private void saveBitmapToFile(Bitmap bitmap){
        try {
            imageFile=new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES)
                    + "/ZalvitoBuyer/image_" + timestamp  + ".jpg");
            imageFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is encoded as PNG into memory first, then written to the file in one
            // call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            byte[] bitmapData = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException fileNotFoundException){
            fileNotFoundException.printStackTrace();
            imageFile = null;
        }
        catch (IOException ioException){
            ioException.printStackTrace();
            imageFile = null;
        }
    }


    /**
     * Returns the decode sample size. It starts from the smaller of the rounded height and width
     * ratios to the requested size, then raises it until the sampled pixel count is at most twice
     * the requested area. Example: 4000x3000 to 900x675 gives round(4.44) = 4 for both ratios, and
     * 12,000,000 / 16 = 750,000 is under the cap of 1,215,000, so 4 is returned. An image already
     * within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // With sample size n, the decode holds about totalPixels / n² pixels. The loop raises n
        // whenever rounding has left that count above the cap.
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * When a rationale is due, the request waits until the user presses OK in an explanation
     * dialog; otherwise it is made at once. Both paths report to storagePermissionCallback.
     */
    private void requestStoragePermission() {
        if (ZalvitoPermissions
                .shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRationaleDialog("To attach picture,This permission must be granted", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions
                            .askForPermission(AttachItemsListImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCallback);
        }
    }

    /**
     * Same flow as requestStoragePermission, but for the camera, reporting to
     * cameraPermissionCallback.
     */
    private void requestCameraPermission() {
        if (ZalvitoPermissions
                .shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showRationaleDialog("To capture picture,This permission must be granted", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions
                            .askForPermission(AttachItemsListImage.this, Manifest.permission.CAMERA, cameraPermissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.CAMERA, cameraPermissionCallback);
        }
    }

    /**
     * Each button closes the dialog after its listener runs, so a listener that does nothing
     * simply dismisses it.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton("OK", positiveButtonListener).
                setNegativeButton("Cancel", negativeButtonListener).create().show();
    }

}
