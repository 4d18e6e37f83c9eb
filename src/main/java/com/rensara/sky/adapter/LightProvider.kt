/*
 * Binds DianqiIconView items to rows that show a name and an on/off icon, and reports taps on the
 * icon with CLICK. A full bind sets the text, the image and the listener. A bind with payloads
 * only reloads the image, so a caller can refresh the state icon after a toggle without rebinding
 * the row. The listener from the earlier full bind stays attached.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.DianqiIconView
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class LightProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiIconView, LightProvider.ViewHolder>() {

    companion object {
        const val CLICK = "LightProvider.CLICK"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_light_provider, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiIconView) {
        holder.setupView(item)
    }

    /**
     * With no payloads, the base class falls back to the two-argument bind, which runs a full
     * setupView.
     */
    override fun onBindViewHolder(holder: LightProvider.ViewHolder, item: DianqiIconView, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else {
            // Partial update: only refresh the on/off icon
            GlideApp.with(holder.itemView).load(item.bean.getIconLight(item.bean.isOn == 1)).into(holder.itemView.findViewById<ImageView>(R.id.check_box))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: DianqiIconView) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            // bean.isOn equal to 1 selects the on icon; any other value, such as 0, passes false
            // to getIconLight.
            GlideApp.with(itemView).load(data.bean.getIconLight(data.bean.isOn == 1)).into(itemView.findViewById<ImageView>(R.id.check_box))
            // Only the icon is clickable, not the whole row.
            itemView.findViewById<ImageView>(R.id.check_box).setOnClickListener {
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
        }
    }
}
