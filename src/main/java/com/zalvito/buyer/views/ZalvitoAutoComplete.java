package com.zalvito.buyer.views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * The app's search box with a drop-down of suggestions (rows from a ZalvitoSimpleAdapter).
 */
public class ZalvitoAutoComplete extends AppCompatAutoCompleteTextView {

    public ZalvitoAutoComplete(Context context) {
        super(context);
    }

    public ZalvitoAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZalvitoAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
