// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), written for this project.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Pulling down while the content is at its top starts a refresh; pulling
 * up while it is at its bottom starts a load-more, unless the last page was reported. The content
 * follows the finger; it is released once the pull passes the trigger distance.
 */
public class SmartRefreshLayout extends FrameLayout {
    private static final int TRIGGER_DP = 60;

    private final int touchSlop;
    private final float trigger;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    /** Ends the refresh, whether it succeeded or not. */
    public void finishRefresh(boolean success) {
        refreshing = false;
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    /** Ends the load-more, whether it succeeded or not. */
    public void finishLoadMore(boolean success) {
        loading = false;
    }

    /** Ends the refresh; pulling up loads no more until the next refresh. */
    public void finishRefreshWithNoMoreData() {
        refreshing = false;
        noMoreData = true;
    }

    /** Ends the load-more; pulling up loads no more until the next refresh. */
    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Whether a pull by dy may start something: down (dy > 0) at the top, up (dy < 0) at the bottom. */
    private boolean pullAllowed(float dy) {
        View content = content();
        if (content == null || refreshing || loading) {
            return false;
        }
        if (dy > 0) {
            return refreshListener != null && !content.canScrollVertically(-1);
        }
        return loadMoreListener != null && !noMoreData && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                dragging = Math.abs(dy) > touchSlop && pullAllowed(dy);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || (Math.abs(dy) > touchSlop && pullAllowed(dy));
                if (dragging && content() != null) {
                    content().setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content() != null) {
                    content().setTranslationY(0);
                }
                boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dy) >= trigger && pullAllowed(dy);
                dragging = false;
                if (release && dy > 0) {
                    refreshing = true;
                    noMoreData = false;
                    refreshListener.onRefresh(this);
                } else if (release) {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
                return true;
            default:
                return true;
        }
    }
}
