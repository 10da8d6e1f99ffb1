/*
 * Wires the four view fields of SelectCommunityMembersActivity by looking up each ID in a source
 * view and casting it to the field's type, and clears them again on unbind. The one-argument
 * constructor uses the window's decor view as the source. findRequiredViewAsType throws when a
 * view is missing or has another type, and the activity's bind call catches that.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.NonScrollListView;
import com.zalvito.buyer.views.ZalvitoAutoComplete;

public class SelectCommunityMembersActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private SelectCommunityMembersActivity target;

    @UiThread
    public SelectCommunityMembersActivity_ViewBinding(SelectCommunityMembersActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectCommunityMembersActivity_ViewBinding(SelectCommunityMembersActivity target, View source) {
        this.target = target;

        target.newly_added_members_list = Utils.findRequiredViewAsType(source, R.id.newly_added_members_list, "field 'newly_added_members_list'", NonScrollListView.class);
        target.newly_added_members_layout = Utils.findRequiredViewAsType(source, R.id.newly_added_members_layout, "field 'newly_added_members_layout'", LinearLayout.class);
        target.community_member_search_view = Utils.findRequiredViewAsType(source, R.id.community_member_search_view, "field 'community_member_search_view'", ZalvitoAutoComplete.class);
        target.add_members_to_group = Utils.findRequiredViewAsType(source, R.id.add_members_to_group, "field 'add_members_to_group'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCommunityMembersActivity target = this.target;
        // A second unbind throws, so unbind must be called only once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.newly_added_members_list = null;
        target.newly_added_members_layout = null;
        target.community_member_search_view = null;
        target.add_members_to_group = null;
    }
}
