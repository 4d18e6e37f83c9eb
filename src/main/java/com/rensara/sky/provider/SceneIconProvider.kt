/*
 * Shows each SceneIconModel as a small icon row in a MultiType list. The binder inflates the
 * layout, and each holder sets the name and loads the image at the model's path with Glide,
 * center-cropped. A tap on the row goes to the shared OnActionListListener with the CLICK tag, the
 * item and its position.
 */
package com.rensara.sky.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.SceneIconModel
import com.rensara.sky.utils.GlideApp

import kotlinx.android.synthetic.main.item_scene_icon_small.view.*

import me.drakeet.multitype.ItemViewBinder

class SceneIconProvider(
        val onActionListListener: OnActionListListener)
    : ItemViewBinder<SceneIconModel, SceneIconProvider.ViewHolder>() {

    companion object {
        /**
         * The tag lets the listener tell this binder's taps apart from those of other binders that
         * share the same listener.
         */
        const val CLICK = "SceneIconProvider.CLICK"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_scene_icon_small, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SceneIconModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: SceneIconModel) {
            itemView.apply {
                tv_name.text = data.name
                GlideApp.with(itemView).load(data.path).centerCrop().into(iv_icon)

                setOnClickListener {
                    // adapterPosition is read when the tap happens, not at bind time, so it gives
                    // the row's position at that moment.
                    onActionListListener.onAction(
                            CLICK,
                            data,
                            adapterPosition
                    )
                }
            }

        }
    }
}
