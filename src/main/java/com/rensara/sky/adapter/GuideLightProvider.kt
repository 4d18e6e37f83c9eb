/*
 * Renders one light row in a multi-type list: its name, a fixed bundled image, and a seek bar
 * preset from the light's brightness. Releasing the seek bar sends the slider value to the
 * listener given to the binder, and tapping the row sends a separate action with no payload. Both
 * carry the holder's adapter position so the listener can find the item.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.devices.adjustLight
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class GuideLightProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, GuideLightProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_guide_light, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data:DianqiBean){
            itemView.findViewById<TextView>(R.id.tv_name).setText(data.name)

            var gq = GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item)).load("file:///android_asset/deng_1.png")

            gq.into(itemView.findViewById<ImageView>(R.id.iv_item));

            // Precondition: each item's device must be an adjustLight, otherwise this cast throws
            // and the bind fails.
            val mydata = data.device as adjustLight

            // The slider shows half the brightness, e.g. brightness 100 gives progress 50; integer
            // division drops odd remainders, so 101 also gives 50.
            itemView.findViewById<SeekBar>(R.id.seek_bar).progress = mydata.brightness/2

            itemView.findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekbar: SeekBar?, i: Int, b: Boolean) {

                }

                override fun onStartTrackingTouch(seekbar: SeekBar?) {

                }

                // Only the value at release is sent, not each step while dragging, and it is the
                // slider's progress, not converted back to a brightness.
                override fun onStopTrackingTouch(seekbar: SeekBar?) {
                    val progress = seekbar!!.progress
                    onActionListListener.onAction("TYPE_ADAPTER_3", progress,adapterPosition)
                }

            })

            // A row tap passes null as the payload, so the listener has only the position to go
            // on.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {

                    onActionListListener.onAction("TYPE_ADAPTER", null,adapterPosition)
                }
            })
        }

    }
}
