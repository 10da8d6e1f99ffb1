/*
 * Connects ImagesFragment's three annotated view fields to views found in the inflated layout, and
 * clears them again later. The constructor fails if an id is missing or has another view type.
 * unbind nulls the fields and the target, and a second call throws IllegalStateException.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;

public class ImagesFragment_ViewBinding implements Unbinder {
    private ImagesFragment target;

    @UiThread
    public ImagesFragment_ViewBinding(ImagesFragment target, View source) {
        this.target = target;

        target.images_fragment_grid = Utils.findRequiredViewAsType(source, R.id.images_fragment_grid, "field 'images_fragment_grid'", GridView.class);
        target.images_fragment_hint = Utils.findRequiredViewAsType(source, R.id.images_fragment_hint, "field 'images_fragment_hint'", MarqueeTextView.class);
        target.images_fragment_title = Utils.findRequiredViewAsType(source, R.id.images_fragment_title, "field 'images_fragment_title'", MarqueeTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImagesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are cleared, so a repeated unbind finds null and
        // is rejected.
        this.target = null;

        target.images_fragment_grid = null;
        target.images_fragment_hint = null;
        target.images_fragment_title = null;
    }
}
