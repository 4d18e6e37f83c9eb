/*
 * Subclasses AppCompatSeekBar without changing any behaviour; each constructor forwards to the
 * matching superclass one.
 */
package com.rensara.sky.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Brightness / colour-temperature slider of the dimmer screens; styled by the layouts.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    /**
     * This is the form the layout inflater calls when it builds the view from XML.
     */
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
