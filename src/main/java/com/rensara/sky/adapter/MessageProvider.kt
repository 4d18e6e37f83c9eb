/*
 * Renders AlarmModel entries as alarm messages: one sentence naming the device ID, the device name
 * and the full warning time, plus a day header. Whether the header shows depends on the previous
 * item in the adapter's list, so binding reads neighbouring data as well as its own model.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.model.AlarmModel
import com.rensara.sky.utils.StringUtils
import me.drakeet.multitype.ItemViewBinder

class MessageProvider : ItemViewBinder<AlarmModel, MessageProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_message, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AlarmModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: AlarmModel) {
            // The sentence and both patterns are Chinese; the full pattern goes down to seconds,
            // while the header pattern stops at the day.
            val content = "设备ID：${data.deviceId}的设备“${data.name}”于${StringUtils.formatTime(data.warnTime, "yy年MM月dd日 HH时mm分ss秒")}发出报警"
            itemView.findViewById<TextView>(R.id.tv_content).text = content
            itemView.findViewById<TextView>(R.id.tv_time).text = StringUtils.formatTime(data.warnTime, "yy年MM月dd日")
            // The date header is shown only when the day differs from the previous message
            if (adapterPosition == 0) {
                itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            } else {
                // Casts the preceding item, so any item placed just before an AlarmModel in this
                // list must also be an AlarmModel.
                val modelP = adapter.items[adapterPosition - 1] as AlarmModel
                // Days are compared as formatted strings; for example, items from days A, A, B
                // show, hide, then show their headers.
                if (StringUtils.formatTime(data.warnTime, "yy年MM月dd日")
                        != StringUtils.formatTime(modelP.warnTime, "yy年MM月dd日")) {
                    itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                }
            }
        }
    }
}
