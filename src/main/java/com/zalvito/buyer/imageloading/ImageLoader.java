package com.zalvito.buyer.imageloading;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.R;

/**
 * Loads full-size images from URLs into ImageViews, cached in memory and on disk. A missing or
 * failing image shows the empty icon.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        // The application context outlives the screen that made the loader.
        this.context = context.getApplicationContext();
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.empty_icon)
                        .error(R.drawable.empty_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }
}
