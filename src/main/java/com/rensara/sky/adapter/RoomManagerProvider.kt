/*
 * Binds RoomBean items for a room-management list in a MultiType adapter, showing each room's name
 * with its device and scene counts and passing taps to the OnActionListListener given at
 * construction. A row tap sends CLICK and a tap on the cross icon sends DELETE, each with the
 * bound item and the holder's adapter position. Rooms named 时序电源 show a toast instead and never
 * reach the listener. The shared isEdit flag decides on every bind whether the cross icon shows.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.Toasts
import me.drakeet.multitype.ItemViewBinder

class RoomManagerProvider(val onActionListListener: OnActionListListener): ItemViewBinder<RoomBean, RoomManagerProvider.ViewHolder>(){
    /**
     * Read only when a row binds, so a change appears on rows once the adapter rebinds them.
     */
    var isEdit = false
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_room_manager, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: RoomBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            itemView.findViewById<TextView>(R.id.tv_date).text = "电器：${data.devices.size}个  情景：${data.scenes.size}个"
            itemView.setOnClickListener {
                // The elvis applies before ==, so a null name becomes empty, fails the match and
                // is passed on to the listener.
                if(data.name?:"" == "时序电源"){
                    Toasts.show("无法编辑时序电源")
                }else{
                    onActionListListener.onAction(CLICK, data, adapterPosition)
                }
            }
            if(isEdit){
                itemView.findViewById<ImageView>(R.id.iv_cross).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.iv_cross).visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.iv_cross).setOnClickListener{
                if(data.name?:"" == "时序电源"){
                    Toasts.show("无法删除时序电源")
                }else{
                    onActionListListener.onAction(DELETE, data, adapterPosition)
                }
            }
        }
    }

    companion object {
        const val CLICK: String = "RoomManagerProvider.CLICK"
        const val LONGCLICK: String = "RoomManagerProvider.LONGCLICK"
        const val DELETE: String = "RoomManagerProvider.DELETE"
    }
}
