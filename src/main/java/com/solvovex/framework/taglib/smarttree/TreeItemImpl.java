/*
 * Holds one node of a tree built on the server: its id, key and parent id, its label, its focus,
 * click and context-menu actions, and the class and method that build its children. The `TreeItem`
 * methods let callers set the icon, actions and menu entries, while `TreeItemView` gives read-only
 * navigation. `getInitClass`, `getInitMethod` and `getNodeData` return the same fields as
 * `getItemTypeDefineClass`, `getCreateChildrenMethod` and `getNodePara`. Context-menu entries
 * build up in one semicolon-separated string. `getJsonObj` flattens the node's fields into JSON
 * for the client. The no-argument constructor leaves `children` null; only the full constructor
 * creates the list.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.util.DataObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeItemImpl implements TreeItem,TreeItemView,Serializable{
   private static final long serialVersionUID = 1L;
   private String nodeId;//节点记录id
   /**
    * Search key; one of the fields `equals` compares.
    */
   private String nodeKey;
   private DataObject nodePara;//节点的私有属性
   private String parentNodeId;//父节点id
private String onFocusJsaction;
   private String onClickJsaction;
   private String onFocusUrl;
   private String checkBoxValue;
   /**
    * Each entry is "label:action", "label:action:icon" or "splitLine".
    */
   private String onContextMenuJsaction;//右键菜单，各菜单项以分号分隔
   private String nodelabel;
   private String iconId;
   private String itemTypeDefineClass;
   private String createChildrenMethod;
   /**
    * Null after the no-argument constructor; an empty list after the full one.
    */
   private ArrayList<TreeItemView> children;
   /**
    * 服务端是否已构建子节点
    */
   private String childrenCreated;
   /**
    * 节点是否已经绘制在页面上
    */
   private String nodeDrawed;

   private String bizInstitution;//业务产生的机构
   private boolean isParent;
   public TreeItemImpl() {
      super();
   }

   /**
    *
    * @param pBizInstitution 业务机构信息
    * @param childNodeSearchName 节点key
    * @param childNodeLabel 节点名称
    * @param onFocusUrl 节点获得焦点后请求地址
    * @param addChildMethod 生成子节点的方法
    * @param childNodePara 节点参数
    * @param parentNodeId 父节点id
    * @param className 节点类型定义类
    */
   public TreeItemImpl(String pBizInstitution,String childNodeSearchName,String childNodeLabel,String onFocusUrl,String addChildMethod,
   DataObject childNodePara, String parentNodeId,String className) {
     this.bizInstitution = pBizInstitution;
     this.nodeKey = childNodeSearchName;
     this.nodelabel = childNodeLabel;
     this.onFocusUrl = onFocusUrl;
     this.createChildrenMethod = addChildMethod;
     this.nodePara = childNodePara;
     this.parentNodeId = parentNodeId;
     this.itemTypeDefineClass = className;
     // The only place the child list is created, so children can be added to nodes built with this
     // constructor.
     this.children = new ArrayList<TreeItemView>();
 }

 /**
  * Compares `onFocusUrl`, `createChildrenMethod`, `nodeKey`, `nodelabel` and `parentNodeId`,
  * ignoring case and reading null as "". It returns false at the first mismatch. The id, icon,
  * actions and `nodePara` are ignored. For example, labels "Root" and "ROOT" with the other fields
  * null compare equal.
  */
 public boolean equals(TreeItemImpl ib){
  boolean b = true;
  if(ib == null){
      b = false;
  }else{
    // Nulls are replaced by "" on both this object and `ib`, so comparing changes both nodes'
    // fields.
    if (onFocusUrl == null) {
        onFocusUrl = "";
    }
    if (ib.getOnFocusUrl() == null) {
        ib.setOnFocusUrl("");
    }
    if(!(onFocusUrl.equalsIgnoreCase(ib.getOnFocusUrl()))){
       b = false;
       return b;
   }
   if (createChildrenMethod == null) {
       createChildrenMethod = "";
   }
   if (ib.getCreateChildrenMethod() == null) {
       ib.setCreateChildrenMethod("");
   }
   if(!(createChildrenMethod.equalsIgnoreCase(ib.getCreateChildrenMethod()))){
       b = false;
       return b;
    }
    if (nodeKey == null) {
        nodeKey = "";
    }
    if (ib.getNodeKey() == null) {
         ib.setNodeKey("");
      }
    if(!(nodeKey.equalsIgnoreCase(ib.getNodeKey()))){
      b = false;
      return b;
    }
    if (nodelabel == null) {
        nodelabel = "";
    }
    if (ib.getNodeLabel() == null) {
         ib.setNodelabel("");
      }
    if(!(nodelabel.equalsIgnoreCase(ib.getNodeLabel()))){
      b = false;
      return b;
    }
    if (parentNodeId == null) {
        parentNodeId = "";
    }
    if (ib.getParentNodeId() == null) {
         ib.setParentNodeId("");
      }
    if(!(parentNodeId.equalsIgnoreCase(ib.getParentNodeId()))){
      b = false;
      return b;
    }
  }
  // Reached with true when all five fields match, or with false only when `ib` was null.
  return b;
}

 /**
  * `parentNode`, `children` and `nodeDrawed` are not written. A null string field leaves its key
  * out, because org.json drops null puts.
  */
 public JSONObject getJsonObj() throws JSONException{
    JSONObject jsonObj = new JSONObject();
    jsonObj.put("nodeId", this.getNodeId());
    jsonObj.put("nodeKey", this.getNodeKey());
    jsonObj.put("parentNodeId", this.getParentNodeId());
    jsonObj.put("nodelabel", this.getNodeLabel());
    jsonObj.put("onFocusUrl", this.getOnFocusUrl());
    jsonObj.put("onFocusJsaction", this.getOnFocusJsaction());
    jsonObj.put("onClickJsaction", this.getOnClickJsaction());
    jsonObj.put("onContextMenuJsaction", this.getOnContextMenuJsaction());
    jsonObj.put("checkBoxValue", this.getCheckBoxValue());
    jsonObj.put("iconId", this.getIconId());
    jsonObj.put("createChildrenMethod", this.getCreateChildrenMethod());
    jsonObj.put("childrenCreated", this.getChildrenCreated());
    jsonObj.put("isParent", this.getIsParent());
    jsonObj.put("bizInstitution", this.getBizInstitution());
    jsonObj.put("itemTypeDefineClass", this.getItemTypeDefineClass());
    jsonObj.put("para", new JSONObject(this.getNodePara()));

    return jsonObj;
 }
 @Override
    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }


    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public void setNodelabel(String nodelabel) {
        this.nodelabel = nodelabel;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public String getOnFocusUrl() {
        return onFocusUrl;
    }

    public void setOnFocusUrl(String onFocusUrl) {
        this.onFocusUrl = onFocusUrl;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public String getOnFocusJsaction() {
        return onFocusJsaction;
    }

    @Override
    public void setOnFocusJsaction(String action){
        this.onFocusJsaction = action;
    }
    public String getOnContextMenuJsaction() {
        return onContextMenuJsaction;
    }


    public String getCheckBoxValue() {
        return checkBoxValue;
    }

    public void setCheckBoxValue(String checkBoxValue) {
        this.checkBoxValue = checkBoxValue;
    }

    public String getCreateChildrenMethod() {
        return createChildrenMethod;
    }

    public void setCreateChildrenMethod(String createChildrenMethod) {
        this.createChildrenMethod = createChildrenMethod;
    }


    public String getChildrenCreated() {
        return childrenCreated;
    }

    public void setChildrenCreated(String childrenCreated) {
        this.childrenCreated = childrenCreated;
    }

    public String getNodeDrawed() {
        return nodeDrawed;
    }

    public void setNodeDrawed(String nodeDrawed) {
        this.nodeDrawed = nodeDrawed;
    }

    public DataObject getNodePara() {
        return nodePara;
    }

    public void setNodePara(DataObject nodePara) {
        this.nodePara = nodePara;
    }


    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public String getItemTypeDefineClass() {
      return itemTypeDefineClass;
    }

    public void setItemTypeDefineClass(String itemTypeDefineClass) {
      this.itemTypeDefineClass = itemTypeDefineClass;
    }

    public String getOnClickJsaction() {
      return onClickJsaction;
    }
    public void setOnClickJsaction(String onClickJsaction) {
      this.onClickJsaction = onClickJsaction;
    }

    public void setOnContextMenuJsaction(String onContextMenuJsaction) {
      this.onContextMenuJsaction = onContextMenuJsaction;
    }

    @Override
    public void addContextMenuItem(String menuLabel,String menuAction) {
        // A null icon means no third segment, so the entry is just "label:action".
        this.addContextMenuItem(menuLabel,menuAction,null);
    }

    @Override
    public void addContextMenuItem(String menuLabel,String menuAction, String iconId) {
        // For ("Edit", "edit()", "i1") the entry is "Edit:edit():i1". An empty existing value is
        // treated like null, so the first entry gets no leading ";". Adding ("Add", "add()")
        // followed by a split line gives "Add:add();splitLine".
        String menuStr = menuLabel +":"+ menuAction + (iconId==null?"":":"+iconId);
        if(this.onContextMenuJsaction!=null && !"".equals(this.onContextMenuJsaction)){
            this.onContextMenuJsaction=this.onContextMenuJsaction+";"+menuStr;
        }else{
            this.onContextMenuJsaction = menuStr;
        }
    }
    @Override
    public void addContextMenuSplitLine(){
        String menuStr = "splitLine";
        if(this.onContextMenuJsaction!=null && !"".equals(this.onContextMenuJsaction)){
            this.onContextMenuJsaction=this.onContextMenuJsaction+";"+menuStr;
        }else{
            this.onContextMenuJsaction = menuStr;
        }
    }

    public String getNodeLabel() {
     return nodelabel;
    }
    /**
     * Set only through `setParentNode`; neither constructor nor `getJsonObj` uses it.
     */
    public TreeItemView getParentNode() {
     return parentNode;
    }
    public void setParentNode(TreeItemView parentNode) {
        this.parentNode = parentNode;
    }
    private TreeItemView parentNode;
    public ArrayList<TreeItemView> getChildren() {
     return children;
    }
    /**
     * Same value as `getItemTypeDefineClass`: the class that builds child nodes.
     */
    public String getInitClass() {
     return itemTypeDefineClass;
    }
    /**
     * Same value as `getCreateChildrenMethod`.
     */
    public String getInitMethod() {
     return createChildrenMethod;
    }

    public DataObject getNodeData() {
     return nodePara;
    }

    public String getBizInstitution() {
      return bizInstitution;
    }

    public void setBizInstitution(String bizInstitution) {
      this.bizInstitution = bizInstitution;
    }

    public String getIconId() {
      return iconId;
    }

    @Override
    public void setIconId(String icoId) {
        this.iconId = icoId;
    }

}
