package com.zalvito.buyer.imageloading;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.zalvito.buyer.R;

/**
 * Glide's set-up, named in the manifest and run once per process before Glide's first load.
 * Glide keeps its request on a view under its own tag id, so that the app's plain setTag and
 * getTag (the ads' and messages' click targets) are left to the app.
 */
public class ZalvitoGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
