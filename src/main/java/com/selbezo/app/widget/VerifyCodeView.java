/*
 * Numeric, single-line field capped at CODE_LENGTH digits. A TextWatcher calls the listener
 * whenever the text reaches full length.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for a 4-digit verification code; the listener hears the code once all digits are typed.
 */
public class VerifyCodeView extends EditText {

    private static final int CODE_LENGTH = 4;

    private OnCodeCompleteListener listener;

    public VerifyCodeView(Context context) {
        super(context);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set from XML. The LengthFilter stops typing or pasting
        // beyond four characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the length becomes 4, so deleting a digit and typing another
                // reports the new code. A listener set later misses a code that is already
                // complete.
                if (s.length() == CODE_LENGTH && listener != null) {
                    listener.onCodeComplete(s.toString());
                }
            }
        });
    }

    public void setInputListener(OnCodeCompleteListener listener) {
        this.listener = listener;
    }

    public void clearCode() {
        // Clearing triggers afterTextChanged with length 0, so the listener is not called.
        setText("");
    }

    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }
}
