/*
 * Shows the images of one album, chosen by the "ID" intent extra, as swipeable pages, with the
 * "albumName" extra as the toolbar title and an optional "description" extra below the pager. The
 * image list comes from ApplicationData and is copied into AlbumPagerAdapter. Each page loads its
 * image with Glide or the app's ImageLoader, depending on the storage permission, and a tap opens
 * AttachItemsListImage for that image's URL. A touch listener keeps parent views from taking over
 * a swipe while a page is partway scrolled.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.itsronald.widget.ViewPagerIndicator;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.AlbumImage;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;

import java.util.ArrayList;

public class CommunityAlbumView extends AppCompatActivity {

    /**
     * Both handlers are empty, so a permission result triggers nothing on this screen.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }

    };
    @BindView(R.id.album_view_pager)
    ViewPager album_view_pager;
    @BindView(R.id.album_view_pager_indicator)
    ViewPagerIndicator album_view_pager_indicator;
    @BindView(R.id.album_view_description)
    TextView album_view_description;
    /**
     * Holds the "ID" extra that selects which album's images ApplicationData returns.
     */
    private String albumId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_album_view_layout);
        try {
            // bind throws if a bound view is missing or has another type; in that case the
            // activity is finished.
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        // Setup the Toolbar
        setupToolbar();

        albumId = getIntent().getStringExtra("ID");

        // Read once; the adapter copies the list, so later changes in ApplicationData do not reach
        // this pager.
        final ArrayList<AlbumImage> allImages = ApplicationData.INSTANCE.getAlbumImagesAsList(albumId);

        album_view_pager.setOnTouchListener(new View.OnTouchListener() {
                                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                                    // The offset is how far the pager sits past a page
                                                    // boundary. With a width of 1080 and scrollX 2200
                                                    // the offset is 40, inside 10..1070, so parents are
                                                    // told not to intercept; at scrollX 2160 the offset
                                                    // is 0 and nothing is requested.
                                                    final int offset = view.getScrollX() % view.getWidth();
                                                    if (offset > 10 && offset < (view.getWidth() - 10)) {
                                                        album_view_pager.getParent().requestDisallowInterceptTouchEvent(true);
                                                    }
                                                    // Returning false leaves the touch to the
                                                    // ViewPager's own handling.
                                                    return false;
                                                }
                                            }
        );

        final AlbumPagerAdapter adapter = new AlbumPagerAdapter(this, allImages);
        album_view_pager.setAdapter(adapter);
        // The "description" extra must be present; an empty value keeps the layout's default text.
        if (!getIntent().getStringExtra("description").isEmpty()) {
            album_view_description.setText(getIntent().getStringExtra("description"));
        }

    }

    private void setupToolbar() {
        // Get the ActionBar here to configure the way it behaves.
        Toolbar toolbar = findViewById(R.id.toolbar);
        final ImageView toolbarLogo = toolbar.findViewById(R.id.toolbar_app_logo);
        toolbarLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar); // Use the toolbar to perform actions
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The "albumName" extra is wrapped in a font tag so the title renders in white.
            ab.setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">" + getIntent().getStringExtra("albumName") + "</font>"));
            ab.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        // Every item is reported as handled, but only home closes the screen.
        return true;
    }

    /**
     * One page per album image; the page view itself serves as the page's key object.
     */
    private class AlbumPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<AlbumImage> images = new ArrayList<>();
        private ImageLoader imageLoader;

        private AlbumPagerAdapter(Activity activity, ArrayList<AlbumImage> images) {
            this.context = activity;
            this.images.addAll(images);
            this.imageLoader = new ImageLoader(activity);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so an identity comparison is
            // enough.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without attaching, because the page is added to the container explicitly
            // below.
            View layout = inflater.inflate(R.layout.ads_screen_list_item_layout, container, false);
            ImageView imageView = layout.findViewById(R.id.ads_list_item_image);

            // Without the storage write permission the image loads through Glide, with empty_icon
            // as placeholder and error image and all disk caching on; with the permission,
            // ImageLoader is used instead.
            if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Glide.with(CommunityAlbumView.this)
                        .load(images.get(position).getAlbumImageUrl())
                        .apply(new RequestOptions().error(R.drawable.empty_icon).placeholder(R.drawable.empty_icon).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView);
            } else {
                imageLoader.DisplayImage(images.get(position).getAlbumImageUrl(), imageView);
            }

            container.addView(layout);

            // A tap opens AttachItemsListImage with this image's URL, editing off and the origin
            // "AlbumImage".
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CommunityAlbumView.this, AttachItemsListImage.class);
                    intent.putExtra("TYPE", images.get(position).getAlbumImageUrl());
                    intent.putExtra("isEditAllowed", false);
                    intent.putExtra("origin", "AlbumImage");
                    startActivity(intent);

                }
            });
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of ads_screen_list_item_layout to be a RelativeLayout, as
            // isViewFromObject also assumes.
            RelativeLayout view = (RelativeLayout) object;
            container.removeView(view);
        }

    }

}
