package com.rensara.sky.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.SceneIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of scene tabs, each an icon over the scene name. A tab's view id is
 * its scene's index, and tab clicks go to the listener given to setOnClickListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int ICON_SIZE_DP = 40;

    private final LinearLayout tabsContainer;
    private final List<SceneBean> scenes = new ArrayList<>();
    private final List<SceneIconView> iconViews = new ArrayList<>();
    private OnClickListener tabClickListener;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the listener for tab clicks; the clicked view's id is the scene index. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        tabClickListener = listener;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setOnClickListener(listener);
        }
    }

    /** Left and right padding of every tab, in pixels. */
    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
        }
    }

    /** Appends a tab for each scene. */
    public void addAll(List<SceneBean> beans) {
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP,
                getResources().getDisplayMetrics());
        for (SceneBean bean : beans) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setId(scenes.size());
            tab.setOnClickListener(tabClickListener);

            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            tab.addView(name);

            SceneIconView iconView = new SceneIconView(bean);
            iconView.setNameView(name);
            iconView.setIconView(icon);
            scenes.add(bean);
            iconViews.add(iconView);
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public SceneBean getScene(int index) {
        return scenes.get(index);
    }

    /** Redraws every tab's icon and name from its scene's current state. */
    public void updateIcons() {
        for (SceneIconView iconView : iconViews) {
            iconView.updateIcon();
        }
    }
}
