/*
 * Attaches the three preview views of ItemImagesPreviewActivity to their fields by id and detaches
 * them again on unbind. The single-argument constructor searches the activity's decor view, so the
 * content view must already be set. A missing or wrongly typed view makes findRequiredViewAsType
 * fail, naming the field in its message.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class ItemImagesPreviewActivity_ViewBinding implements Unbinder
{
    private ItemImagesPreviewActivity target;

    @UiThread
    public ItemImagesPreviewActivity_ViewBinding(ItemImagesPreviewActivity target)
    {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ItemImagesPreviewActivity_ViewBinding(ItemImagesPreviewActivity target,View source)
    {
        this.target = target;

        target.item_images_preview_image_view = Utils.findRequiredViewAsType(source,R.id.item_images_preview_image_view,"field 'item_images_preview_image_view'",ImageView.class);
        target.item_images_preview_thumb_nail_layout = Utils.findRequiredViewAsType(source,R.id.item_images_preview_thumb_nail_layout,"field 'item_images_preview_thumb_nail_layout'",LinearLayout.class);
        target.item_images_preview_thumb_nail_scroll_view = Utils.findRequiredViewAsType(source,R.id.item_images_preview_thumb_nail_scroll_view,"field 'item_images_preview_thumb_nail_scroll_view'",HorizontalScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        ItemImagesPreviewActivity target = this.target;
        // Because target is cleared before the fields are, any later unbind throws instead of
        // running twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.item_images_preview_image_view = null;
        target.item_images_preview_thumb_nail_layout = null;
        target.item_images_preview_thumb_nail_scroll_view = null;
    }
}
