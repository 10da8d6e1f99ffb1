/*
 * Fills the list and add-button fields of CmEmergencyContactsActivity from a view tree and clears
 * them again on unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CmEmergencyContactsActivity_ViewBinding implements Unbinder {
  private CmEmergencyContactsActivity target;

  @UiThread
  public CmEmergencyContactsActivity_ViewBinding(CmEmergencyContactsActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CmEmergencyContactsActivity_ViewBinding(CmEmergencyContactsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, which is
    // why onCreate wraps bind in a try.
    target.emergency_contacts_list = Utils.findRequiredViewAsType(source, R.id.community_polls_list, "field 'emergency_contacts_list'", ListView.class);
    target.emergency_contacts_list_add_new = Utils.findRequiredViewAsType(source, R.id.community_polls_list_add_new, "field 'emergency_contacts_list_add_new'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CmEmergencyContactsActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled.
    this.target = null;

    target.emergency_contacts_list = null;
    target.emergency_contacts_list_add_new = null;
  }
}
