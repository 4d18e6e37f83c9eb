/*
 * Binds SceneItemModel rows for a multitype list adapter, using a layout with a name, a delay
 * text, a check box and an arrow image. Each bind writes the model's name and delay into the row.
 * It then hooks item tap, delay tap and long press to onActionListListener, passing a companion
 * key, the model and the current adapter position. The isEdit flag, shared by every row of this
 * binder, decides whether the check box or the arrow shows. Tapping the check box area flips the
 * model's selection and asks the adapter to rebind that row.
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

class DimmingDoubleProvider constructor(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, DimmingDoubleProvider.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_provider_dimming_double, parent, false)
        return ViewHolder(root)
    }


    /**
     * This flag is read only inside setupView, so a change appears on rows only after they are
     * bound again.
     */
    var isEdit = false


    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: SceneItemModel) {
            val name = data.name
            val time = data.delay
            val time_str = "延迟" + time + "秒"
            itemView.findViewById<TextView>(R.id.tv_name).text = name
            itemView.findViewById<TextView>(R.id.tv_delay).text = time_str

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read when the tap happens, not at bind time, so the
                    // reported index follows later moves of the row.
                    onActionListListener.onAction(CLICK, data, adapterPosition)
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
                // The model holds the selection state. Flipping it and notifying the adapter
                // reruns setupView, which then copies isSelected into the check box below.
                data.isSelected = !data.isSelected
                adapter.notifyItemChanged(adapterPosition)
            }




            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = data.isSelected

            if (isEdit) {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_right).visibility = View.GONE
            } else {
                itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_right).visibility = View.VISIBLE
            }

        }
    }

    companion object {

        /**
         * DELAY and LONGCLICK carry the same values as in DimmingProvider, so a listener serving
         * both binders gets the same key from either one.
         */
        const val CLICK = "DimmingDoubleProvider.CLICK"
        const val DELAY = "DELAY.CLICK"
        const val LONGCLICK = "LONGCLICK"
    }
}
