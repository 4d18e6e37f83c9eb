/*
 * Draws a drawable divider below the attached children of a RecyclerView. It draws in onDrawOver,
 * after the children have drawn, so the divider lies on top of them.
 */
package com.rensara.sky.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensara.sky.R;

public class SimpleDividerItemDecoration4 extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration4(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider_3);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Full width of the parent, ignoring its padding.
        int left = 0;
        int right = parent.getWidth();

        int childCount = parent.getChildCount();
        // The loop stops one short, so the last attached child gets no divider.
        for (int i = 0; i < childCount - 1; i++) {
            // Index i walks the children currently attached, not adapter positions, so rows
            // scrolled out of view are not visited.
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The band starts just below the child's bottom margin: a child ending at 300 px with
            // a 4 px margin and a 2 px divider covers 304 to 306.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
