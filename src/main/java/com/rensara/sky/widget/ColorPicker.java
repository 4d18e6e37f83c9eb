package com.rensara.sky.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The colour wheel of the RGB(W) dimmer screens: the HoloColorPicker wheel, with its listener
 * types, declared under the app's widget package that the layouts name.
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
