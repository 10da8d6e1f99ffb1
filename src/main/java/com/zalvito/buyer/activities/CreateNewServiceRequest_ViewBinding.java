/*
 * Attaches the views of a CreateNewServiceRequest screen to that object's fields, and later
 * detaches them, in the form the ButterKnife library uses. The constructor looks up nine views by
 * resource id in a source view tree and assigns each to a field of the target. unbind clears those
 * fields and the stored target, and it can succeed only once per binding.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;
import com.zalvito.buyer.views.NonScrollGridView;

public class CreateNewServiceRequest_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null marks a binding whose views have already
   * been released.
   */
  private CreateNewServiceRequest target;

  /**
   * Binds against the activity's window decor view, so the activity's content view must already be
   * set or the lookups below fail.
   */
  @UiThread
  public CreateNewServiceRequest_ViewBinding(CreateNewServiceRequest target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateNewServiceRequest_ViewBinding(CreateNewServiceRequest target, View source) {
    this.target = target;

    // Each lookup is required: Utils.findRequiredViewAsType throws IllegalStateException when the
    // id is missing from source or the view is not of the given class, and the quoted field name
    // is used in that message.
    target.create_new_service_request_layout = Utils.findRequiredViewAsType(source, R.id.create_new_service_request_layout, "field 'create_new_service_request_layout'", LinearLayout.class);
    target.create_request_item_layout = Utils.findRequiredViewAsType(source, R.id.create_request_item_layout, "field 'create_request_item_layout'", LinearLayout.class);
    target.create_request_image = Utils.findRequiredViewAsType(source, R.id.create_request_image, "field 'create_request_image'", ImageView.class);
    target.create_request_title = Utils.findRequiredViewAsType(source, R.id.create_request_title, "field 'create_request_title'", MarqueeTextView.class);
    target.create_request_description = Utils.findRequiredViewAsType(source, R.id.create_request_description, "field 'create_request_description'", MarqueeTextView.class);
    target.create_request_message_input = Utils.findRequiredViewAsType(source, R.id.create_request_message_input, "field 'create_request_message_input'", MultiLineEditTextBox.class);
    target.create_request_images_grid = Utils.findRequiredViewAsType(source, R.id.create_request_images_grid, "field 'create_request_images_grid'", NonScrollGridView.class);
    target.create_request_cancel = Utils.findRequiredViewAsType(source, R.id.create_request_cancel, "field 'create_request_cancel'", AppCompatButton.class);
    target.create_request_submit = Utils.findRequiredViewAsType(source, R.id.create_request_submit, "field 'create_request_submit'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateNewServiceRequest target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so a second unbind call reaches the
    // exception above instead of touching the activity again.
    this.target = null;

    // Nulling each field releases the target's references to the views once the binding ends.
    target.create_new_service_request_layout = null;
    target.create_request_item_layout = null;
    target.create_request_image = null;
    target.create_request_title = null;
    target.create_request_description = null;
    target.create_request_message_input = null;
    target.create_request_images_grid = null;
    target.create_request_cancel = null;
    target.create_request_submit = null;
  }
}
