/*
 * Shows each SceneItemModel as a row with a name, a delay label, an on/off switch and a selection
 * check box. isEdit applies to every holder and decides whether the switch or the check box is
 * visible. Taps go to OnActionListListener with a tag: SWITCH sends the requested new state as a
 * Boolean, and DELAY and LONGCLICK send the item. The check-box area changes isSelected on the
 * model and then rebinds the row.
 */
package com.rensara.sky.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel

import kotlinx.android.synthetic.main.item_provider_simple.view.*

import me.drakeet.multitype.ItemViewBinder

class SimpleProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, SimpleProvider.ViewHolder>() {

    /**
     * This is read only in setupView, so a change shows only on rows that are bound after it.
     */
    var isEdit = false

    companion object {
        const val SWITCH = "SimpleProvider.Switch"
        const val DELAY = "DELAY.CLICK"
        const val LONGCLICK = "LONGCLICK"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_provider_simple, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: SceneItemModel) {
            // module 4 takes its on state from the IR channel, the others from the command
            val isOn = if (data.module == 4) {
                // For module 4, the row counts as on when the IR channel value is 0; for other
                // modules it counts as on only when cmd is 1, so a cmd of 0 or 2 shows off.
                data.getIrChannel(data.address, data.channel) == 0
            } else {
                data.cmd == 1
            }


            itemView.apply {
                rl_ckb.setOnClickListener {
                    check_box.isChecked = !data.isSelected
                    adapter.notifyItemChanged(adapterPosition)
                }
                // The label shows the delay in seconds, for example 3 becomes 延迟3秒.
                val toast = "延迟${data.delay}秒"
                tv_name.text = data.name
                tv_delay.text = toast
                switch_compat.isChecked = isOn
                switch_compat.setOnClickListener {
                    // This sends the opposite of the bound state and leaves the model unchanged.
                    onActionListListener.onAction(SWITCH, !isOn, adapterPosition)
                }
                tv_delay.setOnClickListener {
                    onActionListListener.onAction(DELAY, data, adapterPosition)
                }
                setOnLongClickListener {
                    onActionListListener.onAction(LONGCLICK, data, adapterPosition)
                    // Returning false does not consume the long press.
                    false
                }
                if (isEdit) {
                    check_box.visibility = View.VISIBLE
                    switch_compat.visibility = View.GONE
                } else {
                    check_box.visibility = View.GONE
                    switch_compat.visibility = View.VISIBLE
                }


                // replaces the click listener set above
                rl_ckb.setOnClickListener {
                    // Selection is kept on the model so it survives view recycling; the rebind
                    // then sets the check box from the new value.
                    data.isSelected = !data.isSelected
                    adapter.notifyItemChanged(adapterPosition)
                }
                check_box.isChecked = data.isSelected
            }
        }
    }
}
