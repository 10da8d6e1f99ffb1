/*
 * Fills the fragment's single list view field from its layout when constructed and clears it again
 * on unbind. Calling unbind a second time throws IllegalStateException.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class ElectionsFragment_ViewBinding implements Unbinder {
  private ElectionsFragment target;

  @UiThread
  public ElectionsFragment_ViewBinding(ElectionsFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout has no ListView with this id.
    target.fragment_list_view = Utils.findRequiredViewAsType(source, R.id.fragment_list_view, "field 'fragment_list_view'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ElectionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_list_view = null;
  }
}
