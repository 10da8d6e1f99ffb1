/*
 * Assigns the activity's six view fields by looking up each id in a source view, and clears them
 * again on unbind. The one-argument constructor uses the activity window's decor view as that
 * source. Each lookup gets a field description to use in its error when the view is missing or has
 * another type.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class PaymentRequestActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null.
   */
  private PaymentRequestActivity target;

  @UiThread
  public PaymentRequestActivity_ViewBinding(PaymentRequestActivity target) {
    // Binding runs after setContentView, so the decor view already contains the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentRequestActivity_ViewBinding(PaymentRequestActivity target, View source) {
    this.target = target;

    target.payment_request_card_seller_name = Utils.findRequiredViewAsType(source, R.id.payment_request_card_seller_name, "field 'payment_request_card_seller_name'", TextView.class);
    target.payment_request_purpose = Utils.findRequiredViewAsType(source, R.id.payment_request_purpose, "field 'payment_request_purpose'", EditText.class);
    target.payment_request_amount = Utils.findRequiredViewAsType(source, R.id.payment_request_amount, "field 'payment_request_amount'", EditText.class);
    target.payment_request_disclaimer_text = Utils.findRequiredViewAsType(source, R.id.payment_request_disclaimer_text, "field 'payment_request_disclaimer_text'", TextView.class);
    target.payment_request_proceed_button = Utils.findRequiredViewAsType(source, R.id.payment_request_proceed_button, "field 'payment_request_proceed_button'", Button.class);
    target.payment_request_purpose_txt = Utils.findRequiredViewAsType(source, R.id.payment_request_purpose_txt, "field 'payment_request_purpose_txt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentRequestActivity target = this.target;
    // A second unbind call throws instead of silently clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.payment_request_card_seller_name = null;
    target.payment_request_purpose = null;
    target.payment_request_amount = null;
    target.payment_request_disclaimer_text = null;
    target.payment_request_proceed_button = null;
    target.payment_request_purpose_txt = null;
  }
}
