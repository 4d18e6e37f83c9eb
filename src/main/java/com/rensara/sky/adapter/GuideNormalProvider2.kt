/*
 * Shows a list item with a room-prefixed name, an on/off switch and a state icon. onBindViewHolder
 * passes each item to setupView, which fills the views and sets the click listeners. Clicks on the
 * name and on the switch send different tag strings with the item and its position to the shared
 * OnActionListListener.
 */
package com.rensara.sky.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class GuideNormalProvider2(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, GuideNormalProvider2.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_guide_normal_2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: DianqiBean) {
            // The prefix stays empty without a room_uuid, without a matching room, or if that
            // room's name is null. Otherwise it becomes the name plus " : ".
            var roomName = ""
            if (!data?.room_uuid.isNullOrEmpty()) {
                myApp.allDatas.rooms.find {
                    it.uuid == data?.room_uuid
                }?.let {
                    it.name?.let { name -> roomName = name }
                }
                if (roomName.isNotEmpty()) {
                    roomName += " : "
                }
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = roomName + data.name
            // text_while is used when there is no room prefix, and blue_3 when there is one.
            if (roomName.isEmpty())
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.text_while))
            else
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.blue_3))
            // Only isOn equal to 1 shows the switch as on; 0 or any other value shows it as off.
            itemView.findViewById<SwitchCompat>(R.id.switch_compat).isChecked = data.isOn==1
            data.updateIcon()
            // Items with addr 7 or 8 always show ic_guide_shixu, whatever their state.
            if (data.addr== 7 || data.addr== 8){
                GlideApp.with(itemView).load(R.drawable.ic_guide_shixu).into(itemView.findViewById<ImageView>(R.id.iv_item))
            }else {
                GlideApp.with(itemView).load(data.getIconNameWithState()).into(itemView.findViewById<ImageView>(R.id.iv_item))
            }
            itemView.findViewById<TextView>(R.id.tv_name).setOnClickListener {
                onActionListListener.onAction("ElectricListActivity2.TYPE_ITEM_NAME_CLICK", data, adapterPosition)
            }
            // A click listener is used instead of a checked-change listener, so setting isChecked
            // during binding sends no action. Only taps are reported.
            itemView.findViewById<SwitchCompat>(R.id.switch_compat).setOnClickListener {
                onActionListListener.onAction("ElectricListActivity2.TYPE_SWITCH", data, adapterPosition)
            }
        }
        /**
         * Resolved on first use from this holder's context and then kept for the holder's
         * lifetime.
         */
        private val myApp: MingouApplication by lazy {
            MingouApplication.getInstance().setContext(itemView.context)
        }
    }
}
