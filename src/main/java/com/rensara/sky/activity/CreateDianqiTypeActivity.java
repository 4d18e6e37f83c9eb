/*
 * Shows a three-level picker tree of appliance modules, types and brands, and returns the picked
 * entry to the caller. initDatas loads typeNodeData and builds the tree, with the shared click
 * listener attached only to nodes that have no child list. On a click, the listener reads the
 * type, module and protocol id for that node from typeNodeData. It then either finishes at once
 * with result code 1024, or first asks the user for a hexadecimal device id when the node's id is
 * negative.
 */
package com.rensara.sky.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.data.DianqiBrandBean;
import com.rensara.sky.data.DianqiModuleBean;
import com.rensara.sky.data.DianqiTypeBean;
import com.rensara.sky.data.TypeNodeDataBean;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;
import com.unnamed.b.atv.holder.IconTreeViewHolder;
import com.unnamed.b.atv.holder.LevelThreeIconTreeViewHolder;
import com.unnamed.b.atv.holder.LevelTwoIconTreeViewHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.Objects;

public class CreateDianqiTypeActivity extends BaseActivity {

    /**
     * Filled by loadData in initDatas. The click listener asks it for the type, module and id of
     * the clicked node, so loading must happen before any node can be tapped.
     */
    private TypeNodeDataBean typeNodeData = new TypeNodeDataBean();

    /**
     * Every result leaves through setResult with code 1024 and the extras type, module, id and
     * name. Only the custom-id paths add iszdy.
     */
    private TreeNode.TreeNodeClickListener clicklistener = (node, value) -> {
        int devType = typeNodeData.getNodeType(node);
        int devSubIndex = typeNodeData.getNodeModule(node);
        Intent mIntent = new Intent();
        mIntent.putExtra("type", devType);
        mIntent.putExtra("module", devSubIndex);

        // devName starts as the clicked node's own text. It is sent back unchanged for first-level
        // nodes and for second-level nodes whose id is not negative.
        IconTreeViewHolder.IconTreeItem item = (IconTreeViewHolder.IconTreeItem) node.getValue();
        String devName = item.text;
        L.d("level = " + node.getLevel() + " id = " + typeNodeData.getNodeID(node) + " type = " + devType + " module = " + devSubIndex + " name = " + item.text);
        int protocolID = typeNodeData.getNodeID(node);

        // For a brand node the name sent back is its parent type's text, not the brand's. For
        // example, a brand under a type named 空调 returns 空调.
        if (node.getLevel() == 3) {// 如果 是三级节点  ， 三级节点就是终端产品节点
            TreeNode node2 = node.getParent();//二级节点
            TreeNode node1 = node2.getParent();//一级节点

            L.d(" protocal id = " + protocolID);

            IconTreeViewHolder.IconTreeItem node2Value = (IconTreeViewHolder.IconTreeItem) node2.getValue();
            devName = node2Value.text;
            final String finalName = devName;

            devName = node2Value.text;

            // When the id is negative, the listener shows the dialog and returns straight away.
            // The result is set only from the dialog's OK handler, and cancelling leaves the
            // picker open.
            if (protocolID < 0) { //如果是自定义的id

                final EditText nameEdit = new EditText(this);
                new AlertDialog.Builder(this).setTitle("请输入设备id").setView(nameEdit)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//第一个按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String str = nameEdit.getText().toString();
                                // A blank entry or one longer than 10 characters only shows a
                                // toast. The dialog's button has already closed it, and the
                                // activity stays open so another node can be picked.
                                if (StringUtil.isNotBlank(str)) {
                                    if (str.length() > 10) {
                                        SBUtil.showToast(null, "设备id不能超过10个字！");
                                        return;
                                    }
                                } else {
                                    SBUtil.showToast(null, "设备id不能为空！");
                                    return;
                                }
                                L.d(" zdy id = " + str);

                                // The entry is read as hexadecimal, e.g. "1A" gives 26. Text that
                                // does not parse, such as "zz", or a value above 7FFFFFFF shows
                                // a toast and nothing is returned.
                                int id = 1;
                                try {
                                    id = Integer.parseInt(str, 16);
                                } catch (NumberFormatException e) {
                                    SBUtil.showToast(null, "设备id格式不正确！");
                                    return;
                                }

                                // The iszdy extra marks that id came from the user's entry rather
                                // than from the node data.
                                mIntent.putExtra("iszdy", 1);
                                mIntent.putExtra("id", id);
                                mIntent.putExtra("name", finalName);
                                CreateDianqiTypeActivity.this.setResult(1024, mIntent);
                                CreateDianqiTypeActivity.this.finish();
                            }
                        }).setNegativeButton("取消",
                        null).show();
                return;
            }
        } else if (node.getLevel() == 2) {//二级节点
            // A second-level custom node is named by joining its module and type text. For
            // example, 照明 and 射灯 give 照明-射灯.
            if (protocolID < 0) { //如果是自定义的id
                TreeNode node1 = node.getParent();//一级节点

                final String finalName = ((IconTreeViewHolder.IconTreeItem) node1.getValue()).text + "-" + devName;

                final EditText nameEdit = new EditText(this);
                new AlertDialog.Builder(this).setTitle("请输入设备id").setView(nameEdit)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//第一个按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String str = nameEdit.getText().toString();
                                if (StringUtil.isNotBlank(str)) {
                                    if (str.length() > 10) {
                                        SBUtil.showToast(null, "设备id不能超过10个字！");
                                        return;
                                    }
                                } else {
                                    SBUtil.showToast(null, "设备id不能为空！");
                                    return;
                                }
                                L.d(" zdy id = " + str);

                                // Parsing and its failure cases work the same way as in the
                                // brand-level dialog above.
                                int id = 1;
                                try {
                                    id = Integer.parseInt(str, 16);
                                } catch (NumberFormatException e) {
                                    SBUtil.showToast(null, "设备id格式不正确！");
                                    return;
                                }

                                mIntent.putExtra("iszdy", 1);
                                mIntent.putExtra("id", id);
                                mIntent.putExtra("name", finalName);
                                CreateDianqiTypeActivity.this.setResult(1024, mIntent);
                                CreateDianqiTypeActivity.this.finish();
                            }
                        }).setNegativeButton("取消",
                        null).show();
                return;
            }
        }
        // This is reached by first-level nodes and by second- or third-level nodes whose id is
        // zero or more. Here the node's own id is returned without asking.
        mIntent.putExtra("id", protocolID);
        mIntent.putExtra("name", devName);
        CreateDianqiTypeActivity.this.setResult(1024, mIntent);
        CreateDianqiTypeActivity.this.finish();

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createdianqi);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);//左上角添加返回图标
        ((TextView) findViewById(R.id.toolbar_title)).setText("设备类型选择");
        initDatas();
    }

    private void initDatas() {
        // Must run before getNodeDatas is read below.
        typeNodeData.loadData(this);

        ViewGroup container = findViewById(R.id.container);

        TreeNode root = TreeNode.root();

        for (DianqiModuleBean tmpBean : typeNodeData.getNodeDatas()) {
            TreeNode parent = new TreeNode(new IconTreeViewHolder.IconTreeItem(
                    "file:///android_asset/ico_list_mokuai.png", tmpBean.name))
                    .setViewHolder(new IconTreeViewHolder(this));

            // A module with a null type list becomes a clickable leaf. A module that has types
            // gets no listener itself, only its leaves do.
            if (tmpBean.types != null) {
                for (DianqiTypeBean pinzhong : tmpBean.types) {

                    TreeNode parent2 = new TreeNode(new IconTreeViewHolder.IconTreeItem(
                            "file:///android_asset/ico_list_mingchen.png", pinzhong.name))
                            .setViewHolder(new LevelTwoIconTreeViewHolder(this));

                    // The same rule applies one level down: a type with a null brand list is
                    // itself the clickable leaf.
                    if (pinzhong.brand != null) {
                        for (DianqiBrandBean pinpai : pinzhong.brand) {
                            TreeNode parent3 = new TreeNode(new IconTreeViewHolder.IconTreeItem(
                                    "file:///android_asset/ico_list_pinpai.png", pinpai.name))
                                    .setViewHolder(new LevelThreeIconTreeViewHolder(this));

                            parent3.setClickListener(clicklistener);
                            parent2.addChild(parent3);
                        }
                    } else {
                        parent2.setClickListener(clicklistener);
                    }
                    parent.addChild(parent2);
                }
            } else {
                parent.setClickListener(clicklistener);
            }
            root.addChild(parent);
        }

        // The tree view is created only after every node has been added, and its view is appended
        // to the container.
        AndroidTreeView tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);
        container.addView(tView.getView());

    }
}
