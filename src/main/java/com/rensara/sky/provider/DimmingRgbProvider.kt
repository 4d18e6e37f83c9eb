/*
 * Binds a scene item to a row that shows its name and delay, and reports taps, delay taps and long
 * presses to the shared OnActionListListener, keyed by the companion constants. In edit mode the
 * row shows a checkbox instead of the right-hand image. A tap on the checkbox area flips the
 * item's isSelected flag and asks the adapter to rebind that row, so setupView runs again and the
 * checkbox matches the model.
 */
package com.rensara.sky.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel

import me.drakeet.multitype.ItemViewBinder

class DimmingRgbProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, DimmingRgbProvider.ViewHolder>() {

    /**
     * Action keys passed to onAction; LONGCLICK is the same string NoneProvider sends, so a
     * listener shared by both cannot tell them apart by key alone.
     */
    companion object {
        const val CLICK = "DimmingRgbProvider.CLICK"
        const val LONGCLICK = "LONGCLICK"
        const val DELAY = "DELAY.CLICK"
    }

    /**
     * Only read while binding, so after changing it the rows need rebinding before the checkbox or
     * image visibility changes.
     */
    var isEdit = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_provider_dimming_double, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: SceneItemModel) {
            // Wraps the delay value in fixed text, e.g. a delay of 5 shows the digit 5 between the
            // two fragments.
            val delay = "延迟" + data.delay + "秒"
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            itemView.findViewById<TextView>(R.id.tv_delay).text = delay
            // Listeners are replaced on every bind, and adapterPosition is read when the tap
            // happens, so it gives the row's current position rather than the one at bind time.
            itemView.setOnClickListener {
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }

            itemView.findViewById<TextView>(R.id.tv_delay).setOnClickListener {
                onActionListListener.onAction(DELAY, data, adapterPosition)
            }

            // Returning false leaves the long press unconsumed, so the view may go on to run its
            // click listener on release as well.
            itemView.setOnLongClickListener {
                onActionListListener.onAction(LONGCLICK, data, adapterPosition)
                false
            }

            if (isEdit) {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_right).visibility = View.GONE
            } else {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_right).visibility = View.VISIBLE
            }
            itemView.findViewById<RelativeLayout>(R.id.rl_ckb).setOnClickListener {
                data.isSelected = !data.isSelected
                // Rebinding this position re-runs setupView, which copies the new isSelected into
                // the checkbox below.
                adapter.notifyItemChanged(adapterPosition)
            }
            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = data.isSelected
        }
    }
}
