package com.zalvito.buyer.imageloading;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.R;

/**
 * Loads list thumbnails: images from URLs decoded at 128x128, cached in memory and on disk. A
 * missing or failing image shows the empty icon.
 */
public class ThumbImageLoader {

    private static final int THUMB_SIZE = 128;

    private final Context context;

    public ThumbImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .override(THUMB_SIZE, THUMB_SIZE)
                        .dontTransform()
                        .placeholder(R.drawable.empty_icon)
                        .error(R.drawable.empty_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }
}
