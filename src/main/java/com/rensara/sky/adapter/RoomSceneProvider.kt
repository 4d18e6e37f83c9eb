/*
 * Binds SceneBean items into scene tiles for a MultiType list, with the icon loaded from
 * iconNameWithState, the scene name shown, and taps sent to the OnActionListListener as CLICK with
 * the item and adapter position. Scenes of type 1 are drawn from the fixed drawables scene_5 or
 * scene_6 instead and send CHEBUFANG on tap. All views and listeners are set again on every bind,
 * since holders are recycled.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.SceneBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class RoomSceneProvider(val onActionListListener: OnActionListListener): ItemViewBinder<SceneBean, RoomSceneProvider.ViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_room_scene, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: SceneBean) {
            GlideApp.with(itemView).load(data.iconNameWithState).into(itemView.findViewById<ImageView>(R.id.iv_icon))
            // Setting the plain name here on each bind keeps the type 1 suffix below from piling
            // up on a recycled tile.
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            itemView.setOnClickListener{
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
            // Type 1 scenes toggle arming, replacing the plain click action
            if(data.type == 1){
                itemView.setOnClickListener{
                    onActionListListener.onAction(CHEBUFANG, data, adapterPosition)
                }
                // Only isOn 1 picks scene_5 with the 布防 suffix; every other value, 0 included,
                // falls to scene_6 and 撤防.
                if(data.isOn == 1){
                    GlideApp.with(itemView).load(R.drawable.scene_5).into(itemView.findViewById<ImageView>(R.id.iv_icon))
                    itemView.findViewById<TextView>(R.id.tv_name).text = data.name + "布防"
                }else{
                    GlideApp.with(itemView).load(R.drawable.scene_6).into(itemView.findViewById<ImageView>(R.id.iv_icon))
                    itemView.findViewById<TextView>(R.id.tv_name).text = data.name + "撤防"
                }
            }
        }
    }

    companion object {
        const val CLICK: String = "RoomSceneProvider.CLICK"
        const val CHEBUFANG: String = "RoomSceneProvider.CHEBUFANG"
    }
}
