/*
 * Finds the views of a ResidentDetailsActivity and assigns them to its fields, then sets those
 * fields back to null on unbind. The one-argument constructor searches from the activity's decor
 * view; the two-argument one accepts any root view that contains the same ids. Each lookup uses
 * the required-view helper, so a missing id stops construction with an error naming the field.
 * unbind may succeed only once: it drops the activity reference first and throws if that reference
 * is already gone.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;

public class ResidentDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards is how a repeated unbind is detected.
     */
    private ResidentDetailsActivity residentDetailsActivity;

    @UiThread
    public ResidentDetailsActivity_ViewBinding(ResidentDetailsActivity residentDetailsActivity) {
        // The decor view is the window's root, so every view in the activity's content layout lies
        // beneath it.
        this(residentDetailsActivity, residentDetailsActivity.getWindow().getDecorView());
    }

    @UiThread
    public ResidentDetailsActivity_ViewBinding(ResidentDetailsActivity target, View source) {
        // Kept so that unbind can later clear the fields of this same activity.
        this.residentDetailsActivity = target;

        // Each line looks up one id under source and casts it to the field's type; the quoted
        // string only labels the field in the error raised when the view is absent.
        target.r_d_resident_name = Utils.findRequiredViewAsType(source, R.id.r_d_resident_name, "field 'r_d_resident_name'", MarqueeTextView.class);
        target.r_d_resident_apt_details = Utils.findRequiredViewAsType(source, R.id.r_d_resident_apt_details, "field 'r_d_resident_apt_details'", MarqueeTextView.class);
        target.r_d_resident_owner = Utils.findRequiredViewAsType(source, R.id.r_d_resident_owner, "field 'r_d_resident_owner'", MarqueeTextView.class);
        target.resident_details_people_layout = Utils.findRequiredViewAsType(source, R.id.resident_details_people_layout, "field 'resident_details_people_layout'", LinearLayout.class);
        target.resident_details_vehicles_layout = Utils.findRequiredViewAsType(source, R.id.resident_details_vehicles_layout, "field 'resident_details_vehicles_layout'", LinearLayout.class);
        target.resident_details_pets_content = Utils.findRequiredViewAsType(source, R.id.resident_details_pets_content, "field 'resident_details_pets_content'", LinearLayout.class);
        target.resident_details_proofs_content = Utils.findRequiredViewAsType(source, R.id.resident_details_proofs_content, "field 'resident_details_proofs_content'", LinearLayout.class);
        target.resident_details_add_new = Utils.findRequiredViewAsType(source, R.id.resident_details_add_new, "field 'resident_details_add_new'", FloatingActionButton.class);
        target.resident_business_profile_layout = Utils.findRequiredViewAsType(source, R.id.resident_business_profile_layout, "field 'resident_business_profile_layout'", LinearLayout.class);
        target.resident_details_pets_layout = Utils.findRequiredViewAsType(source, R.id.resident_details_pets_layout, "field 'resident_details_pets_layout'", LinearLayout.class);
        // These three fields are named differently from their r_d_profile_pic ids; the error text
        // uses the field name, not the id.
        target.user_profile_pic_image = Utils.findRequiredViewAsType(source, R.id.r_d_profile_pic_image, "field 'user_profile_pic_image'", AppCompatImageView.class);
        target.user_profile_pic_edit = Utils.findRequiredViewAsType(source, R.id.r_d_profile_pic_edit, "field 'user_profile_pic_edit'", FloatingActionButton.class);
        target.user_profile_pic_upload = Utils.findRequiredViewAsType(source, R.id.r_d_profile_pic_upload, "field 'user_profile_pic_upload'", ProgressBar.class);
        target.owner_tenants_subtitle = Utils.findRequiredViewAsType(source, R.id.owner_tenants_subtitle, "field 'owner_tenants_subtitle'", TextView.class);
        target.owner_tenants_layout = Utils.findRequiredViewAsType(source, R.id.owner_tenants_layout, "field 'owner_tenants_layout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResidentDetailsActivity target = this.residentDetailsActivity;
        // A second call lands here, because the first call already set the reference to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding stops referring to the activity.
        this.residentDetailsActivity = null;

        // Every field set in the constructor is reset to null here, so the activity no longer
        // holds references to the bound views.
        target.r_d_resident_name = null;
        target.r_d_resident_apt_details = null;
        target.r_d_resident_owner = null;
        target.resident_details_people_layout = null;
        target.resident_details_vehicles_layout = null;
        target.resident_details_pets_content = null;
        target.resident_details_proofs_content = null;
        target.resident_details_add_new = null;
        target.resident_business_profile_layout = null;
        target.resident_details_pets_layout = null;
        target.user_profile_pic_image = null;
        target.user_profile_pic_edit = null;
        target.user_profile_pic_upload = null;
        target.owner_tenants_subtitle = null;
        target.owner_tenants_layout = null;
    }
}
