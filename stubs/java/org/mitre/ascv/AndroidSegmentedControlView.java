// Stand-in for AndroidSegmentedControlView (org.mitre.ascv), written for this project.
package org.mitre.ascv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of segments, one selected. The labels come from the layout's android:entries (a string
 * array); the first segment starts selected. A tap on another segment tells the listener.
 */
public class AndroidSegmentedControlView extends RadioGroup {
    public interface OnSelectionChangedListener {
        /** The labels of the segment selected before and of the one selected now. */
        void newSelection(String oldSelection, String newSelection);
    }

    private OnSelectionChangedListener listener;
    private String selected;
    private boolean quiet;

    public AndroidSegmentedControlView(Context context) {
        this(context, null);
    }

    public AndroidSegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                RadioButton segment = new RadioButton(context);
                segment.setId(generateViewId());
                segment.setText(labels[i]);
                segment.setGravity(Gravity.CENTER);
                addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton segment = findViewById(checkedId);
            if (segment == null || !segment.isChecked()) {
                return;
            }
            String old = selected;
            selected = segment.getText().toString();
            if (!quiet && listener != null && !selected.equals(old)) {
                listener.newSelection(old, selected);
            }
        });
        if (getChildCount() > 0) {
            setSelectedIndex(0);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /** Selects a segment from code, without telling the listener. */
    public void setSelectedIndex(int index) {
        quiet = true;
        check(getChildAt(index).getId());
        quiet = false;
    }
}
