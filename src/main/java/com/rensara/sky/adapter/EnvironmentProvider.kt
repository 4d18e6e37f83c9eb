/*
 * Binds EnvironmentModel items into fixed-size tiles for a multitype RecyclerView adapter. The
 * binder inflates item_environment for each new holder. The holder sizes its content square once
 * when it is built. On every bind it writes the reading and unit, then picks the label text, top
 * icon and colors from the item's integer type. Tile size depends only on screen width, so every
 * tile in one list has the same dimensions, and styling is keyed only on type values 1 to 9.
 */
package com.rensara.sky.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.model.EnvironmentModel
import com.rensara.sky.utils.DensityUtils

import me.drakeet.multitype.ItemViewBinder

class EnvironmentProvider : ItemViewBinder<EnvironmentModel, EnvironmentProvider.ViewHolder>() {

    /**
     * Inflates with attachToRoot false because the RecyclerView adds the view itself, while
     * passing parent still lets the layout root's layout parameters be resolved.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_environment, parent, false)
        return ViewHolder(root)
    }

    /**
     * Every bind, including rebinds of recycled holders, goes through setupView, so per-item view
     * state is written there.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: EnvironmentModel) {
        holder.setupView(item)
    }

    /**
     * Holders are reused across items, so what init sets applies to every item the holder later
     * shows, while setupView must overwrite whatever differs between items.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Square cells, three per row
            val context = itemView.context
            val displayMetrics = context.resources.displayMetrics
            // Pixel width of one cell is the screen width minus the pixel value DensityUtils.dp2px
            // gives for 64f, split three ways with integer division. For example, with a
            // 1080-pixel screen and dp2px returning 192, (1080 - 192) / 3 = 296 pixels, and any
            // remainder is dropped.
            val widthDPValue = (displayMetrics.widthPixels - DensityUtils.dp2px(context, 64f)) / 3
            // Width and height get the same value so the content layout is square, and this runs
            // once per holder rather than on every bind.
            itemView.findViewById<LinearLayout>(R.id.layout_content).layoutParams.width = widthDPValue
            itemView.findViewById<LinearLayout>(R.id.layout_content).layoutParams.height = widthDPValue
        }

        fun setupView(data: EnvironmentModel) {
            // Value and unit text come straight from the model and are set before the type switch,
            // so they update for any type, including ones outside 1 to 9.
            itemView.findViewById<TextView>(R.id.tv_data).text = data.data
            itemView.findViewById<TextView>(R.id.tv_unit).text = data.unit
            // Each branch sets four things: the label text, the label color, a drawable above the
            // label, and one shared color for both value and unit. A type with no branch leaves
            // those four as the view last had them, either from the layout or from an earlier item
            // bound to this recycled holder.
            when (data.type) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "温度"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#D05D97"))
                    // Arguments are start, top, end and bottom resource ids, and 0 means no
                    // drawable. Only the top slot shows an icon, sized to its intrinsic bounds.
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_wendu, 0, 0)
                    // Value color differs from label color within a type, but colors are reused
                    // across types in other roles. For example, the type 1 label color is also the
                    // type 7 value color.
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#8BB23E"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#8BB23E"))
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "湿度"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#6BB6E9"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_shidu, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#9364DF"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#9364DF"))
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "光照度"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#E0A54C"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_guangzhaodu, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#46A781"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#46A781"))
                }
                4 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "空气品质"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#558CF6"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_pinzhi, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#D8845C"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#D8845C"))
                }
                5 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "PM2.5"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#46A781"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_pm, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#6BB6E9"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#6BB6E9"))
                }
                6 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "二氧化碳"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#CF5151"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_co2, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#558CF6"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#558CF6"))
                }
                7 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "一氧化碳"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#D8845C"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_co, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#D05D97"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#D05D97"))
                }
                8 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "甲醛"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#9364DF"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_ch4, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#E0A54C"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#E0A54C"))
                }
                9 -> {
                    itemView.findViewById<TextView>(R.id.tv_icon).text = "TVOC"
                    itemView.findViewById<TextView>(R.id.tv_icon).setTextColor(Color.parseColor("#8BB23E"))
                    itemView.findViewById<TextView>(R.id.tv_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_envi_tvoc, 0, 0)
                    itemView.findViewById<TextView>(R.id.tv_data).setTextColor(Color.parseColor("#CF5151"))
                    itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#CF5151"))
                }
            }
        }
    }
}
