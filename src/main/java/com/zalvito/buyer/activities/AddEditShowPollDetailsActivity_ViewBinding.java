/*
 * Binds every view field of the poll activity from its layout when constructed, and clears those
 * fields when unbind is called, following ButterKnife's Unbinder contract. One constructor looks
 * views up under the activity's window decor view, and the other looks them up under any given
 * root. Both then resolve each id, cast it and assign it to the activity. The add/edit views and
 * the show views are bound in one pass, so the layout must contain both groups. unbind may run
 * only once per binding.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class AddEditShowPollDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; once it is null, the bindings count as cleared.
   */
  private AddEditShowPollDetailsActivity target;

  @UiThread
  public AddEditShowPollDetailsActivity_ViewBinding(AddEditShowPollDetailsActivity target) {
    // The decor view is the root of the activity's whole window, so every id set in its content
    // view can be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEditShowPollDetailsActivity_ViewBinding(AddEditShowPollDetailsActivity target,
      View source) {
    this.target = target;

    // Each findRequiredViewAsType call finds the view by id under source and casts it to the given
    // class. If the view is missing or of another type, ButterKnife throws an
    // IllegalStateException whose message uses the quoted field description, so construction fails
    // at the first bad id.
    target.add_edit_poll_details_ll = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_details_ll, "field 'add_edit_poll_details_ll'", LinearLayout.class);
    target.add_edit_poll_name = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_name, "field 'add_edit_poll_name'", AppCompatEditText.class);
    target.add_edit_poll_description = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_description, "field 'add_edit_poll_description'", AppCompatEditText.class);
    target.add_edit_poll_start_date_txt = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_start_date_txt, "field 'add_edit_poll_start_date_txt'", AppCompatTextView.class);
    target.add_edit_poll_start_date_btn = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_start_date_btn, "field 'add_edit_poll_start_date_btn'", AppCompatImageView.class);
    target.add_edit_poll_end_date_txt = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_end_date_txt, "field 'add_edit_poll_end_date_txt'", AppCompatTextView.class);
    target.add_edit_poll_end_date_btn = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_end_date_btn, "field 'add_edit_poll_end_date_btn'", AppCompatImageView.class);
    target.add_edit_poll_add_option = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_add_option, "field 'add_edit_poll_add_option'", AppCompatEditText.class);
    target.add_edit_poll_add_option_btn = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_add_option_btn, "field 'add_edit_poll_add_option_btn'", AppCompatButton.class);
    // These two buttons keep their edit_bill_head names as they stand; they are bound from this
    // layout like the poll views around them.
    target.edit_bill_head_cancel = Utils.findRequiredViewAsType(source, R.id.edit_bill_head_cancel, "field 'edit_bill_head_cancel'", AppCompatButton.class);
    target.edit_bill_head_save = Utils.findRequiredViewAsType(source, R.id.edit_bill_head_save, "field 'edit_bill_head_save'", AppCompatButton.class);
    target.add_edit_poll_options_ll = Utils.findRequiredViewAsType(source, R.id.add_edit_poll_options_ll, "field 'add_edit_poll_options_ll'", LinearLayout.class);


    // The show group is bound in the same pass as the add/edit group, so every id below must be
    // present too, whichever mode the activity displays.
    target.show_poll_details_ll = Utils.findRequiredViewAsType(source, R.id.show_poll_details_ll, "field 'show_poll_details_ll'", LinearLayout.class);
    target.show_poll_name = Utils.findRequiredViewAsType(source, R.id.show_poll_name, "field 'show_poll_name'", TextView.class);
    target.show_poll_description = Utils.findRequiredViewAsType(source, R.id.show_poll_description, "field 'show_poll_description'", TextView.class);
    target.show_poll_start_date = Utils.findRequiredViewAsType(source, R.id.show_poll_start_date, "field 'show_poll_start_date'", TextView.class);
    target.show_poll_end_date = Utils.findRequiredViewAsType(source, R.id.show_poll_end_date, "field 'show_poll_end_date'", TextView.class);
    target.show_poll_options_results_ll = Utils.findRequiredViewAsType(source, R.id.show_poll_options_results_ll, "field 'show_poll_options_results_ll'", LinearLayout.class);
    // Bound as a RadioGroup, so the view with this id must be a RadioGroup or a subclass, or the
    // cast check above throws.
    target.show_poll_options_rg = Utils.findRequiredViewAsType(source, R.id.show_poll_options_rg, "field 'show_poll_options_rg'", RadioGroup.class);
    target.show_poll_options_label = Utils.findRequiredViewAsType(source, R.id.show_poll_options_label, "field 'show_poll_options_label'", TextView.class);
    target.show_poll_status = Utils.findRequiredViewAsType(source, R.id.show_poll_status, "field 'show_poll_status'", TextView.class);
    target.show_poll_visibility = Utils.findRequiredViewAsType(source, R.id.show_poll_visibility, "field 'show_poll_visibility'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditShowPollDetailsActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the views means a repeated call stops at the check above instead
    // of reaching the nulling again.
    this.target = null;

    // Setting each field to null drops the activity's references to its views, so the view tree is
    // not kept reachable through these fields, and later reads in the activity see null.
    target.add_edit_poll_details_ll = null;
    target.add_edit_poll_name = null;
    target.add_edit_poll_description = null;
    target.add_edit_poll_start_date_txt = null;
    target.add_edit_poll_start_date_btn = null;
    target.add_edit_poll_end_date_txt = null;
    target.add_edit_poll_end_date_btn = null;
    target.add_edit_poll_add_option = null;
    target.add_edit_poll_add_option_btn = null;
    target.edit_bill_head_cancel = null;
    target.edit_bill_head_save = null;
      target.add_edit_poll_options_ll = null;

    // The show group fields are cleared the same way; a field bound in the constructor but not
    // cleared here would keep its view referenced.
    target.show_poll_details_ll = null;
    target.show_poll_name = null;
    target.show_poll_description = null;
    target.show_poll_start_date = null;
    target.show_poll_end_date = null;
    target.show_poll_options_results_ll = null;
    target.show_poll_options_rg = null;
    target.show_poll_options_label = null;
    target.show_poll_status = null;
    target.show_poll_visibility = null;
  }
}
