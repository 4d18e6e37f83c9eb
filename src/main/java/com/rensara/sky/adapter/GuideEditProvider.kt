/*
 * Binds each DianqiBean to a checkable row in a multitype RecyclerView list, showing an optional
 * room prefix, the device name and a state-dependent icon. Tapping a row toggles its adapter
 * position in the provider-wide mSelect list and flips the row's checkbox. Binding reads that list
 * back, so recycled rows show the right state. All holders share one mSelect because ViewHolder is
 * an inner class of the provider.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp

import me.drakeet.multitype.ItemViewBinder

class GuideEditProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<DianqiBean, GuideEditProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_guide_edit,parent,false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DianqiBean) {
        holder.setupView(item)
    }

    // Adapter positions of the checked items
    val mSelect by lazy { ArrayList<Int>() }

    companion object {
        const val CLICK = "GuideEditProvider.CLICK"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val myApp by lazy {
            MingouApplication.getInstance().setContext(itemView.context)
        }
        fun setupView(data: DianqiBean) {
            // Builds the label. If room_uuid matches a room named Kitchen and the name is Lamp,
            // the label reads "Kitchen : Lamp". With no uuid, no matching room or an empty room
            // name, it is just Lamp.
            var roomTmp = ""
            if(data.room_uuid.isNullOrEmpty().not()){
                val roombean = myApp.allDatas.rooms.firstOrNull {
                    it.uuid == data.room_uuid
                }
                roomTmp = roombean?.name?:""
                if(roomTmp.length > 0){
                    roomTmp += " : "
                }
            }
            roomTmp += data.name
            itemView.findViewById<TextView>(R.id.tv_name).text = roomTmp
            // Called before the icon name is read, so the loaded image follows whatever updateIcon
            // sets.
            data.updateIcon()
            GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_icon))
                    .load(data.getIconNameWithState())
                    .into(itemView.findViewById<ImageView>(R.id.iv_icon))


            itemView.setOnClickListener {
                // The lookup uses the position at click time, so a second tap on the same row
                // removes the entry the first tap added.
                if(mSelect.contains(adapterPosition)){
                    mSelect.remove(adapterPosition)
                    itemView.findViewById<CheckBox>(R.id.check_box).isChecked = false
                }else {
                    mSelect.add(adapterPosition)
                    itemView.findViewById<CheckBox>(R.id.check_box).isChecked = true
                }
            }

            // Set on every bind because recycled views keep the checkbox state of the row they
            // showed before.
            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = mSelect.contains(adapterPosition)
        }
    }
}
