/*
 * Forwards a click to the provider's action listener as a DELAY.CLICK action, with the item data
 * and the holder's current adapter position.
 */
package com.rensara.sky.adapter

import android.view.View
import com.rensara.sky.socket.parse.SceneItemModel

class ViewHolderActionClickListener(private val holder: ScenarioConfigurationProvider.ViewHolder,
                                    private val data: SceneItemModel) :View.OnClickListener {

    override fun onClick(v: View) {
        holder.provider.onActionListListener.onAction("DELAY.CLICK", data, holder.adapterPosition)
    }
}
