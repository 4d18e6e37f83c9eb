package com.rensara.sky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A separator line in the panel items; PanelAdapter tints it through its background colour.
 */
public class LineView extends View {

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
