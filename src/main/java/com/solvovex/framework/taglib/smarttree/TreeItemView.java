/*
 * Read-only view of a tree node used to walk parents and children, read its data, and find the
 * class and method that build its child nodes.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.util.DataObject;

import java.util.ArrayList;

public interface TreeItemView {
    public String getNodeId();
    public String getNodeKey();
    public String getNodeLabel();
    public TreeItemView getParentNode();
    public ArrayList<TreeItemView> getChildren();
    public DataObject getNodeData();
    /**构造子节点的类*/
    public String getInitClass();
    /**构造子节点的方法*/
    public String getInitMethod();
    /**业务机构信息*/
    public String getBizInstitution();

}
