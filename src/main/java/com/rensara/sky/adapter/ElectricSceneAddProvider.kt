/*
 * Shows an add tile in a grid for a SpaceModel and reports taps on it through the listener. The
 * binder inflates the shared image-and-text grid cell and passes each item to its ViewHolder. The
 * ViewHolder loads a bundled asset image, picks the label from the model's type and wires the
 * click.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.SpaceModel
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class ElectricSceneAddProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SpaceModel, ElectricSceneAddProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        return ViewHolder(inflater.inflate(R.layout.item_grid_image_text, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SpaceModel) {

        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: SpaceModel) {

            GlideApp
                    .with(itemView.findViewById<ImageView>(R.id.iv_item))
                    .load("file:///android_asset/add_dianqi.png")
                    .into(itemView.findViewById<ImageView>(R.id.iv_item))

            // Type 1 and type 2 each set their own label. Any other type leaves the text view
            // untouched.
            if (data.type == 1) {
                itemView.findViewById<TextView>(R.id.tv_item).text = "添加新设备"
            } else if (data.type == 2) {
                itemView.findViewById<TextView>(R.id.tv_item).text = "添加"
            }
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the view is bound, so it
                // matches the item's current place in the list. The CLICK key lets a shared
                // listener tell this binder's events apart.
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
        }
    }

    companion object {
        const val CLICK = "ElectricSceneAddProvider.CLICK"
    }
}
