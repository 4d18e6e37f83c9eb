/*
 * Shows a vertical list of panel groups, where each row has a title and its own nested
 * RecyclerView of panel images fed by a ChosePanelProvider. The row's adapterPosition picks both
 * the title and the drawable set, so the outer list must hold one to nine items. A tap in any
 * nested grid comes back through the owning row's onAction. That row stores its index and the
 * tapped cell in this binder's shared fields and rebinds every row, so at most one cell in the
 * whole list shows as checked.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ChosePanelListProvider : ItemViewBinder<String, ChosePanelListProvider.ViewHolder>() {

    /**
     * Row index of the chosen panel, or -1 while nothing is chosen; it is read together with
     * selectPanel.
     */
    var selectPanelList = -1
    /**
     * Cell index inside the chosen row; it only matters while selectPanelList matches a row's
     * position.
     */
    var selectPanel = -1

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_chose_panel_list, parent, false)
        return ViewHolder(root)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.setupView()

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), OnActionListListener {
        internal val mItems: Items by lazy { Items() }
        private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }
        /**
         * Drawable sets indexed by adapterPosition; for example, row 2 shows ic_panel_3_1 and
         * ic_panel_3_2.
         */
        private val arrayList = arrayOf(
            arrayOf(R.drawable.ic_panel_1),//单键
            arrayOf(R.drawable.ic_panel_2_1, R.drawable.ic_panel_2_2),//两键
            arrayOf(R.drawable.ic_panel_3_1, R.drawable.ic_panel_3_2),//三键
            arrayOf(R.drawable.ic_panel_4),//四键
            arrayOf(R.drawable.ic_panel_5_1, R.drawable.ic_panel_5_2),//五键
            arrayOf(R.drawable.ic_panel_6_1, R.drawable.ic_panel_6_2, R.drawable.ic_panel_6_3),//六键
            arrayOf(R.drawable.ic_panel_7_1, R.drawable.ic_panel_7_2),//七键
            arrayOf(R.drawable.ic_panel_8),//八键
            arrayOf(R.drawable.ic_panel_9) //九键
        )

        /**
         * Each row gets its own inner binder, with this holder as the listener so that clicks come
         * back to this row's onAction.
         */
        private val mChosePanelProvider: ChosePanelProvider by lazy { ChosePanelProvider(this) }


        init {
            mMultiTypeAdapter.register(Int::class.javaObjectType, mChosePanelProvider)
            itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
        }

        fun setupView() {
            //设置标题
            val text =
                when (adapterPosition) {
                    1 -> "两键"
                    2 -> "三键"
                    3 -> "四键"
                    4 -> "五键"
                    5 -> "六键"
                    6 -> "七键"
                    7 -> "八键"
                    8 -> "九键"
                    else -> "单键"
                }



            itemView.findViewById<TextView>(R.id.tv_title).text = text
            // Reset first so that a recycled holder drops any check mark left from the row it
            // showed before.
            mChosePanelProvider.selectPanel = -1
            if (selectPanelList == adapterPosition) {
                mChosePanelProvider.selectPanel = selectPanel
            }
            mItems.clear()
            // The bound String item is ignored, and the grid content comes only from the position.
            mItems.addAll(arrayList[adapterPosition])
            mMultiTypeAdapter.notifyDataSetChanged()
        }

        override fun onAction(type: String?, any: Any?, position: Int) {
            selectPanelList = adapterPosition
            selectPanel = position
            // Rebinds the whole outer list so the previously checked row clears and this row shows
            // its new selection.
            adapter.notifyDataSetChanged()
        }
    }

}
