/*
 * ButterKnife binding for MessageFragment. The constructor looks up three views by id in the
 * inflated root and assigns them to the fragment's fields, failing if any is missing or of another
 * type. unbind clears those fields and the target, and a second call throws.
 */
package com.zalvito.buyer.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  @UiThread
  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    target.message_fragment_edit_text = Utils.findRequiredViewAsType(source, R.id.message_fragment_edit_text, "field 'message_fragment_edit_text'", MultiLineEditTextBox.class);
    target.message_fragment_title = Utils.findRequiredViewAsType(source, R.id.message_fragment_title, "field 'message_fragment_title'", MarqueeTextView.class);
    target.message_fragment_hint = Utils.findRequiredViewAsType(source, R.id.message_fragment_hint, "field 'message_fragment_hint'", MarqueeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageFragment target = this.target;
    // A null target means unbind already ran once, so repeated unbinding is rejected rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message_fragment_edit_text = null;
    target.message_fragment_title = null;
    target.message_fragment_hint = null;
  }
}
