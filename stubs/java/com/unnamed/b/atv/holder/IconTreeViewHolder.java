// Stand-in for the sample tree-view holders of AndroidTreeView (com.unnamed.b.atv.holder), written for this project.
package com.unnamed.b.atv.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import java.io.IOException;
import java.io.InputStream;

/**
 * A tree row built in code: an expand mark (only for nodes with children), an icon and the text,
 * indented by the holder's level.
 */
public class IconTreeViewHolder extends TreeNode.BaseNodeViewHolder<IconTreeViewHolder.IconTreeItem> {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** A node's value: icon ("file:///android_asset/<asset>") and label. */
    public static class IconTreeItem {
        final String icon;
        public String text;

        public IconTreeItem(String icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }

    private final int indentDp;
    private TextView mark;

    public IconTreeViewHolder(Context context) {
        this(context, 0);
    }

    IconTreeViewHolder(Context context, int indentDp) {
        super(context);
        this.indentDp = indentDp;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * density);
        row.setPadding(pad + (int) (indentDp * density), pad, pad, pad);

        mark = new TextView(context);
        mark.setText(node.isLeaf() ? "" : "+");
        row.addView(mark, new LinearLayout.LayoutParams((int) (20 * density), -2));

        ImageView icon = new ImageView(context);
        icon.setImageBitmap(loadIcon(value.icon));
        int size = (int) (24 * density);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(context);
        text.setText(value.text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        return row;
    }

    @Override
    public void toggle(boolean active) {
        if (mark != null && !mNode.isLeaf()) {
            mark.setText(active ? "-" : "+");
        }
    }

    private Bitmap loadIcon(String icon) {
        if (icon == null || !icon.startsWith(ASSET_PREFIX)) {
            return null;
        }
        try (InputStream in = context.getAssets().open(icon.substring(ASSET_PREFIX.length()))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null; // no such asset: the row shows no icon
        }
    }
}
