/*
 * Watches each global layout pass of the activity's decor view and compares the window's visible
 * frame height with the last height it accepted. A drop larger than the threshold is reported as
 * the keyboard showing, a rise as it hiding, each with the size of the change.
 */
package com.rensara.sky.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes, from changes of the window's visible height.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /** Height changes smaller than this (px) are not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private int mVisibleHeight;

    private SoftKeyBoardListener(final View rootView, final OnSoftKeyBoardChangeListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            rootView.getWindowVisibleDisplayFrame(frame);
            int height = frame.height();
            // The first layout pass only records the baseline, so the starting height is never
            // reported.
            if (mVisibleHeight == 0) {
                mVisibleHeight = height;
            } else if (mVisibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardShow(mVisibleHeight - height);
                // The baseline moves only after a report, so smaller shifts are measured against
                // the old height: baseline 1800 and new height 1100 give keyBoardShow(700) and a
                // baseline of 1100.
                mVisibleHeight = height;
            } else if (height - mVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardHide(height - mVisibleHeight);
                mVisibleHeight = height;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity.getWindow().getDecorView(), listener);
    }
}
