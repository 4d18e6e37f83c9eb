/*
 * Binds RoomBean items into a single-selection list where the selected row gets a highlighted
 * background. mSelectIndex is shared by all holders and starts at -1. The first full bind of
 * position 0 selects that row and reports it to the listener. A tap sends payload notifications
 * for the old and new positions, so those rows take the payload path and only recolor, then the
 * tapped room is reported as CLICK.
 */
package com.rensara.sky.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListListener
import me.drakeet.multitype.ItemViewBinder

class ElectricSettingRoomProvider(val onActionListListener: OnActionListListener) :
        ItemViewBinder<RoomBean, ElectricSettingRoomProvider.ViewHolder>() {

    /**
     * -1 means no row is selected yet. Otherwise it holds the adapter position of the highlighted
     * row.
     */
    var mSelectIndex = -1
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        return ViewHolder(inflater.inflate(R.layout.item_electric_setting_room, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomBean) {
        holder.setupView(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomBean, payloads: MutableList<Any>) {
        // With no payload, the base class performs a full bind, which reaches the two-argument
        // onBindViewHolder and setupView.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, item, payloads)
        else {
            // Partial update: only refresh the selection background
            val context = holder.itemView.context
            // The payload path only recolors. The text and click listener from the earlier full
            // bind stay in place.
            if (holder.adapterPosition == mSelectIndex) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_line))
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_black))
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: RoomBean) {
            val context = itemView.context
            itemView.findViewById<TextView>(R.id.tv_text).text = data.name

            // Select the first room by default when nothing is selected yet
            if (mSelectIndex == -1 && adapterPosition == 0) {
                mSelectIndex = 0
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }

            if (adapterPosition == mSelectIndex) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_line))
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_black))
            }

            itemView.setOnClickListener {
                // Example: row 2 is selected and row 5 is tapped. Row 2 is notified, the index
                // becomes 5, and row 5 is notified. Both rebind through the payload path, so row 2
                // turns black and row 5 gets the line color. Only a non-empty payload is needed,
                // not the value 1.
                adapter.notifyItemChanged(mSelectIndex, 1)
                mSelectIndex = adapterPosition
                adapter.notifyItemChanged(mSelectIndex, 1)
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
        }
    }

    companion object {
        const val CLICK = "ElectricSettingRoomProvider.CLICK"
    }
}
