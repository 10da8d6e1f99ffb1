/*
 * Lets the buyer attach pictures to an order. A grid shows the paths held in the shared
 * CurrentContext.imagePaths list: an entry equal to "ADD NEW" is drawn as an add-photo
 * placeholder, and every other entry is decoded from its file. Tapping a cell opens
 * AttachItemsListImage with request code 1001 and passes the cell's tag as TYPE. onActivityResult
 * then inserts, replaces or removes a path in that same list and refreshes the grid, while the
 * remove button deletes the file and its entry directly. Storage write permission is checked when
 * the view is created and again before a tap opens the picture screen.
 */
package com.zalvito.buyer.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.AttachItemsListImage;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.SquareImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagesFragment extends BaseContainerFragment {

    /**
     * Backed by CurrentContext.imagePaths itself, so every in-place change to that list needs
     * notifyDataSetChanged on this adapter before the grid shows it.
     */
    private ImagesGridAdapter gridAdapter;

    /**
     * Both outcomes of the permission request do nothing here; the grid is built either way, and
     * the permission is checked again when a cell is tapped.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
        }
    };

    @BindView(R.id.images_fragment_grid)
    GridView images_fragment_grid;

    @BindView(R.id.images_fragment_hint)
    MarqueeTextView images_fragment_hint;

    @BindView(R.id.images_fragment_title)
    MarqueeTextView images_fragment_title;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_o_images_fragment_layout, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        // The permission helper is given the host activity before checkPermission is used further
        // down.
        ZalvitoPermissions.init(getActivity());
        images_fragment_title.setText(Html.fromHtml("Attach Pictures"));
        // The comparison is exact and case-sensitive, so any category other than "Grocery" gets
        // the prescription hint.
        if (CurrentContext.currentSeller.getShopCategory().equals("Grocery")) {
            images_fragment_hint.setText("Take Pictures of Grocery List.");
        } else {
            images_fragment_hint.setText("Take Pictures of Prescriptions.");
        }

        // The adapter shares this list with onActivityResult and the remove button, which both
        // change it in place.
        gridAdapter = new ImagesGridAdapter(getActivity(), CurrentContext.imagePaths);
        images_fragment_grid.setAdapter(gridAdapter);
        images_fragment_grid.requestFocus();

        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        }

        // Records on the host activity which order step is showing.
        PlaceOrderActivity.currentFragment = "AddImage";
        return view;
    }


    /**
     * When the platform says a rationale is due, a dialog comes first: OK asks for the permission
     * and Cancel does nothing, so the next tap on a cell asks again.
     */
    private void requestStoragePermission() {
        // When permission is not granted by user, show them message why this permission is needed.
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog("To attach image to Order,This permission must be granted",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ZalvitoPermissions.askForPermission(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    permissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


        } else {
            // Otherwise directly ask for permission
            ZalvitoPermissions.askForPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    permissionCallback);
        }
    }

    /**
     * Builds and shows a two-button dialog; each listener runs only when its own button is
     * pressed.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up button behaves like the back key.
        if (item.getItemId() == android.R.id.home) {

            ((AppCompatActivity) getActivity()).onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results from the picture screen started with code 1001 are handled;
        // anything else only reaches the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // A non-empty PATH means a picture was taken or edited, and TYPE tells which cell it
            // came from.
            String newImagePath = data.getStringExtra("PATH");
            if (!TextUtils.isEmpty(newImagePath)) {
                String type = data.getStringExtra("TYPE");
                // TYPE "EMPTY" comes from the placeholder cell, so the new path is put at the
                // front; for example, [ADD NEW] becomes [new, ADD NEW].
                if (type.equalsIgnoreCase("EMPTY")){
                    CurrentContext.imagePaths.add(0,newImagePath);
                }else {
                    // Any other TYPE is the old path of the edited picture, looked up by value;
                    // for example, [a, b] with TYPE b becomes [a, new].
                    int index = CurrentContext.imagePaths.indexOf(type);
                    CurrentContext.imagePaths.set(index,newImagePath); // Replace the edited image's path
                }
                gridAdapter.notifyDataSetChanged();

                // Only a PlaceOrderActivity host has a quick summary that counts these pictures.
                if (getActivity() instanceof  PlaceOrderActivity){
                    ((PlaceOrderActivity)getActivity()).updateQuickSummary();
                }
            } else if (data.getBooleanExtra("isOldImageDeleted", false)) {
                // The picture was removed in the preview: TYPE is its old path.
                CurrentContext.imagePaths.remove(data.getStringExtra("TYPE"));
                gridAdapter.notifyDataSetChanged();
                if (getActivity() instanceof  PlaceOrderActivity){
                    ((PlaceOrderActivity)getActivity()).updateQuickSummary();
                }
            }
        }
    }

    /**
     * getView reads each path directly from CurrentContext.imagePaths by position, which works
     * because that list is also the adapter's backing list.
     */
    public class ImagesGridAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;
        private Activity activity;

        /**
         * The activity is kept only to fetch the layout inflater lazily in getView.
         */
        public ImagesGridAdapter(Activity activity, final ArrayList<String> images) {
            super(activity, R.layout.attached_images_grid_item, images);
            this.activity = activity;
        }

        /**
         * Keeps a cell's two views in the cell's tag, so that recycled cells skip findViewById.
         */
        public class ViewHolder {
            SquareImageView imageView;
            ImageButton removeButton;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A cell is inflated only when the grid has none to recycle.
            if (convertView == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.attached_images_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (SquareImageView) convertView.findViewById(R.id.attached_image_view);
                viewHolder.removeButton = (ImageButton) convertView.findViewById(R.id.remove_attached_image_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String imagePath = CurrentContext.imagePaths.get(position);
            // The placeholder is matched ignoring case. It gets a padded icon, the tag "EMPTY" so
            // that a tap opens the picture screen for a new picture, and no remove button.
            if (imagePath.equalsIgnoreCase("ADD NEW")){
                viewHolder.imageView.setPadding(10,10,10,10);
                viewHolder.imageView.setImageResource(R.drawable.ic_add_a_photo_black_48dp);
                viewHolder.imageView.setTag("EMPTY");
                viewHolder.removeButton.setVisibility(View.GONE);
            }else {
                // The file at the stored path is decoded on each bind, and the tag keeps that path
                // for the click handler.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                viewHolder.imageView.setPadding(0,0,0,0);
                viewHolder.imageView.setImageBitmap(bitmap);
                viewHolder.imageView.setTag(imagePath);
                viewHolder.removeButton.setVisibility(View.VISIBLE);
            }


            // Listeners are set again on every bind, so a recycled cell acts on its current entry
            // and not on the one it showed before.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        // The tag becomes TYPE: either "EMPTY" or this cell's path, which
                        // onActivityResult uses to insert or replace.
                        String imagePath = (String)v.getTag();
                        Intent intent = new Intent(getActivity(), AttachItemsListImage.class);
                        intent.putExtra("TYPE", imagePath);
                        // INDEX is the last position of the list as a string, whatever cell was
                        // tapped; for example, three entries give "2".
                        intent.putExtra("INDEX",""+(CurrentContext.imagePaths.size() - 1));
                        intent.putExtra("isEditAllowed", true);
                        intent.putExtra("origin", "ImagesFragment");
                        startActivityForResult(intent,1001);

                    }
                    else
                    {
                        // Without the permission, a tap only asks for it again.
                        requestStoragePermission();
                    }
                }
            });

            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this cell was last bound; the file is
                    // deleted from storage before its entry leaves the list.
                    File file = new File(CurrentContext.imagePaths.get(position));
                    file.delete();
                    CurrentContext.imagePaths.remove(position);
                    notifyDataSetChanged();
                    if (getActivity() instanceof  PlaceOrderActivity){
                        ((PlaceOrderActivity)getActivity()).updateQuickSummary();
                    }
                }
            });
            return convertView;
        }
    }
}
