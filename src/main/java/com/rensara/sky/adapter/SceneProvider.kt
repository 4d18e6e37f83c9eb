/*
 * Binds each RoomNameSceneBean to a row from item_scene_2, showing its name2 text and a
 * center-cropped banner that GlideApp loads from the nested scenebean's iconNameWithState2.
 * Tapping the row reports CLICK to the listener given at construction, along with the bound bean
 * and the holder's adapter position.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.RoomNameSceneBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.utils.GlideApp
import me.drakeet.multitype.ItemViewBinder

class SceneProvider(val onActionListListener: OnActionListListener) : ItemViewBinder<RoomNameSceneBean, SceneProvider.ViewHolder>() {

    companion object {
        const val CLICK = "SceneProvider.CLICK"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_scene_2, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomNameSceneBean) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: RoomNameSceneBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name2
            // Loading is skipped for a null or empty icon name, and the banner is cleared instead.
            if (!data.scenebean.iconNameWithState2.isNullOrEmpty()) {
                GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_banner)).load(data.scenebean.iconNameWithState2).centerCrop().into(itemView.findViewById<ImageView>(R.id.iv_banner))
            } else {
                // Clearing cancels any request still pending from the item this recycled holder
                // showed before, so that image cannot arrive late in this row.
                GlideApp.with(itemView.findViewById<ImageView>(R.id.iv_banner)).clear(itemView.findViewById<ImageView>(R.id.iv_banner))
                itemView.findViewById<ImageView>(R.id.iv_banner).setImageDrawable(null)
            }
            itemView.setOnClickListener {
                // The position is read at tap time, not at bind time. It is
                // RecyclerView.NO_POSITION (-1) if the row no longer has an adapter position.
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
        }
    }
}
