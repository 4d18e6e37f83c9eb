/*
 * Binds DianqiBean items to a row with a name, an on/off switch and an image, and forwards user
 * actions to the OnActionListListener passed to the constructor. A switch toggle reports
 * "TYPE_ADAPTER_2" with the new checked state, and a row click reports "TYPE_ADAPTER" with a null
 * payload. Both pass the holder's adapterPosition, read at the moment of the action, so the
 * listener can look up the item.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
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

class GuideSimpleLightProvider(val onActionListListener: OnActionListListener) :
        ItemViewBinder<DianqiBean, GuideSimpleLightProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_guide_simple_light, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: DianqiBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            // The old listener is cleared before isChecked is set, so that restoring the bound
            // item's state on a recycled row does not fire a toggle action.
            itemView.findViewById<SwitchCompat>(R.id.switch_compat).setOnCheckedChangeListener(null)
            itemView.findViewById<SwitchCompat>(R.id.switch_compat).isChecked = data.device.isOn()

            itemView.findViewById<SwitchCompat>(R.id.switch_compat)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        onActionListListener.onAction("TYPE_ADAPTER_2",
                                                      isChecked,
                                                      adapterPosition)
                    }

            // The image is the same asset for every row, whatever the item holds.
            val load =
                    GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item))
                            .load("file:///android_asset/simpledeng_1.png")

            load.into(itemView.findViewById<ImageView>(R.id.iv_item))

            itemView.setOnClickListener {
                onActionListListener.onAction("TYPE_ADAPTER", null, adapterPosition)
            }
        }

    }
}
