/*
 * Binds a DeviceFragment.TypeBean to a card that shows its name and an image loaded from
 * icon_name, and opens a list screen when tapped. On a tap, the bean's type and module fields pick
 * the screen and its arguments, and the bean's name is always passed along.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.activity.DeviceListActivity
import com.rensara.sky.activity.LightListActivity
import com.rensara.sky.fragment.DeviceFragment
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class DeviceProvider : ItemViewBinder<DeviceFragment.TypeBean, DeviceProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_device, parent, false)
        return ViewHolder(root)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: DeviceFragment.TypeBean) {
        holder.setupView(item)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: DeviceFragment.TypeBean) {
            val ic = data
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name

            // Item 事件
            itemView.setOnClickListener {
                // Types 1 and 26 go to LightListActivity, and every other type goes to
                // DeviceListActivity.
                if (ic.type != 1 && ic.type != 26) {
                    // A module of zero or more starts DeviceListActivity with -1, -1 and 0 instead
                    // of the bean's type and type2.
                    if (ic.module >= 0) {
                        DeviceListActivity.start(itemView.context, ic.name, -1, -1, 0)

                    } else {
                        DeviceListActivity.start(itemView.context, ic.name, ic.type, ic.type2)

                    }
                } else {
                    LightListActivity.start(itemView.context, ic.name, ic.type, ic.type2)

                }
            }

            // The load is tied to the banner ImageView itself, and centerCrop fills the banner by
            // cropping any overflow.
            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_banner))
                .load(ic.icon_name)
                .centerCrop()
                .into(itemView.findViewById<ImageView>(R.id.iv_banner))
        }
    }
}
