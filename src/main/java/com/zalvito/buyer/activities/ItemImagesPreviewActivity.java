/*
 * Shows a large preview of an item's images, with touch handling from MultiTouchListener on the
 * main view. When more than one path is passed, it also shows a horizontal strip of thumbnails
 * that switch the main image when tapped. Paths come from the "ItemImagesPaths" string list extra
 * and the toolbar title from "ItemName". Every image load goes through Glide with the same
 * placeholder and error icon and full disk caching, so a path tapped again is served from cache.
 */
package com.zalvito.buyer.activities;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.R;
import com.zalvito.buyer.viewhelpers.MultiTouchListener;

import java.util.ArrayList;

public class ItemImagesPreviewActivity extends AppCompatActivity
{
    @BindView(R.id.item_images_preview_image_view)
    ImageView item_images_preview_image_view;
    @BindView(R.id.item_images_preview_thumb_nail_layout)
    LinearLayout item_images_preview_thumb_nail_layout;
    @BindView(R.id.item_images_preview_thumb_nail_scroll_view)
    HorizontalScrollView item_images_preview_thumb_nail_scroll_view;

    private Matrix imageMatrix;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_images_preview_layout);
        try
        {
            ButterKnife.bind(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.finish();
        }

        // The first path is shown in the main view in both branches below, so the list needs at
        // least one entry.
        ArrayList<String> itemImages = getIntent().getStringArrayListExtra("ItemImagesPaths");

        setupToolbar();

        // The strip starts empty so it ends up holding exactly one thumbnail per path.
        item_images_preview_thumb_nail_layout.removeAllViews();
        imageMatrix = item_images_preview_image_view.getImageMatrix();

        // With a single image the thumbnail strip is hidden entirely. With two or more, one
        // thumbnail per path is added and the first image still starts in the main view.
        if (itemImages.size() == 1)
        {
            Glide.with(getApplicationContext())
                    .load(itemImages.get(0))
                    .apply(new RequestOptions()
                    .placeholder(R.drawable.empty_icon)
                    .error(R.drawable.empty_icon)
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(item_images_preview_image_view);

            item_images_preview_thumb_nail_scroll_view.setVisibility(View.GONE);
            item_images_preview_image_view.setOnTouchListener(new MultiTouchListener());
        }
        else
        {
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(final String imagePath : itemImages)
            {
                View thumbNailView = createThumbnailView(imagePath,layoutInflater);
                item_images_preview_thumb_nail_layout.addView(thumbNailView);
            }

            Glide.with(getApplicationContext())
                    .load(itemImages.get(0))
                    .apply(new RequestOptions()
                    .placeholder(R.drawable.empty_icon)
                    .error(R.drawable.empty_icon)
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(item_images_preview_image_view);

            item_images_preview_image_view.setOnTouchListener(new MultiTouchListener());
        }
    }

    /**
     * Inflates one grid cell, loads the path into it at thumbnail size, and makes a tap load the
     * same path into the main preview.
     */
    private View createThumbnailView(final String imagePath,LayoutInflater layoutInflater)
    {
        // The cell is inflated without a parent, so its root layout_ attributes are ignored and
        // the strip's defaults apply when it is added.
        View gridView = layoutInflater.inflate(R.layout.o_p_image_grid_item,null);

        ImageView imageView = (ImageView)gridView.findViewById(R.id.o_p_image_view);
        imageView.setPadding(2,2,2,2);

        // override(128,128) limits decoding to thumbnail size, while dontTransform keeps Glide
        // from cropping or fitting the bitmap.
        Glide.with(getApplicationContext())
                .load(imagePath)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.empty_icon)
                        .error(R.drawable.empty_icon)
                        .override(128,128)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Glide.with(getApplicationContext())
                        .load(imagePath)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.empty_icon)
                                .error(R.drawable.empty_icon)
                                .dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(item_images_preview_image_view);

                // Setting an identity matrix drops any matrix transform left on the view from the
                // previous image, so the new one starts untransformed.
                item_images_preview_image_view.setImageMatrix(new Matrix());
            }
        });

        return gridView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the up arrow is handled; any other item returns false without calling super.
        switch(id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;

                default:
                    break;
        }
        return false;
    }

    /**
     * Hides the app logo and shows the ItemName extra as a white title through an HTML font tag; a
     * missing extra shows the text "null".
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView app_logo_image_view = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        app_logo_image_view.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getIntent().getStringExtra("ItemName") + "</font>") );
            supportActionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }
}
