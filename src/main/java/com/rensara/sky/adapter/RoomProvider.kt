/*
 * Binds RoomBean items into room cards in a MultiType list, each showing the room name over a
 * center-cropped banner picture. A tap opens RoomDetailActivity for that room's room_index.
 * Because holders are recycled, every bind resets the text, the banner and the click listener from
 * the current item.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.activity.RoomDetailActivity
import com.rensara.sky.data.RoomBean
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class RoomProvider: ItemViewBinder<RoomBean, RoomProvider.ViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_room, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: RoomBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name

            // Glide loads a non-empty picture; a null or empty one clears iv_banner.
            if(!data.roomPicture.isNullOrEmpty()){
                GlideApp.with(itemView).load(data.roomPicture).centerCrop().into(itemView.findViewById<ImageView>(R.id.iv_banner))
            } else {
                // Clearing the pending Glide request first keeps an earlier load for a recycled
                // card from landing after the image is emptied.
                GlideApp.with(itemView).clear(itemView.findViewById<ImageView>(R.id.iv_banner))
                itemView.findViewById<ImageView>(R.id.iv_banner).setImageDrawable(null)
            }

            itemView.setOnClickListener{
                // The listener captures this bind's item, so a recycled card opens the room it
                // currently shows.
                RoomDetailActivity.start(itemView.context, data.room_index)
            }
        }
    }
}
