/*
 * Binds SceneItemModel rows that show a name, a delay text, a seek bar for the first parameter and
 * a selection check box. setupView fills the views from the model and wires the seek bar, delay
 * tap and long press to onActionListListener, passing a companion key and the adapter position.
 * The edit flag swaps the seek bar for the check box. Tapping the check box area flips the model's
 * selection and requests a rebind of the row.
 */
package com.rensara.sky.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel
import me.drakeet.multitype.ItemViewBinder

class DimmingProvider constructor(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, DimmingProvider.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_provider_dimming, parent, false)
        return ViewHolder(root)
    }


    /**
     * This flag is shared by all rows of this binder and read only while binding, so toggling it
     * shows only after the rows are bound again.
     */
    var isEdit = false
    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
         fun setupView(data: SceneItemModel) {
            val name = data.name
            val time = data.delay
            val time_str = "延迟" + time + "秒"
            itemView.findViewById<TextView>(R.id.tv_name).text = name
            itemView.findViewById<TextView>(R.id.tv_delay).text = time_str
            // The mask keeps the low eight bits, so the value lies in 0..255 whatever the sign of
            // params[0]; for example, -56 becomes 200. params must hold at least one element.
            val tone = data.params[0].toInt() and 0xff
            // Halving maps 0..255 onto a progress of 0..127, so 200 gives a progress of 100.
            itemView.findViewById<SeekBar>(R.id.seek_bar).progress = tone / 2

            itemView.findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // Only a finished drag is reported, not each step. The progress is sent as is, on
                // the halved scale, and it replaces the model as the payload.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val tone = seekBar!!.progress

                    onActionListListener.onAction(SEEK, tone, adapterPosition)
                }
            })


            itemView.findViewById<TextView>(R.id.tv_delay).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onActionListListener.onAction(DELAY, data, adapterPosition)
                }
            })


            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    onActionListListener.onAction(LONGCLICK, data, adapterPosition)

                    // Returning false leaves the long press unconsumed.
                    return false
                }

            })

            itemView.findViewById<RelativeLayout>(R.id.rl_ckb).setOnClickListener {
                // Flipping the model and notifying the adapter reruns setupView, which copies
                // isSelected into the check box below.
                data.isSelected = !data.isSelected
                adapter.notifyItemChanged(adapterPosition)
            }


            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = data.isSelected

            // Edit mode hides the seek bar, so the level cannot be dragged while rows are being
            // selected.
            if (isEdit) {
                itemView.findViewById<SeekBar>(R.id.seek_bar).visibility = View.GONE
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
            } else {
                itemView.findViewById<SeekBar>(R.id.seek_bar).visibility = View.VISIBLE
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
            }
        }
    }

    companion object {

        const val SEEK = "DimmingProvider.seek"

        /**
         * These two keys carry the same values as in DimmingDoubleProvider, so the key alone does
         * not tell which binder sent the event.
         */
        const val DELAY = "DELAY.CLICK"
        const val LONGCLICK = "LONGCLICK"

    }
}
