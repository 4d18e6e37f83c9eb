/*
 * Renders String items into tv_item of the item_string_2 layout. The holder registers itself as
 * click listener on each bind, and a tap forwards ITEM_CLICK with the adapter position to the
 * listener, if one was given.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener
import me.drakeet.multitype.ItemViewBinder

class StringViewProvider2(val onActionListener: OnActionListener?) : ItemViewBinder<String, StringViewProvider2.ViewHolder>() {

    companion object {
        /**
         * Holds the same text as the ITEM_CLICK of StringViewProvider and StringViewProvider3. A
         * listener shared between them cannot tell the source apart by this action name.
         */
        val ITEM_CLICK = "ITEM_CLICK"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_string_2, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, data: String) {
        holder.setupView(data)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        fun setupView(data: String) {
            itemView.findViewById<TextView>(R.id.tv_item).text = data
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            onActionListener?.onAction(ITEM_CLICK, adapterPosition)
        }
    }
}
