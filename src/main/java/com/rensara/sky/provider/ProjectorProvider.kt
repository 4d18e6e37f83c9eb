/*
 * Binds SceneItemModel rows to the projector item layout, showing the name and delay and turning
 * the IR channel or command bytes into a spinner position. Like PowerProvider, it reports delay
 * taps and long presses with the model and spinner changes with the position through the given
 * OnActionListListener. The shared isEdit flag swaps the spinner for a checkbox, and tapping
 * rl_ckb toggles isSelected and rebinds the row.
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

class ProjectorProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, ProjectorProvider.ViewHolder>() {

    var isEdit = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_provider_projector, parent, false)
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
                onActionListListener.onAction(LONGCLICK,data,adapterPosition)
                false
            }
            // The listener is detached before the programmatic setSelection calls, so those calls
            // cannot reach a listener left by an earlier bind of this holder.
            itemView.findViewById<Spinner>(R.id.projector_spinner).setOnItemSelectedListener(null)
            if (data.type == 41) {
                val key = data.getIrChannel(data.address, data.channel)
                // Channels above 3 fall back to 0; for example, 2 selects 2 and 7 selects 0.
                val select = if (key > 3) 0 else key
                itemView.findViewById<Spinner>(R.id.projector_spinner).setSelection(select, false)
            } else {
                // Every type other than 41 lands here and reads params[1] as 0..255, so params
                // must hold at least two entries.
                val b = data.params[1].toInt() and 0xFF
                val select = when {
                    data.cmd == 0x02 -> 1
                    // Only b values of 1 or 2 are accepted, giving positions 2 or 3; cmd 0x10 with
                    // b = 3 selects 0.
                    data.cmd == 0x10 && b < 3 && b > 0 -> b + 1
                    else -> 0
                }
                itemView.findViewById<Spinner>(R.id.projector_spinner).setSelection(select, false)
            }
            itemView.findViewById<Spinner>(R.id.projector_spinner).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Unlike PowerProvider, there is no filter for an unchanged position, so every
                    // onItemSelected callback delivered after this listener is attached is
                    // reported as SELECT.
                    onActionListListener.onAction(SELECT, position, adapterPosition)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
            itemView.findViewById<RelativeLayout>(R.id.rl_ckb).setOnClickListener {
                data.isSelected = !data.isSelected
                // The rebind applies the toggled state through the setChecked call that follows in
                // setupView.
                adapter.notifyItemChanged(adapterPosition);
            }
            itemView.findViewById<CheckBox>(R.id.check_box).setChecked(data.isSelected);
            if (isEdit) {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
                itemView.findViewById<Spinner>(R.id.projector_spinner).visibility = View.GONE
            } else {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
                itemView.findViewById<Spinner>(R.id.projector_spinner).visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * A distinct SELECT value lets a listener shared with PowerProvider tell which spinner
         * changed.
         */
        const val SELECT = "ProjectorProvider.SELECT"
        const val DELAY = "DELAY.CLICK"
        const val LONGCLICK = "LONGCLICK"

    }
}
