/*
 * Shows PNG icons from the app's assets, one per String item, and reports each tap to the listener
 * with the item string and its position.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class IconLightProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<String, IconLightProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_icon_light, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs once per created holder, so the cell size is fixed at creation; for example, a
         * 1080-pixel-wide screen gives 270 x 270 pixel cells.
         */
        init {
            // Four square icons per screen width
            val itemWidth = itemView.context.resources.displayMetrics.widthPixels / 4
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
        }

        fun setupView(data: String) {
            val uri = "file:///android_asset/$data.png"
            GlideApp.with(itemView)
                    .load(uri)
                    .into(itemView.findViewById<ImageView>(R.id.view_image))
            itemView.setOnClickListener { onActionListListener.onAction("", data, adapterPosition) }
        }
    }
}
