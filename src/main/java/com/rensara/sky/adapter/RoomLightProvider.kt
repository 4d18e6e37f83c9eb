/*
 * Binds each DianqiBean to a square tile whose checkbox shows its name and on state and whose icon
 * follows that state. A full bind sets all of these plus a click handler. A bind with payloads
 * refreshes only the state and icon and keeps the rest from the last full bind.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import com.rensara.sky.R
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.DensityUtils
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class RoomLightProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, RoomLightProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_room_light, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean, payloads: MutableList<Any>) {
        // Any non-empty payload triggers the same refresh, whatever it holds; an empty list falls
        // back to the binder's default handling.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        }else{
            // Partial update: only refresh the on/off state and icon
            holder.itemView.findViewById<CheckBox>(R.id.check_box).isChecked = item.isOn == 1
            GlideApp.with(holder.itemView)
                    .load(item.getIconLight(item.isOn == 1))
                    .into(holder.itemView.findViewById(R.id.view_image))
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        init {
            val context = itemView.context
            // Five tiles fit across the screen: on a 1080 px screen with 60 px of padding, the
            // tile is 216 px and the icon is 156 px.
            val imageWidth = context.resources.displayMetrics.widthPixels/5
            val padding = DensityUtils.dp2px(context, 20f)
            val imageSize = imageWidth - padding

            itemView.layoutParams.width = imageWidth
            itemView.layoutParams.height = imageWidth

            itemView.findViewById<ImageView>(R.id.view_image).layoutParams.width = imageSize
            itemView.findViewById<ImageView>(R.id.view_image).layoutParams.height = imageSize
        }

        fun setupView(data: DianqiBean) {
            // Only an isOn of 1 counts as on; any other value shows the tile as off.
            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = data.isOn == 1
            GlideApp.with(itemView)
                    .load(data.getIconLight(data.isOn == 1))
                    .into(itemView.findViewById(R.id.view_image))
            itemView.findViewById<CheckBox>(R.id.check_box).text = data.name
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects any moves since this bind.
                onActionListListener.onAction(CLICK,data ,adapterPosition)
            }
        }

    }

    companion object {
        const val CLICK = "RoomLightProvider.CLICK"
    }

}
