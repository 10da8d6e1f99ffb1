package com.zalvito.buyer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Text field with a label. The label text is the android:hint given in the layout. While the field
 * is empty the hint shows inside it; once text is entered the label shows in small type above the
 * input. android:inputType, when given, applies to the input.
 */
public class FloatLabel extends FrameLayout {

    private TextView label;
    private EditText editText;

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute ids must be in ascending order for obtainStyledAttributes.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setText(hint);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        addView(editText, inputParams);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                label.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Sets the input's text; null empties it.
     */
    public void setText(String text) {
        editText.setText(text);
    }
}
