/*
 * ButterKnife binder that gives GetNewCommunityDetails its name input and submit button, looked up
 * by id in the activity's window, and clears both on unbind.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class GetNewCommunityDetails_ViewBinding implements Unbinder {
  private GetNewCommunityDetails target;

  @UiThread
  public GetNewCommunityDetails_ViewBinding(GetNewCommunityDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetNewCommunityDetails_ViewBinding(GetNewCommunityDetails target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes this lookup throw IllegalStateException.
    target.add_to_community_name = Utils.findRequiredViewAsType(source, R.id.add_to_community_name, "field 'add_to_community_name'", EditText.class);
    target.submit_community_name = Utils.findRequiredViewAsType(source, R.id.submit_community_name, "field 'submit_community_name'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetNewCommunityDetails target = this.target;
    // Only the first unbind succeeds; later calls throw because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.add_to_community_name = null;
    target.submit_community_name = null;
  }
}
