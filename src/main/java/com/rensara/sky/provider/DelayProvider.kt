/*
 * Binds scene items shown as delay steps in a MultiType list. Each bind sets the label and reports
 * clicks and long clicks to the listener with an action string. It shows the selection checkbox
 * only while isEdit is true. Tapping the checkbox area flips the item's selection and rebinds the
 * row.
 */
package com.rensara.sky.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel
import kotlinx.android.synthetic.main.item_provider_delay.view.*
import me.drakeet.multitype.ItemViewBinder

class DelayProvider : ItemViewBinder<SceneItemModel, DelayProvider.ViewHolder> {
    val onActionListListener: OnActionListListener

    /**
     * This flag is read only at bind time, so after changing it the adapter must rebind rows to
     * show or hide the checkboxes.
     */
    var isEdit = false//是否是编辑模式

    companion object {
        //点击
        const val CLICK = "DelayProvider.CLICK"
        /**
         * Listeners tell the actions apart by these exact string values.
         */
        const val LONGCLICK = "LONGCLICK"
    }

    constructor(onActionListListener: OnActionListListener) : super() {
        this.onActionListListener = onActionListListener
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_provider_delay, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView)

        fun setupView(data: SceneItemModel) {
            // The address counts tens of milliseconds, so an address of 50 shows 延迟500毫秒.
            val text = "延迟" + data.getAddress() * 10 + "毫秒"
            itemView.tv_name.text = text

            itemView.setOnClickListener {
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
            itemView.setOnLongClickListener {
                onActionListListener.onAction(LONGCLICK, data, adapterPosition)
                // Returning false leaves the long press unconsumed, so Android can still deliver
                // the click afterwards.
                false
            }
            if (this@DelayProvider.isEdit) {
                itemView.check_box.visibility = View.VISIBLE
            } else {
                itemView.check_box.visibility = View.GONE
            }
            itemView.rl_ckb.setOnClickListener {
                data.setSelected(!data.isSelected())
                // The rebind reads the new selection back into check_box.isChecked at the end of
                // setupView.
                adapter.notifyItemChanged(adapterPosition)
            }
            itemView.check_box.isChecked = data.isSelected()
        }

    }
}
