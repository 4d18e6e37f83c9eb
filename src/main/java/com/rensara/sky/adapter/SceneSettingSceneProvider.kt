/*
 * Binds SceneBean items to grid cells from item_grid_image_text, each showing an icon loaded from
 * iconNameWithState and the scene name. A long press is always sent to the listener as LONGCLICK.
 * A tap is sent as CLICK, or, while isEdit is true, toggles the cell's adapter position in mSelect
 * and its img_selected mark. The caller sets isEdit and owns mSelect, and each bind re-reads
 * mSelect to redraw the marks.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.SceneBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import java.util.ArrayList
import me.drakeet.multitype.ItemViewBinder

/**
 * *desc    : 情景设置的情景adapter
 */
class SceneSettingSceneProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneBean, SceneSettingSceneProvider.ViewHolder>() {

    companion object {
        const val CLICK = "SceneSettingSceneProvider.CLICK"
        const val LONGCLICK = "SceneSettingSceneProvider.LONGCLICK"

    }

    var isEdit = false

    /**
     * Holds adapter positions, not scenes, so a selection stays with its index: if another scene
     * later sits at position 2, that scene shows as selected.
     */
    var mSelect: ArrayList<Int> = ArrayList()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_grid_image_text, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: SceneBean) {

            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item))
                    .load(data.iconNameWithState).into(itemView.findViewById<ImageView>(R.id.iv_item))
            itemView.findViewById<TextView>(R.id.tv_item).text = data.name
            itemView.setOnLongClickListener {
                onActionListListener.onAction(LONGCLICK, data, adapterPosition)
                // Returning false leaves the long press unconsumed, so the view still runs the
                // click listener when the finger lifts.
                false
            }
            itemView.setOnClickListener {
                // In edit mode a click toggles the selection mark instead of reporting the click
                if (isEdit) {
                    if (mSelect.contains(adapterPosition)) {
                        // On an ArrayList<Int>, Kotlin's remove matches by value, so a tap at
                        // position 5 drops the entry 5, not the element stored at index 5.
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
            // Recycled holders keep their last mark, so each bind resets it from mSelect. For
            // example, a holder that showed selected position 3 and is reused for unselected
            // position 7 goes to GONE.
            if (mSelect.contains(adapterPosition)) {
                itemView.findViewById<ImageView>(R.id.img_selected).visibility = View.VISIBLE

            } else {
                itemView.findViewById<ImageView>(R.id.img_selected).visibility = View.GONE

            }
        }
    }
}
