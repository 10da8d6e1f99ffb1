/*
 * Binds the broadcast fragment's message list and its empty-state text to views found under the
 * given root, and nulls both fields again on unbind. Each lookup throws when the id is absent from
 * the root or the view found has another class.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;

public class LocalAdvertisementsActivity$BroadcastMessagesFragment_ViewBinding implements Unbinder {
	private LocalAdvertisementsActivity.BroadcastMessagesFragment target;

	@UiThread
	public LocalAdvertisementsActivity$BroadcastMessagesFragment_ViewBinding(LocalAdvertisementsActivity.BroadcastMessagesFragment target, View source) {
		this.target = target;

		target.broadcast_messages_list = Utils.findRequiredViewAsType(source, R.id.broadcast_messages_list, "field 'broadcast_messages_list'", ListView.class);
		target.broadcast_messages_empty = Utils.findRequiredViewAsType(source, R.id.broadcast_messages_empty, "field 'broadcast_messages_empty'", MarqueeTextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		LocalAdvertisementsActivity.BroadcastMessagesFragment target = this.target;
		// The binding is single use: a second unbind finds target already null and throws, so
		// callers must unbind exactly once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.broadcast_messages_list = null;
		target.broadcast_messages_empty = null;
	}
}
