/*
 * Connects the view fields of CommunityManageBillsActivity to the views in its window and later
 * releases them. ButterKnife.bind in the activity's onCreate creates it for the window's decor
 * view, and each lookup there must succeed or binding fails. unbind nulls every bound field and
 * may run only once per binding.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityManageBillsActivity_ViewBinding implements Unbinder {
    private CommunityManageBillsActivity target;

    @UiThread
    public CommunityManageBillsActivity_ViewBinding(CommunityManageBillsActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CommunityManageBillsActivity_ViewBinding(CommunityManageBillsActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type. ButterKnife throws, naming
        // the field, when it is missing or of another type, and the activity's catch around bind
        // answers that by calling finish().
        target.r_d_previous_amount = Utils.findRequiredViewAsType(source, R.id.r_d_previous_amount, "field 'r_d_previous_amount'", TextView.class);
        target.r_d_cancel_btn = Utils.findRequiredViewAsType(source, R.id.r_d_cancel_btn, "field 'r_d_cancel_btn'", AppCompatButton.class);
        target.r_d_submit_btn = Utils.findRequiredViewAsType(source, R.id.r_d_submit_btn, "field 'r_d_submit_btn'", AppCompatButton.class);
        target.r_d_current_month_bill_heads = Utils.findRequiredViewAsType(source, R.id.r_d_current_month_bill_heads, "field 'r_d_current_month_bill_heads'", LinearLayout.class);
        target.r_d_current_month_bill_label = Utils.findRequiredViewAsType(source, R.id.r_d_current_month_bill_label, "field 'r_d_current_month_bill_label'", TextView.class);
        target.out_standing_amount = Utils.findRequiredViewAsType(source, R.id.out_standing_amount, "field 'out_standing_amount'", TextView.class);
        target.r_d_current_month_name_label = Utils.findRequiredViewAsType(source, R.id.r_d_current_month_name_label, "field 'r_d_current_month_name_label'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunityManageBillsActivity target = this.target;
        // Unbinding twice throws, since the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the fields so the activity no longer holds these views.
        target.r_d_previous_amount = null;
        target.r_d_cancel_btn = null;
        target.r_d_submit_btn = null;
        target.r_d_current_month_bill_heads = null;
        target.r_d_current_month_bill_label = null;
        target.out_standing_amount = null;
        target.r_d_current_month_name_label = null;
    }
}
