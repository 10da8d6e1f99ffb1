/*
 * Connects the view fields of CommunityMyMaidsActivity to the views under its window and releases
 * them in unbind. Binding uses the decor view as the root. A second unbind throws, because the
 * first one clears the target.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

public class CommunityMyMaidsActivity_ViewBinding implements Unbinder {
    private CommunityMyMaidsActivity target;

    @UiThread
    public CommunityMyMaidsActivity_ViewBinding(CommunityMyMaidsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CommunityMyMaidsActivity_ViewBinding(CommunityMyMaidsActivity target, View source) {
        this.target = target;

        // The staff list field is bound to the view with the community_guests_list ID, so that ID
        // must be in the activity's layout and be a ListView.
        target.community_staff_list = Utils.findRequiredViewAsType(source, R.id.community_guests_list, "field 'community_staff_list'", ListView.class);
        target.add_staff_layout = Utils.findRequiredViewAsType(source, R.id.add_staff_layout, "field 'add_staff_layout'", LinearLayout.class);
        // The search box must be a ZalvitoAutoComplete, or the lookup throws with this field's
        // name.
        target.search_staff_details_to_add = Utils.findRequiredViewAsType(source, R.id.search_staff_details_to_add, "field 'search_staff_details_to_add'", ZalvitoAutoComplete.class);
        target.list_heading = Utils.findRequiredViewAsType(source, R.id.list_heading, "field 'list_heading'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunityMyMaidsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the fields so the activity no longer holds these views.
        target.community_staff_list = null;
        target.add_staff_layout = null;
        target.search_staff_details_to_add = null;
        target.list_heading = null;
    }
}
