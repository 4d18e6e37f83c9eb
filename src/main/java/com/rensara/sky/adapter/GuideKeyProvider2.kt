/*
 * Renders one device row in a multi-type list: the device name with an optional room prefix, a
 * fixed image, and open, close and stop buttons whose highlight follows the item's status. The
 * room name is looked up by uuid in the application's loaded room list. Every click is forwarded
 * to the listener given to the binder, as a literal action string plus the bound item and the
 * holder's adapter position. The open, close and stop buttons also change the highlight at once,
 * before the listener runs.
 */
package com.rensara.sky.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

/**
 * One listener instance serves every row this binder creates, so it must tell rows apart by the
 * position and item passed with each action.
 */
class GuideKeyProvider2(val onActionListListener:OnActionListListener) : ItemViewBinder<DianqiBean, GuideKeyProvider2.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_guide_key_2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Evaluated once per holder, on first use, so the application lookup runs only when a
         * bound item has a non-empty room_uuid.
         */
        private val myApp by lazy { MingouApplication.getInstance().setContext(itemView.context) }

        fun setupView(data:DianqiBean){
            // Stays empty when the item has no room_uuid, when no room matches it, or when the
            // matching room has a null name.
            var roomName = ""

            if(!data.room_uuid.isNullOrEmpty()){
                // Takes the first room with an equal uuid; duplicate uuids beyond the first are
                // ignored.
                var t = myApp.allDatas.rooms.firstOrNull { it.uuid == data.room_uuid }
                if(t!=null && t.name!=null){
                    roomName = t.name
                }
                // The separator is added only after a real name, e.g. room "Hall" and item
                // "Curtain" give "Hall : Curtain", while an unmatched room gives just "Curtain".
                if(roomName.length>0){
                    roomName+=" : "
                }
            }

            val text = roomName + data.name

            itemView.findViewById<TextView>(R.id.tv_name).setText(text)

            // Items without a room prefix use a different text color
            if(roomName.length==0){
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.text_while))
            }else{
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.blue_3))

            }

            // Sets the highlight from the item's stored status on every bind, so a recycled holder
            // does not keep the previous item's highlighted button.
            updateUI(data.status)

            // Listeners are replaced on each bind, so clicks on a recycled holder report the item
            // bound now; adapterPosition is read at click time, not at bind time.
            itemView.findViewById<TextView>(R.id.tv_name).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // The listener must match these literal strings exactly, including the
                    // class-name prefix inside the quotes.
                    onActionListListener.onAction("ElectricListActivity2.TYPE_ITEM_NAME_CLICK",data,adapterPosition)
                }
            })

            itemView.findViewById<Button>(R.id.open_btn).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // The highlight changes before the listener is told, so the row shows the new
                    // state even if the action later fails.
                    updateUI(1)
                    onActionListListener.onAction("ElectricListActivity2.TYPE_OPEN",data,adapterPosition)
                }
            })

            itemView.findViewById<Button>(R.id.close_btn).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    updateUI(0)
                    onActionListListener.onAction("ElectricListActivity2.TYPE_CLOSE",data,adapterPosition)

                }
            })

            itemView.findViewById<Button>(R.id.stop_btn).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    updateUI(2)
                    onActionListListener.onAction("ElectricListActivity2.TYPE_STOP",data,adapterPosition)


                }
            })

            // Every row shows the same bundled asset image, whatever the item.
            var gq = GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_item)).load("file:///android_asset/chuanglian_1.png")

            gq.into(itemView.findViewById<ImageView>(R.id.iv_item));

        }

        /**
         * Clears all three buttons to white first, then highlights at most one: 0 is close, 1 is
         * open, 2 is stop; any other value leaves all three white.
         */
        fun updateUI(status:Int){
            itemView.findViewById<Button>(R.id.open_btn).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.findViewById<Button>(R.id.close_btn).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.findViewById<Button>(R.id.stop_btn).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))

            if(status==0){
                itemView.findViewById<Button>(R.id.close_btn).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.common_orange))

            }
            if(status==1){
                itemView.findViewById<Button>(R.id.open_btn).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.common_orange))

            }
            if(status==2){
                itemView.findViewById<Button>(R.id.stop_btn).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.common_orange))

            }
        }

    }
}
