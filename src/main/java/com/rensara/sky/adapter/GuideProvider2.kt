/*
 * Binds GuideModel items to the item_guide row, writing one text label per row that is built from
 * the name, address and channel.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.model.GuideModel

import me.drakeet.multitype.ItemViewBinder

class GuideProvider2 : ItemViewBinder<GuideModel, GuideProvider2.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_guide, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: GuideModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: GuideModel) {
            // There are three cases, and module is checked first: module -1 shows only the name
            // and ignores channel, channel -1 adds the address, and otherwise both address and
            // channel follow the name as two-digit lowercase hex, so address 5 and channel 17
            // appear as 05 and 11.
            var content = ""
            if (data.module == -1) {
                content = data.name
            } else if (data.channel == -1) {
                content = data.name + " ： " + "地址 " + String.format("%02x", data.address)
            } else {
                content =
                        data.name + " ： " + "地址 " + String.format("%02x", data.address) + " " + "分机号 " + String.format(
                                "%02x", data.channel) + " "
            }
            itemView.findViewById<TextView>(R.id.tv_text).text = content
        }

    }
}
