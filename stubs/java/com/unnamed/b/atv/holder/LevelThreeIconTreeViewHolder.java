// Stand-in for the sample tree-view holders of AndroidTreeView (com.unnamed.b.atv.holder), written for this project.
package com.unnamed.b.atv.holder;

import android.content.Context;

/** IconTreeViewHolder for level-three nodes, indented 48dp. */
public class LevelThreeIconTreeViewHolder extends IconTreeViewHolder {
    public LevelThreeIconTreeViewHolder(Context context) {
        super(context, 48);
    }
}
