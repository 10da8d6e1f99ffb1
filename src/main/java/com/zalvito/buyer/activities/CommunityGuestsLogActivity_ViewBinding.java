/*
 * Binds the guests log screen's list, invite button and the card around that button onto fields of
 * CommunityGuestsLogActivity by view id, and nulls those fields again on unbind. Each lookup uses
 * findRequiredViewAsType, so binding fails with an exception when a view is missing or has the
 * wrong type.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class CommunityGuestsLogActivity_ViewBinding implements Unbinder {
  private CommunityGuestsLogActivity target;

  @UiThread
  public CommunityGuestsLogActivity_ViewBinding(CommunityGuestsLogActivity target) {
    // Looks the views up in the window's decor view, so the activity's content view has to be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityGuestsLogActivity_ViewBinding(CommunityGuestsLogActivity target, View source) {
    this.target = target;

    target.community_guests_list = Utils.findRequiredViewAsType(source, R.id.community_guests_list, "field 'community_guests_list'", ListView.class);
    target.invite_guest_button = Utils.findRequiredViewAsType(source, R.id.invite_guest_button, "field 'invite_guest_button'", AppCompatButton.class);
    target.invite_guest_button_card = Utils.findRequiredViewAsType(source, R.id.invite_guest_button_card, "field 'invite_guest_button_card'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityGuestsLogActivity target = this.target;
    // A binding can be cleared once only; the target is nulled first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.community_guests_list = null;
    target.invite_guest_button = null;
    target.invite_guest_button_card = null;
  }
}
