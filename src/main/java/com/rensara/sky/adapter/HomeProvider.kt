/*
 * Binds HomeModel rows into a RecyclerView through MultiType, showing each model's name and
 * forwarding taps to the OnActionListListener given at construction. The mType string is fixed per
 * binder and picks the layout for every row it binds. With "TYPE_LOGIN" the whole row is tappable
 * and reports CLICK. Otherwise separate switch and edit views report QIEHUAN and EDIT. Each report
 * carries the bound model and the row's adapter position.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.HomeModel
import com.rensara.sky.store.preference.UserStore
import me.drakeet.multitype.ItemViewBinder

class HomeProvider(val onActionListListener: OnActionListListener, val mType: String) : ItemViewBinder<HomeModel, HomeProvider.ViewHolder>() {

    /**
     * Action keys passed as the first argument of onAction, so one listener can tell which control
     * was tapped.
     */
    companion object {
        val CLICK = "HomeProvider.click"
        val EDIT = "HomeProvider.EDIT"
        val QIEHUAN = "HomeProvider.QIEHUAN"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_home, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HomeModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupView(data: HomeModel) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            if (this@HomeProvider.mType == "TYPE_LOGIN") {
                itemView.findViewById<TextView>(R.id.layout_qiehuan).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.layout_edit).visibility = View.GONE
                // adapterPosition is read when the tap happens, not at bind time, so the reported
                // position follows later inserts or removals.
                itemView.setOnClickListener { onActionListListener.onAction(CLICK, data, adapterPosition) }
            } else {
                itemView.findViewById<TextView>(R.id.layout_qiehuan).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.layout_edit).visibility = View.VISIBLE
                // The device currently in use cannot be switched to
                if (UserStore(itemView.context).deviceId == data.deviceId) {
                    itemView.findViewById<TextView>(R.id.layout_qiehuan).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.layout_qiehuan).visibility = View.VISIBLE
                }
                itemView.findViewById<TextView>(R.id.layout_qiehuan).setOnClickListener { onActionListListener.onAction(QIEHUAN, data, adapterPosition) }
                itemView.findViewById<TextView>(R.id.layout_edit).setOnClickListener { onActionListListener.onAction(EDIT, data, adapterPosition) }
            }
        }
    }
}
