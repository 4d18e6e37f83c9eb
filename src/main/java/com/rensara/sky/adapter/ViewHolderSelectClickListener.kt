/*
 * Toggles the selection flag on the item data when clicked. It then asks the holder's adapter to
 * rebind that item, so the view shows the new state.
 */
package com.rensara.sky.adapter

import android.view.View
import com.rensara.sky.socket.parse.SceneItemModel

class ViewHolderSelectClickListener(private val holder: ScenarioConfigurationProvider.ViewHolder,
                                    private val data: SceneItemModel): View.OnClickListener{
    override fun onClick(v: View?) {
        data.isSelected = !data.isSelected
        holder.adapter.notifyItemChanged(holder.adapterPosition)
    }
}
