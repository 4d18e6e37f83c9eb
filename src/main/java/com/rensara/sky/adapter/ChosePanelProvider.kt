/*
 * Binds one square panel image cell with a check mark inside a row's grid. Each holder computes
 * the cell width once, as a third of the screen width after subtracting
 * DensityUtils.dp2px(context, 44f). A click shows the check at once and passes the cell's
 * adapterPosition to the listener. The listener owns the selection and later rebinds the cells
 * with selectPanel set.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.DensityUtils

import me.drakeet.multitype.ItemViewBinder

class ChosePanelProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<Int, ChosePanelProvider.ViewHolder>() {

    /**
     * Index of the cell that shows as checked; ChosePanelListProvider sets it to -1 or to the
     * stored cell before each rebind.
     */
    var selectPanel = 0

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_chose_panel, parent, false)
        return ViewHolder(root)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: Int) {
        holder.setupView(item)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            val context = itemView.context
            val metrics = context.resources.displayMetrics
            // If dp2px returned 132 on a 1080-pixel-wide screen, each cell would be (1080 - 132) /
            // 3 = 316 pixels square.
            val width = ((metrics.widthPixels - DensityUtils.dp2px(context, 33f + 11f)) / 3)
            // 设置宽高
            itemView.findViewById<RelativeLayout>(R.id.layout_content).layoutParams.width = width
            itemView.findViewById<RelativeLayout>(R.id.layout_content).layoutParams.height = width


        }

        fun setupView(data: Int) {
            itemView.findViewById<ImageView>(R.id.iv_content).setImageResource(data)

            // Item 事件
            itemView.setOnClickListener {
                itemView.findViewById<RoundedImageView>(R.id.iv_check).visibility = View.VISIBLE
                onActionListListener.onAction("", adapterPosition, adapterPosition)
            }

            //是否被选中
            itemView.findViewById<RoundedImageView>(R.id.iv_check).visibility = View.GONE
            if (selectPanel == adapterPosition) {
                itemView.findViewById<RoundedImageView>(R.id.iv_check).visibility = View.VISIBLE
            }
        }
    }
}
