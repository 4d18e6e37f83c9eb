/*
 * RecyclerView that keeps its rows in its own Items list, with one FooterModel placed after them,
 * and installs a ScalablePlugin to ask for more data at the end. setAdapter must run before the
 * other methods, because they call getAdapter(). It binds the adapter to mItems, registers the
 * footer's view provider and seeds the list with the footer. The insert helpers place rows before
 * the footer, and the load-state methods update the plugin and the footer together, then refresh
 * only the last position.
 */
package com.rensara.sky.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.rensara.sky.adapter.FooterViewProvider;
import com.rensara.sky.model.FooterModel;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class ScalableRecyclerView extends RecyclerView {

    private Items mItems = new Items();
    private FooterModel mFooterModel = new FooterModel();
    private ScalablePlugin mScalablePlugin;

    public ScalableRecyclerView(Context context) {
        this(context, null);
    }

    public ScalableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Removes any earlier plugin first, so only one listener fires appends. The new plugin starts
     * with a fresh stop flag and count.
     */
    public void setOnAppendableListener(ScalablePlugin.OnAppendListener onAppend) {
        if (mScalablePlugin != null) {
            removeOnScrollListener(mScalablePlugin);
        }
        mScalablePlugin = new ScalablePlugin(onAppend);
        addOnScrollListener(mScalablePlugin);
    }

    public void setAdapter(MultiTypeAdapter adapter) {
        adapter.setItems(mItems);
        adapter.register(FooterModel.class, new FooterViewProvider());
        // Clearing before adding the footer leaves exactly one footer even if setAdapter is called
        // twice.
        mItems.clear();
        mItems.add(mFooterModel);
        super.setAdapter(adapter);
    }

    public Items getItems() {
        return mItems;
    }

    public void clear() {
        mItems.clear();
        mItems.add(mFooterModel);
        getAdapter().notifyDataSetChanged();
    }

    public void add(Object bean) {
        // new item goes in before the footer
        int position = mItems.size() - 1;
        // For [a, b, footer] the size is 3, so position 2 puts the bean between b and the footer.
        mItems.add(position, bean);
        getAdapter().notifyItemInserted(position);
    }

    public void add(int index, Object bean) {
        mItems.add(index, bean);
        getAdapter().notifyItemInserted(index);
        // After an insert at the top, the list scrolls back to 0 only if it was already showing
        // the first row, so the new row comes into view. The cast expects a LinearLayoutManager.
        if (index == 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            if (manager.findFirstVisibleItemPosition() == 0) {
                scrollToPosition(0);
            }
        }
    }

    public void resetList(List list) {
        mItems.clear();
        mItems.addAll(list);
        mItems.add(mFooterModel);
        getAdapter().notifyDataSetChanged();
    }

    public void remove(int position) {
        mItems.remove(position);
        getAdapter().notifyItemRemoved(position);
    }

    public void appendList(List list) {
        int oldSize = mItems.size();
        int appendSize = list.size();
        // new items go in before the footer
        mItems.addAll(oldSize - 1, list);
        // The range starts where the footer was: with old size 5 (4 rows plus footer) and 3 new
        // rows, positions 4 to 6 are notified and the footer moves to 7.
        getAdapter().notifyItemRangeInserted(oldSize - 1, appendSize);
    }

    /**
     * Re-enables appends by clearing the plugin's stop flag and remembered count, and shows the
     * footer in its loading state.
     */
    public void resetLoadState() {
        if (mScalablePlugin != null) {
            mScalablePlugin.reset();
        }
        mFooterModel.setLoading(true);
        mFooterModel.setShow(true);
        getAdapter().notifyItemChanged(mItems.size() - 1);
    }

    /**
     * Shows the footer in its non-loading state and blocks appends until resetLoadState is called.
     */
    public void stopLoading() {
        if (mScalablePlugin != null) {
            mScalablePlugin.stopLoading();
        }
        mFooterModel.setLoading(false);
        mFooterModel.setShow(true);
        getAdapter().notifyItemChanged(mItems.size() - 1);
    }

    /**
     * Hides the footer and blocks appends; the footer's loading flag is left unchanged.
     */
    public void emptyFooter() {
        if (mScalablePlugin != null) {
            mScalablePlugin.stopLoading();
        }
        mFooterModel.setShow(false);
        getAdapter().notifyItemChanged(mItems.size() - 1);
    }

}
