package com.rensara.sky.utils

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.PositionModel

/**
 * Long-press drag sorting of a vertical list while isEdit is set. Reports VIBRATE when a drag
 * starts and TYPE with a PositionModel for each step; the listener moves the data and notifies
 * the adapter.
 */
class ItemDragCallback(private val listener: OnActionListListener) : ItemTouchHelper.Callback() {
    val TYPE = "ItemDragCallback.TYPE"
    val VIBRATE = "ItemDragCallback.VIBRATE"

    var isEdit = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        listener.onAction(TYPE, PositionModel(viewHolder.adapterPosition, target.adapterPosition), target.adapterPosition)
        return false
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            listener.onAction(VIBRATE, null, viewHolder.adapterPosition)
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return isEdit
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
