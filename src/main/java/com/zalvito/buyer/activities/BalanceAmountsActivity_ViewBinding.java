/*
 * ButterKnife binding for BalanceAmountsActivity: it looks up the list view in the activity's
 * window, assigns it to the activity's field, and clears that field again on unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

//Butter Knife class binds view elements.
public class BalanceAmountsActivity_ViewBinding implements Unbinder {
  private BalanceAmountsActivity target;

  @UiThread
  public BalanceAmountsActivity_ViewBinding(BalanceAmountsActivity target) {
    // Without an explicit root, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BalanceAmountsActivity_ViewBinding(BalanceAmountsActivity target, View source) {
    this.target = target;

    // Throws with the field name when the id is missing or the view is not a ListView.
    target.balance_amounts_list = Utils.findRequiredViewAsType(source, R.id.balance_amounts_list, "field 'balance_amounts_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceAmountsActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balance_amounts_list = null;
  }
}
