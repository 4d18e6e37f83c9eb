/*
 * Shows each PickPhotoModel as a row with its name above a three-column grid of its banners. Every
 * row holder owns a list and a MultiTypeAdapter, and PickPhotoProvide2 draws the banner cells with
 * the same action listener, so taps in the grid reach that listener.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.PickPhotoModel

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class PickPhotoProvide(private val onActionListener: OnActionListener) : ItemViewBinder<PickPhotoModel, PickPhotoProvide.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_pick_photo_parent, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PickPhotoModel) {
        holder.setupView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lazy, but init reads the adapter first, which creates both; the adapter wraps this very
         * list.
         */
        internal val mBannerItems :Items by lazy { Items() }
        private val mMultiTypeAdapter :MultiTypeAdapter by lazy { MultiTypeAdapter(mBannerItems) }

        init {
            itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
            mMultiTypeAdapter.register(PickPhotoModel.BannersBean::class.java, PickPhotoProvide2(onActionListener))
            val mLayoutManagers = GridLayoutManager(itemView.context, 3)
            itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManagers
        }

        fun setupView(data: PickPhotoModel) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name
            // A recycled holder still has the last row's banners, so they are cleared before this
            // row's are added, and then the whole grid is redrawn.
            mBannerItems.clear()
            mBannerItems.addAll(data.banners)
            mMultiTypeAdapter.notifyDataSetChanged()
        }

    }
}
