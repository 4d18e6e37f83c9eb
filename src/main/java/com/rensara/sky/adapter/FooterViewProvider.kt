/*
 * Binds a FooterModel to a load-more footer row in a multitype RecyclerView list. Each bind reads
 * two flags: isShow decides whether the row appears at all, and isLoading, checked only when
 * shown, switches between a progress bar and a no-more text.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.model.FooterModel

import me.drakeet.multitype.ItemViewBinder

class FooterViewProvider : ItemViewBinder<FooterModel, FooterViewProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.footer_load_more, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, data: FooterModel) {
        holder.setupView(data)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setupView(data: FooterModel) {
            if (data.isShow) {
                // Set explicitly because a recycled holder may still be GONE from an earlier bind
                // with isShow false.
                itemView.visibility = View.VISIBLE

                if (data.isLoading) {
                    itemView.findViewById<ProgressBar>(R.id.progressbar_footer).visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the text's space, so switching into the
                    // loading state does not resize the footer.
                    itemView.findViewById<TextView>(R.id.tv_no_more).visibility = View.INVISIBLE
                } else {
                    // When not loading, the progress bar is hidden and the 'no more' text is shown,
                    // so a shown footer keeps its height.
                    itemView.findViewById<ProgressBar>(R.id.progressbar_footer).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.tv_no_more).visibility = View.VISIBLE
                }
            } else {
                // GONE makes the hidden footer take no layout space inside its row.
                itemView.visibility = View.GONE
            }
        }
    }
}
