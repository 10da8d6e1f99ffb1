/*
 * Looks up the text view and the two buttons of the missing-notifications screen in a view tree
 * and stores them in the activity's fields, and unbind drops those references again. The
 * one-argument constructor searches the window's decor view. A required view that is absent makes
 * the lookup throw.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class MissingNotificationsActivity_ViewBinding implements Unbinder {
  private MissingNotificationsActivity target;

  @UiThread
  public MissingNotificationsActivity_ViewBinding(MissingNotificationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MissingNotificationsActivity_ViewBinding(MissingNotificationsActivity target,
      View source) {
    this.target = target;

    target.missing_notifications_text = Utils.findRequiredViewAsType(source, R.id.missing_notifications_text, "field 'missing_notifications_text'", TextView.class);
    target.enable_auto_start_settings = Utils.findRequiredViewAsType(source, R.id.enable_auto_start_settings, "field 'enable_auto_start_settings'", AppCompatButton.class);
    target.goto_app_settings = Utils.findRequiredViewAsType(source, R.id.goto_app_settings, "field 'goto_app_settings'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MissingNotificationsActivity target = this.target;
    // Because target is nulled on the first unbind, a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.missing_notifications_text = null;
    target.enable_auto_start_settings = null;
    target.goto_app_settings = null;
  }
}
