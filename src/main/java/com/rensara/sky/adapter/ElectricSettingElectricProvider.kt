/*
 * Binds DianqiBean items into grid cells with an icon and a name, and supports multi-selection in
 * edit mode. All of this binder's ViewHolders share isEdit and mSelect, and callers can read or
 * set both. When isEdit is false, a tap goes to the listener as CLICK. When it is true, a tap
 * toggles the position in mSelect and shows or hides the img_selected overlay. Every bind redraws
 * the overlay from mSelect, so the selection survives view recycling and scrolling.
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

class ElectricSettingElectricProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, ElectricSettingElectricProvider.ViewHolder>() {

    /**
     * The click handler reads this flag on each tap, so changing it affects the next tap without
     * rebinding the cells.
     */
    var isEdit = false
    /**
     * Holds adapter positions, not items, so an entry refers to whatever item currently sits at
     * that position.
     */
    var mSelect = ArrayList<Int>()
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        return ViewHolder(inflater.inflate(R.layout.item_grid_image_text, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {

        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: DianqiBean) {
            // These five type codes take their icon from getIconLight(false). Every other type
            // uses getIconNameWithState().
            if (data.type == 1 || data.type == 8 || data.type == 53 || data.type == 54 || data.type == 55) {
                GlideApp
                        .with(itemView.findViewById<ImageView>(R.id.iv_item))
                        .load(data.getIconLight(false))
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.iv_item))
            } else {
                GlideApp
                        .with(itemView.findViewById<ImageView>(R.id.iv_item))
                        .load(data.getIconNameWithState())
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.iv_item))
            }

            itemView.findViewById<TextView>(R.id.tv_item).text = data.name
            itemView.setOnClickListener {
                if (isEdit) {
                    // In edit mode a click toggles the selection instead of opening the item
                    if (mSelect.contains(adapterPosition)) {
                        // With an Int argument this removes the matching value, not the element at
                        // that index, because Kotlin exposes index removal as removeAt.
                        mSelect.remove(adapterPosition)
                        itemView.findViewById<ImageView>(R.id.img_selected).visibility = View.GONE
                    } else {
                        mSelect.add(adapterPosition)
                        itemView.findViewById<ImageView>(R.id.img_selected).visibility = View.VISIBLE
                    }
                } else {
                    onActionListListener.onAction(CLICK, data, adapterPosition)
                }
            }

            // A recycled holder may still show the overlay from a previous item, so the visibility
            // is set explicitly in both cases on every bind.
            if (mSelect.contains(adapterPosition))
                itemView.findViewById<ImageView>(R.id.img_selected).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.img_selected).visibility = View.GONE
        }
    }

    companion object {
        const val CLICK = "ElectricSettingElectricProvider.CLICK"
        const val LONGCLICK = "ElectricSettingElectricProvider.LONGCLICK"
        const val DELETE = "ElectricSettingElectricProvider.DELETE"
    }
}
