/*
 * ButterKnife binding for ChangeCurrentLocation: it looks up the "or" label in the activity's
 * window, assigns it to the activity's field, and clears that field again on unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

//Butter Knife class - binds view elements.
public class ChangeCurrentLocation_ViewBinding implements Unbinder {
  private ChangeCurrentLocation target;

  @UiThread
  public ChangeCurrentLocation_ViewBinding(ChangeCurrentLocation target) {
    // Without an explicit root, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeCurrentLocation_ViewBinding(ChangeCurrentLocation target, View source) {
    this.target = target;

    // Throws with the field name when the id is missing or the view is not a TextView.
    target.change_current_loc_or = Utils.findRequiredViewAsType(source, R.id.change_current_loc_or, "field 'change_current_loc_or'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeCurrentLocation target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.change_current_loc_or = null;
  }
}
