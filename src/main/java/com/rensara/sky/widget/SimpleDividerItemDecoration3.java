/*
 * Draws the list_divider_4 drawable on top of the list under each attached child except the last.
 * The parent's padding is ignored; each line is instead inset on both sides by
 * DensityUtils.dp2px(context, 0). The stored context is used to compute those insets on every
 * draw.
 */
package com.rensara.sky.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensara.sky.R;
import com.rensara.sky.utils.DensityUtils;

public class SimpleDividerItemDecoration3 extends RecyclerView.ItemDecoration {
    /**
     * Kept so onDrawOver can compute the insets each time it runs.
     */
    private Context context;
    private Drawable mDivider;

    public SimpleDividerItemDecoration3(Context context) {
        this.context = context;
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider_4);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = DensityUtils.dp2px(context, 0);
        int right = parent.getWidth() - DensityUtils.dp2px(context, 0);

        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last attached child; with 0 or 1 children nothing
        // is drawn.
        for (int i = 0; i < childCount -1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line sits right under the child's bottom margin, with the drawable's intrinsic
            // height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
