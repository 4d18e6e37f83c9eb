/*
 * Shows a list item as a name and an icon chosen by state. Tapping anywhere on the row sends the
 * tag "TYPE_ADAPTER" with a null payload. The receiver must use the position to find the item.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class GuideNormalProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, GuideNormalProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_guide_normal, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: DianqiBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            // The state icon is refreshed before its name is read for loading.
            data.updateIcon()
            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item)).load(data.getIconNameWithState()).into(itemView.findViewById<ImageView>(R.id.iv_item))
            // The listener is on the whole row, and adapterPosition is read when the click
            // happens.
            itemView.setOnClickListener {
                onActionListListener.onAction("TYPE_ADAPTER", null, adapterPosition)
            }
        }
    }
}
