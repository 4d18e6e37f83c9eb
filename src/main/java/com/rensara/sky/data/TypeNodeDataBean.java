/*
 * Loads the device catalog JSON into a module, type and brand array hierarchy and answers lookups
 * on it, either by numeric module and type codes or by a TreeNode's position in a three-level
 * tree. loadData must have filled nodeDatas before getNodeID, getNodeModule, getNodeType or
 * getDeviceBrand give results; getNameByType loads the data itself when needed. The node methods
 * index arrays directly from node ids and parents, so the tree must have been built in the same
 * order as nodeDatas.
 */
package com.rensara.sky.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.sky.util.SBUtil;
import com.unnamed.b.atv.model.TreeNode;

import java.io.IOException;

/**
 * Device catalog read from assets/type.json. A tree node's id counts its place among its
 * siblings from 1, so id - 1 is the array index: level 1 into nodeDatas, level 2 into types,
 * level 3 into brand.
 */
public class TypeNodeDataBean {
    private DianqiModuleBean[] nodeDatas;

    public DianqiModuleBean[] getNodeDatas() {
        return nodeDatas;
    }

    /**
     * Returns the brand array of the first module with a matching module code. If that module has
     * no matching type, the result is null without checking later modules; it is also null before
     * loading.
     */
    public DianqiBrandBean[] getDeviceBrand(int module, int type) {
        if (nodeDatas == null) {
            return null;
        }
        for (DianqiModuleBean obj : nodeDatas) {
            if (obj.module == module) {
                DianqiTypeBean beans[] = obj.types;
                for (DianqiTypeBean bean : beans) {
                    if (bean.type == type) {
                        return bean.brand;
                    }
                }
                return null;
            }
        }
        return null;
    }

    public void loadData(Context context) {
        if (nodeDatas == null) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            try {
                nodeDatas = gson.fromJson(SBUtil.readFileFromAssets(context, "type.json"),
                        new TypeToken<DianqiModuleBean[]>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A level-3 node returns its brand id, a level-2 node its type id, and any other level 0.
     * Example: brand node id 2 under type id 1 under module id 3 reads
     * nodeDatas[2].types[0].brand[1].id.
     */
    public int getNodeID(TreeNode node) {
        if (node.getLevel() == 3) {
            TreeNode parentNode1 = node.getParent();
            TreeNode parentNode2 = parentNode1.getParent();
            return nodeDatas[parentNode2.getId() - 1].types[parentNode1.getId() - 1].brand[node.getId() - 1].id;
        } else if (node.getLevel() == 2) {
            TreeNode parentNode1 = node.getParent();
            return nodeDatas[parentNode1.getId() - 1].types[node.getId() - 1].id;
        }
        return 0;
    }

    /**
     * Walks up the parents until a level-1 node, so a node at any depth resolves to its module;
     * returns 0 when no level-1 ancestor exists.
     */
    public int getNodeModule(TreeNode node) {
        if (node.getLevel() == 1) {
            return nodeDatas[node.getId() - 1].module;
        } else {
            TreeNode parentNode = node.getParent();
            while (parentNode != null) {
                if (parentNode.getLevel() == 1) {
                    return nodeDatas[parentNode.getId() - 1].module;
                }
                parentNode = parentNode.getParent();
            }
        }
        return 0;
    }

    /**
     * A level-3 brand node reports its parent type's type code.
     */
    public int getNodeType(TreeNode node) {
        if (node.getLevel() == 1) {
            return nodeDatas[node.getId() - 1].type;
        } else if (node.getLevel() == 2) {
            TreeNode parentNode = node.getParent();
            return nodeDatas[parentNode.getId() - 1].types[node.getId() - 1].type;
        } else if (node.getLevel() == 3) {
            TreeNode parentNode1 = node.getParent();
            TreeNode parentNode2 = parentNode1.getParent();
            return nodeDatas[parentNode2.getId() - 1].types[parentNode1.getId() - 1].type;
        }
        return 0;
    }

    /**
     * Type 0 returns "" at once. Modules are checked in order, each module's own type before its
     * sub-types: a module match returns the module name, a sub-type match returns
     * "module-subtype".
     */
    public String getNameByType(Context context, int type) {
        if (type == 0) return "";
        if (nodeDatas == null) {
            loadData(context);
        }

        for (DianqiModuleBean nodeData : nodeDatas) {
            if (nodeData.type == type) {
                return nodeData.name;
            } else if (nodeData.types != null) {
                for (DianqiTypeBean subtype : nodeData.types) {
                    if (subtype.type == type) {
                        return nodeData.name + "-" + subtype.name;
                    }
                }
            }
        }

        // These hard-coded protocol names are reached only when the catalog has no match; any
        // other unmatched code yields "".
        if (type == 0x48) {
            return "协议-空调";
        }
        if (type == 0x4B) {
            return "协议-背景音乐";
        }
        if (type == 0x49) {
            return "协议-地暖";
        }
        if (type == 0x4A) {
            return "协议-新风";
        }
        if (type == 0x4C) {
            return "协议-窗帘";
        }
        return "";
    }
}
