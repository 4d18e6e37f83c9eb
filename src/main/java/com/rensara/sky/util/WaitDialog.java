/*
 * Builds its whole content in code: a horizontal row holding an indeterminate spinner and an
 * optional message, padded on every side.
 */
package com.rensara.sky.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message, shown while the app waits for the device.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, String message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels; at density 3.0 this is 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // With a null message the dialog shows only the spinner.
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        setContentView(layout);
        setCancelable(cancelable);
        // Even when cancelable is true, touching outside does not close it; only the back key can.
        setCanceledOnTouchOutside(false);
    }
}
