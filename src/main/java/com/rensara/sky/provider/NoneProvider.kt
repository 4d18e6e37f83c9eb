/*
 * Binds a scene item to a row that shows only its name, with no tap or delay action. A long press
 * reports LONGCLICK to the OnActionListListener. In edit mode a checkbox is shown, and tapping its
 * area flips isSelected and rebinds the row, so setupView runs again and the checkbox follows the
 * model.
 */
package com.rensara.sky.provider

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel

import me.drakeet.multitype.ItemViewBinder

class NoneProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, NoneProvider.ViewHolder>() {

    companion object {
        const val LONGCLICK = "LONGCLICK"
    }

    /**
     * Read only in setupView, so a change shows up only once rows are rebound.
     */
    var isEdit = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_provider_none, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("ResourceType")
        fun setupView(data: SceneItemModel) {
            itemView.findViewById<RelativeLayout>(R.id.rl_ckb).setOnClickListener {
                data.isSelected = !data.isSelected
                // Triggers setupView for this row, so the checkbox state set on the next line is
                // refreshed from the flipped flag.
                adapter.notifyItemChanged(adapterPosition)
            }
            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = data.isSelected
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name

            // Returns false, so the long press is not consumed.
            itemView.setOnLongClickListener {
                onActionListListener.onAction(LONGCLICK, data, adapterPosition)
                false
            }

            if (isEdit) {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
            }
        }
    }
}
