package com.zalvito.buyer.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Free-text box that wraps onto as many lines as the text needs.
 */
public class MultiLineEditTextBox extends AppCompatEditText {

    public MultiLineEditTextBox(Context context) {
        super(context);
        init();
    }

    public MultiLineEditTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiLineEditTextBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps the input class the layout gives (text by default) and adds line wrapping.
        int inputType = getInputType();
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setHorizontallyScrolling(false);
    }
}
