/*
 * Fires OnAppendListener.onAppend when a list using LinearLayoutManager is scrolled until its last
 * item is fully visible. It remembers the item count at which it last fired, so it will not fire
 * again until the count changes. stopLoading blocks all further calls until reset clears the stop
 * flag and the remembered count.
 */
package com.rensara.sky.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ScalablePlugin extends RecyclerView.OnScrollListener {

    private OnAppendListener mOnAppendListener;
    /**
     * Item count at the last onAppend call; starts at 0, and reset sets it to -1 so that any count
     * can trigger again.
     */
    private int mLastLoad;
    private boolean mStopLoading = false;

    public ScalablePlugin(@NonNull OnAppendListener l) {
        mOnAppendListener = l;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = linearManager.getItemCount();
            // Adding 1 turns the position into a count: with 20 items and position 19 fully
            // visible this gives 20, equal to totalItemCount, so it fires. When no item is fully
            // visible the call returns -1, which gives 0.
            lastVisibleItem = linearManager.findLastCompletelyVisibleItemPosition() + 1;
            if (mLastLoad != totalItemCount && totalItemCount == lastVisibleItem && !mStopLoading) {
                mLastLoad = totalItemCount;
                mOnAppendListener.onAppend();
            }
        }
    }

    public void stopLoading() {
        mStopLoading = true;
    }

    public void reset() {
        mLastLoad = -1;
        mStopLoading = false;
    }

    public interface OnAppendListener {
        void onAppend();
    }

}
