/*
 * Binds GuideShebei items in a multitype RecyclerView list to the single text view of the
 * item_guide row. onCreateViewHolder inflates the row, and onBindViewHolder passes each item to
 * ViewHolder.setupView, which builds one label string.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.devices.GuideShebei

import me.drakeet.multitype.ItemViewBinder

class GuideProvider : ItemViewBinder<GuideShebei, GuideProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_guide, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: GuideShebei) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: GuideShebei) {
            // When type is set, its toString text is used, and addr is appended as two-digit
            // lowercase hex only when addr is positive; for example, addr 10 gives " : 0a".
            if (data.type != null) {
                var content = data.type.toString()
                if (data.addr > 0) {
                    val addr = String.format("%02x", data.addr)
                    content += " : $addr"
                }
                itemView.findViewById<TextView>(R.id.tv_text).text = content
            } else {
                // Otherwise the label comes from a fixed table keyed by deviceType, and any code
                // not listed gets the else label.
                var content = when (data.deviceType) {
                    0x48 -> {
                        "空调"
                    }
                    0x49 -> {
                        "地暖"
                    }
                    0x4A -> {
                        "新风"
                    }
                    0x4C -> {
                        "窗帘"
                    }
                    else -> "背景音乐"
                }
                // A positive channel appends both addr and channel in hex; with channel 0 or
                // below, the address is not shown at all.
                if (data.channel > 0) {
                    content = String.format(content + " : 地址 %02x , 分机号 : %02x ", data.addr, data.channel)
                }
                itemView.findViewById<TextView>(R.id.tv_text).text = content
            }

        }

    }
}
