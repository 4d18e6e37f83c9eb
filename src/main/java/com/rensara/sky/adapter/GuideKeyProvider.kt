/*
 * Binds each DianqiBean to a control row with a fixed asset image, the device name, and open,
 * close and stop buttons that call straight into the bean's device. Tapping elsewhere on the row
 * reports it to the OnActionListListener given to the constructor. The report is tagged
 * "TYPE_ADAPTER" and carries the row's adapter position, so the listener decides what the tap
 * means.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.ui.OpenCloseStopAction
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class GuideKeyProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, GuideKeyProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_guide_key,parent,false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: DianqiBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item))
                    .load("file:///android_asset/" + "chuanglian_1.png")
                    .into(itemView.findViewById<ImageView>(R.id.iv_item))
            // Every bound item's device must implement OpenCloseStopAction, or this cast throws
            // ClassCastException while the row is being bound.
            val action = data.device as OpenCloseStopAction
            itemView.findViewById<Button>(R.id.open_btn).setOnClickListener {
                action.open()
            }
            itemView.findViewById<Button>(R.id.close_btn).setOnClickListener {
                action.close()
            }
            itemView.findViewById<Button>(R.id.stop_btn).setOnClickListener {
                action.stop()
            }
            // The middle argument is null, and adapterPosition is read when the click happens, so
            // it reflects the row's current place in the adapter.
            itemView.setOnClickListener{
                onActionListListener.onAction("TYPE_ADAPTER",null,adapterPosition)
            }
        }
    }
}
