/*
 * Binds a HomeFootModel to the item_foot_add_home row, whose only behaviour is to report clicks to
 * the listener passed to the constructor.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.HomeFootModel

import me.drakeet.multitype.ItemViewBinder

class HomeFootProvider(val onActionListListener: OnActionListListener) :
        ItemViewBinder<HomeFootModel, HomeFootProvider.ViewHolder>() {

    companion object {
        /**
         * This is the action key passed to onAction on a row click, so the listener can tell this
         * row's clicks apart from other actions.
         */
        val CLICK = "HomeFootProvider.click"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_foot_add_home, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HomeFootModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: HomeFootModel) {
            // adapterPosition is read when the click happens, not at bind time, so it reflects
            // where the row currently sits.
            itemView.setOnClickListener {
                onActionListListener.onAction(CLICK, data, adapterPosition)
            }
        }

    }
}
