/*
 * Lets the user type a free-text message for the seller, kept in the shared static field
 * CurrentContext.manual_desc so it outlives this fragment. The field fills the box when the view
 * is created, and each edit writes the full text back to it. An emptied box prompts the user
 * through a snackbar when the host is CommunityHomeActivity. Non-empty text refreshes the quick
 * summary when the host is PlaceOrderActivity.
 */
package com.zalvito.buyer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.CommunityHomeActivity;
import com.zalvito.buyer.activities.PlaceOrderActivity;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;

public class MessageFragment extends BaseContainerFragment {


	@BindView(R.id.message_fragment_edit_text) MultiLineEditTextBox message_fragment_edit_text;

	@BindView(R.id.message_fragment_title) MarqueeTextView message_fragment_title;
	@BindView(R.id.message_fragment_hint) MarqueeTextView message_fragment_hint;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.p_o_message_fragment_layout, container, false);
		setHasOptionsMenu(true);
		ButterKnife.bind(this, rootView);

		message_fragment_edit_text.requestFocus();

		// Filled before the watcher is attached, so loading the saved text neither writes it back
		// nor triggers the empty-message prompt.
		message_fragment_edit_text.setText(CurrentContext.manual_desc);
		message_fragment_edit_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Written on every keystroke, so no separate save step is needed when the user
				// leaves.
				CurrentContext.manual_desc = editable.toString();
				// An empty message prompts only in CommunityHomeActivity. Non-empty text refreshes
				// the summary only in PlaceOrderActivity. Any other host gets neither.
				if (CurrentContext.manual_desc.length() == 0) {
					if (getActivity() instanceof CommunityHomeActivity){
						((CommunityHomeActivity) getActivity()).showSnackBar("Please Enter Message");
					}

				} else if (getActivity() instanceof PlaceOrderActivity) {
					((PlaceOrderActivity) getActivity()).updateQuickSummary();
				}
			}
		});

		// Set Titles
		message_fragment_title.setText("Message to Seller");

		// Records the visible screen in a static field of PlaceOrderActivity, even when another
		// activity hosts this fragment.
		PlaceOrderActivity.currentFragment = "AddMessage";

		hideSoftKeyboard(getActivity());
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();


		switch (id)
		{
			// Consumed here, so the base class never handles the home button; it only keeps the up
			// arrow enabled.
			case android.R.id.home:
				((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * When no view has focus, getCurrentFocus returns null, and the resulting NullPointerException
	 * is caught and printed, so the call does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		try {
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
