// Stand-in for the sample tree-view holders of AndroidTreeView (com.unnamed.b.atv.holder), written for this project.
package com.unnamed.b.atv.holder;

import android.content.Context;

/** IconTreeViewHolder for level-two nodes, indented 24dp. */
public class LevelTwoIconTreeViewHolder extends IconTreeViewHolder {
    public LevelTwoIconTreeViewHolder(Context context) {
        super(context, 24);
    }
}
