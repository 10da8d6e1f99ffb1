/*
 * Holds the ButterKnife view binding for PaymentResultActivity. The constructor looks up the five
 * result TextViews by id under a root view and stores them in the activity's fields. unbind nulls
 * those fields again and may be called only once per binding.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class PaymentResultActivity_ViewBinding implements Unbinder {
  private PaymentResultActivity target;

  @UiThread
  public PaymentResultActivity_ViewBinding(PaymentResultActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentResultActivity_ViewBinding(PaymentResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the view is missing or of another type; the field
    // description text is used in that error.
    target.payment_result_seller_name = Utils.findRequiredViewAsType(source, R.id.payment_result_seller_name, "field 'payment_result_seller_name'", TextView.class);
    target.payment_result_status = Utils.findRequiredViewAsType(source, R.id.payment_result_status, "field 'payment_result_status'", TextView.class);
    target.payment_result_amount = Utils.findRequiredViewAsType(source, R.id.payment_result_amount, "field 'payment_result_amount'", TextView.class);
    target.payment_result_time = Utils.findRequiredViewAsType(source, R.id.payment_result_time, "field 'payment_result_time'", TextView.class);
    target.payment_result_payment_id = Utils.findRequiredViewAsType(source, R.id.payment_result_payment_id, "field 'payment_result_payment_id'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentResultActivity target = this.target;
    // A second unbind on the same binding throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payment_result_seller_name = null;
    target.payment_result_status = null;
    target.payment_result_amount = null;
    target.payment_result_time = null;
    target.payment_result_payment_id = null;
  }
}
