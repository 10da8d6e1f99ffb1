/*
 * Binds the views of an AddGuestDetailsActivity layout into that activity's fields, and later
 * clears them. The constructor looks up each view by resource ID under a root view, which by
 * default is the window's decor view, and casts it to the widget type the field expects. unbind()
 * drops the held activity and nulls every bound field. The binding must be built after the
 * activity's content view is set, and unbind may run only once.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class AddGuestDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null here means the bindings were already cleared, and unbind
   * checks for that.
   */
  private AddGuestDetailsActivity target;

  @UiThread
  public AddGuestDetailsActivity_ViewBinding(AddGuestDetailsActivity target) {
    // The decor view is the root of everything set through setContentView, so each layout ID can
    // be found under it; if this runs before the content view exists, the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddGuestDetailsActivity_ViewBinding(AddGuestDetailsActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the ID is missing from the layout or the view is not
    // of the given class. The quoted field text is put into that error, so dropping or retyping
    // any of these IDs fails here at construction rather than at first use.
    target.guest_name_val = Utils.findRequiredViewAsType(source, R.id.guest_name_val, "field 'guest_name_val'", AppCompatEditText.class);
    target.guest_number_val = Utils.findRequiredViewAsType(source, R.id.guest_number_val, "field 'guest_number_val'", AppCompatEditText.class);
    target.guest_email_id_val = Utils.findRequiredViewAsType(source, R.id.guest_email_id_val, "field 'guest_email_id_val'", AppCompatEditText.class);
    target.guest_entry_date_text = Utils.findRequiredViewAsType(source, R.id.guest_entry_date_text, "field 'guest_entry_date_text'", AppCompatTextView.class);
    target.guest_entry_date_btn = Utils.findRequiredViewAsType(source, R.id.guest_entry_date_btn, "field 'guest_entry_date_btn'", AppCompatImageView.class);
    target.guest_entry_time_text = Utils.findRequiredViewAsType(source, R.id.guest_entry_time_text, "field 'guest_entry_time_text'", AppCompatTextView.class);
    target.guest_entry_time_btn = Utils.findRequiredViewAsType(source, R.id.guest_entry_time_btn, "field 'guest_entry_time_btn'", AppCompatImageView.class);
    target.guest_details_cancel = Utils.findRequiredViewAsType(source, R.id.guest_details_cancel, "field 'guest_details_cancel'", AppCompatButton.class);
    target.guest_details_save = Utils.findRequiredViewAsType(source, R.id.guest_details_save, "field 'guest_details_save'", AppCompatButton.class);
    target.invitation_text = Utils.findRequiredViewAsType(source, R.id.invitation_text, "field 'invitation_text'", AppCompatTextView.class);
    target.invitation_otp = Utils.findRequiredViewAsType(source, R.id.invitation_otp, "field 'invitation_otp'", AppCompatTextView.class);
    target.guest_details_card = Utils.findRequiredViewAsType(source, R.id.guest_details_card, "field 'guest_details_card'", CardView.class);
    target.guest_invitation_card = Utils.findRequiredViewAsType(source, R.id.guest_invitation_card, "field 'guest_invitation_card'", CardView.class);
    target.guest_invitation_layout = Utils.findRequiredViewAsType(source, R.id.guest_invitation_layout, "field 'guest_invitation_layout'", LinearLayout.class);
    target.share_invitation_layout = Utils.findRequiredViewAsType(source, R.id.share_invitation_layout, "field 'share_invitation_layout'", LinearLayout.class);
    // This field is bound as an AppCompatButton, so the activity's field must be declared with a
    // type that button can be assigned to.
    target.share_invitation_card = Utils.findRequiredViewAsType(source, R.id.share_invitation_card, "field 'share_invitation_card'", AppCompatButton.class);
    target.send_invitation_message = Utils.findRequiredViewAsType(source, R.id.send_invitation_message, "field 'send_invitation_message'", AppCompatButton.class);
    target.invitation_title = Utils.findRequiredViewAsType(source, R.id.invitation_title, "field 'invitation_title'", AppCompatTextView.class);
    target.invitation_guest_name = Utils.findRequiredViewAsType(source, R.id.invitation_guest_name, "field 'invitation_guest_name'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is read and cleared before the fields are touched, so a second call throws
    // IllegalStateException instead of nulling the fields again.
    AddGuestDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound field on the activity is null, so any code in the activity that
    // runs after unbind and uses these views meets null.
    target.guest_name_val = null;
    target.guest_number_val = null;
    target.guest_email_id_val = null;
    target.guest_entry_date_text = null;
    target.guest_entry_date_btn = null;
    target.guest_entry_time_text = null;
    target.guest_entry_time_btn = null;
    target.guest_details_cancel = null;
    target.guest_details_save = null;
    target.invitation_text = null;
    target.invitation_otp = null;
    target.guest_details_card = null;
    target.guest_invitation_card = null;
    target.guest_invitation_layout = null;
    target.share_invitation_layout = null;
    target.share_invitation_card = null;
    target.send_invitation_message = null;
    target.invitation_title = null;
    target.invitation_guest_name = null;
  }
}
