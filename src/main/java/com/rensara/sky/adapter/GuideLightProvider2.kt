/*
 * Shows a list item with a name prefixed by its room, a fixed lamp image and a brightness seek
 * bar. onCreateViewHolder inflates item_guide_light_2, and onBindViewHolder passes each item to
 * ViewHolder.setupView, which fills the views and sets the listeners. User actions go out through
 * the shared OnActionListListener as a tag string, a payload and the adapter position.
 */
package com.rensara.sky.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.devices.adjustLight
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class GuideLightProvider2(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, GuideLightProvider2.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_guide_light_2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: DianqiBean) {
            // The prefix stays empty if room_uuid is null or empty, if no room in allDatas.rooms
            // matches, or if the matching room's name is null. Otherwise it becomes the name plus
            // " : ".
            var roomName = ""
            if (!data.room_uuid.isNullOrEmpty()) {
                myApp.allDatas.rooms.find {
                    it.uuid == data.room_uuid
                }?.let {
                    it.name?.let { name -> roomName = name }
                }
                if (roomName.isNotEmpty()) {
                    roomName += " : "
                }
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = roomName + data.name
            // The colour shows whether a room prefix was found: text_while without one, blue_3
            // with one.
            if (roomName.isEmpty())
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.text_while))
            else
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.blue_3))
            // adapterPosition is read when the click happens, not when the row is bound. Listeners
            // are replaced on every bind, so a recycled row reports its current item.
            itemView.findViewById<TextView>(R.id.tv_name).setOnClickListener {
                onActionListListener.onAction("ElectricListActivity2.TYPE_ITEM_NAME_CLICK", data, adapterPosition)
            }
            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item)).load("file:///android_asset/deng_1.png").into(itemView.findViewById<ImageView>(R.id.iv_item))
            data.device.let {
                // The item's device must be an adjustLight, or the cast throws. Brightness is
                // halved with integer division, so 101 gives 50.
                it as adjustLight
                itemView.findViewById<SeekBar>(R.id.seek_bar).progress = it.brightness / 2
            }
            // Only the end of a drag is reported, and it sends the bar's progress unchanged.
            itemView.findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekbar: SeekBar?) {

                    val progress = seekbar!!.progress
                    onActionListListener.onAction("ElectricListActivity2.TYPE_PROGRESS", progress, adapterPosition)
                }

                override fun onStartTrackingTouch(seekbar: SeekBar?) {

                }

                override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {

                }
            })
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
