/*
 * Binds SceneItemModel rows to the power item layout in a multitype RecyclerView list. It shows
 * the name and delay, and turns the model's IR channel or command bytes into a spinner position.
 * User actions go out through the given OnActionListListener, tagged with a companion constant and
 * the holder's adapter position: a delay tap and a long press send the model, while a spinner
 * change sends the new position. When the shared isEdit flag is true, each bind shows the checkbox
 * in place of the spinner. Tapping rl_ckb flips isSelected and asks the adapter to rebind the row,
 * so the checkbox is redrawn.
 */
package com.rensara.sky.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel

import me.drakeet.multitype.ItemViewBinder

class PowerProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, PowerProvider.ViewHolder>() {
    companion object {
        /**
         * SELECT's value differs from ProjectorProvider's, but DELAY and LONGCLICK hold the same
         * strings in both binders, so a shared listener can tell the two apart only by the spinner
         * tag.
         */
        const val SELECT = "PowerProvider.SELECT"
        const val DELAY = "DELAY.CLICK"
        const val LONGCLICK = "LONGCLICK"
    }

    /**
     * Read only inside setupView, so a change shows only on rows bound after it.
     */
    var isEdit = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_provider_power, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: SceneItemModel) {

            val delay = "延迟" + data.delay + "秒"
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            itemView.findViewById<TextView>(R.id.tv_delay).text = delay
            itemView.findViewById<TextView>(R.id.tv_delay).setOnClickListener {
                onActionListListener.onAction(DELAY, data, adapterPosition)
            }
            itemView.setOnLongClickListener {
                onActionListListener.onAction(LONGCLICK, data, adapterPosition)
                // Returning false leaves the long press unconsumed.
                false
            }
            var select = 0
            // Type 42 maps an IR channel, and types 49 and 39 map command bytes. Any other type
            // skips setSelection, so a recycled spinner keeps whatever position it last had.
            if (data.type == 42) {
                val key = data.getIrChannel(data.address, data.channel)
                // Map the IR channel to its spinner position
                when {
                    // key >= 18 is tested first. For example, 20 gives 2, 5 gives 0, 13 gives 2, 17
                    // gives 6, and 0 or 1 pass through unchanged.
                    key >= 18 -> select = 2
                    key in 2..12 -> select = 0
                    key in 13..17 -> select = key - 11
                    else -> select = key
                }
                itemView.findViewById<Spinner>(R.id.power_spinner).setSelection(select)
            } else if (data.type == 49 || data.type == 39) {
                // Masks params[1] to 0..255, which means params must hold at least two entries for
                // these types.
                val b = data.params[1].toInt() and 0xFF
                select = when {
                    data.cmd == 0x02 -> 1
                    // For example, cmd 0x10 with b = 3 selects 4, while b = 0 or b = 6 falls back
                    // to 0.
                    data.cmd == 0x10 && b in 1..5 -> b + 1
                    else -> 0
                }
                itemView.findViewById<Spinner>(R.id.power_spinner).setSelection(select)
            }
            // Records the position just applied so the listener below can drop a callback that
            // only repeats it, such as one the spinner may fire after the programmatic
            // setSelection. Only a real change is reported as SELECT.
            var shown = itemView.findViewById<Spinner>(R.id.power_spinner).selectedItemPosition
            itemView.findViewById<Spinner>(R.id.power_spinner).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position == shown) return
                    shown = position
                    onActionListListener.onAction(SELECT, position, adapterPosition)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
            if (isEdit) {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
                itemView.findViewById<Spinner>(R.id.power_spinner).visibility = View.GONE
            } else {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
                itemView.findViewById<Spinner>(R.id.power_spinner).visibility = View.VISIBLE
            }
            itemView.findViewById<RelativeLayout>(R.id.rl_ckb).setOnClickListener {
                data.isSelected = !data.isSelected
                // The rebind runs setupView again, and its setChecked call at the end applies the
                // toggled isSelected.
                adapter.notifyItemChanged(adapterPosition);
            }
            itemView.findViewById<CheckBox>(R.id.check_box).setChecked(data.isSelected);
        }
    }
}
