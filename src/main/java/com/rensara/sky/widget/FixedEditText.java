package com.rensara.sky.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * An EditText whose text always starts with a fixed prefix (e.g. "#" before a colour value). The
 * prefix is part of getText(), drawn in its own colour, and cannot be deleted or typed before.
 */
public class FixedEditText extends AppCompatEditText {

    private String fixText;
    private ForegroundColorSpan fixSpan;

    public FixedEditText(Context context) {
        super(context);
    }

    public FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Puts prefix in front of the current text, coloured with the colour resource colorRes. */
    public void setFixText(String prefix, int colorRes) {
        fixText = prefix;
        fixSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), colorRes));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keepPrefix(s);
            }
        });
        keepPrefix(getText());
        setSelection(length());
    }

    private void keepPrefix(Editable s) {
        if (!s.toString().startsWith(fixText)) {
            s.insert(0, fixText);
        }
        s.setSpan(fixSpan, 0, fixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Keeps the cursor after the prefix. */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (fixText != null && length() >= fixText.length() && selStart < fixText.length()) {
            setSelection(fixText.length(), Math.max(selEnd, fixText.length()));
        }
    }
}
