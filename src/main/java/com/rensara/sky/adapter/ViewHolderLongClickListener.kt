/*
 * Reports a long press to the provider's action listener as a LONGCLICK action, with the item data
 * and the current adapter position.
 */
package com.rensara.sky.adapter

import android.view.View
import com.rensara.sky.socket.parse.SceneItemModel

class ViewHolderLongClickListener(private val holder: ScenarioConfigurationProvider.ViewHolder,
                                  private val data: SceneItemModel) :View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
       holder.provider.onActionListListener.onAction("LONGCLICK", data, holder.adapterPosition)
        // Returning false leaves the long press unconsumed.
        return false
    }

}
