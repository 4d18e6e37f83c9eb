// Stand-in for the RedDotFace demo helpers (com.bluemor.reddotface), written for this project.
package com.bluemor.reddotface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A side menu: the first child is the menu, the last child the main view on top of it. Dragging the
 * main view to the right (up to 60% of the width) uncovers the menu; on release it opens past half
 * way, else it closes.
 */
public class DragLayout extends FrameLayout {
    public interface DragListener {
        void onOpen();

        /** 0 = closed, 1 = open. */
        void onDrag(float percent);

        void onClose();
    }

    private final int touchSlop;
    private DragListener listener;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private boolean open;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void open() {
        settle(true);
    }

    private View main() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private float range() {
        return getWidth() * 0.6f;
    }

    private void moveTo(float offset) {
        View main = main();
        float range = range();
        float x = Math.max(0, Math.min(offset, range));
        if (main != null) {
            main.setTranslationX(x);
        }
        if (listener != null && range > 0) {
            listener.onDrag(x / range);
        }
    }

    private void settle(boolean toOpen) {
        // The stub jumps the main view straight to its end position, with no animation; the demo's
        // DragLayout slides it there smoothly.
        moveTo(toOpen ? range() : 0);
        if (toOpen != open) {
            open = toOpen;
            if (listener != null) {
                if (open) {
                    listener.onOpen();
                } else {
                    listener.onClose();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = main() == null ? 0 : main().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = main() == null ? 0 : main().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(startOffset + ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle(main() != null && main().getTranslationX() > range() / 2);
                return true;
            default:
                return true;
        }
    }
}
