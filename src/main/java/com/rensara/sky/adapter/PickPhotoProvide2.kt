/*
 * Draws one banner as a square image cell inside a row's grid and reports taps on it. The holder
 * sets its size once when it is created, and each bind loads the banner's image and replaces the
 * click handler.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.PickPhotoModel
import com.rensara.sky.utils.DensityUtils
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class PickPhotoProvide2(private val onActionListener: OnActionListener) : ItemViewBinder<PickPhotoModel.BannersBean, PickPhotoProvide2.ViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_pick_photo, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PickPhotoModel.BannersBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Three square cells per row across the screen width, minus padding
            val context = itemView.context
            val metrics = context.resources.displayMetrics
            val padding = DensityUtils.dp2px(context, 16f)
            // Integer division truncates: with a 1080 px screen and 48 px of padding, each side is
            // (1080 - 48) / 3 = 344 px.
            val imageWidth = (metrics.widthPixels - padding)/3
            itemView.layoutParams.width = imageWidth
            itemView.layoutParams.height = imageWidth

        }

        fun setupView(data: PickPhotoModel.BannersBean) {
            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_banner))
                    .load(data.imageUrl)
                    .centerCrop()
                    .into(itemView.findViewById(R.id.iv_banner))
            // Set on every bind so a recycled cell reports its current banner's URL, with an empty
            // string as the first argument.
            itemView.setOnClickListener { onActionListener.onAction("", data.imageUrl) }
        }

    }
}
