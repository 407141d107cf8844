/*
 * Models one tree node. Its key, parent key, label, focus URL and selection state are fixed at
 * construction. Click and focus script actions, an icon id, a read-only flag and a context-menu
 * string are filled in later through the MultiSelectTreeItem methods. MultiSelectTreeDS reads
 * every field back through the getters when it builds the node's JSON.
 */
package com.solvovex.framework.taglib.multiselecttree;

import java.io.Serializable;

public class MultiSelectTreeItemImpl implements MultiSelectTreeItem,
		Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeKey;// 节点ID
	private String parentNodeKey;// 父节点ID
	private String nodelabel;// 节点标签
	private String onFocusUrl;// 焦点所在的URL
	private String checkBoxValue;// 节点的选中状态（未选中：0 ，直接选中：1，间接选中：2）
	private String iconId;//节点显示的图标样式
	private String onClickJsaction;// 在单击树时执行的动作
	private String onContextMenuJsaction;// 在右键单击树时的右键菜单
	private String onFocusJsaction;// 焦点事件执行的动作
	private Boolean readonly;// 节点复选框是否只读

	public MultiSelectTreeItemImpl(String nodeKey, String parentNodeKey,
			String nodeLabel, String onFocusUrl, String checkBoxValue) {
		this.nodeKey = nodeKey;
		this.parentNodeKey = parentNodeKey;
		this.nodelabel = nodeLabel;
		this.onFocusUrl = onFocusUrl;
		this.checkBoxValue = checkBoxValue;
		// Only this constructor sets readonly to false; the no-argument constructor leaves it
		// null.
		this.readonly = false;
	}
	
	public MultiSelectTreeItemImpl() {	
	}

	/**
	 * 设置onclick动作
	 */
	public void setOnClickJsaction(String onclickJsaction) {
		this.onClickJsaction = onclickJsaction;
	}

	/**
	 * 添加右键快捷菜单项
	 */
	public void addContextMenuItem(String label, String action) {
		addContextMenuItem(label, action, null);
	}
	
	public void addContextMenuItem(String label, String action, String icon) { 
		// Each menu entry has the form label:action, with :icon appended only when an icon is
		// given.
		String menu = label + ":" + action + (icon == null ? "" : ":" + icon);
		// Entries are joined with semicolons. For example, adding (Edit, edit()), then a split
		// line, then (Del, del(), x) yields "Edit:edit();splitLine;Del:del():x". An empty or null
		// string starts fresh with no leading separator.
		if (onContextMenuJsaction != null && !"".equals(onContextMenuJsaction)) {
			onContextMenuJsaction += ";" + menu;
		} else {
			onContextMenuJsaction = menu;
		}

	}

	/**
	 * 添加右键快捷分割线
	 */
	public void addContextMenuSplitLine() {
		if (onContextMenuJsaction != null && !"".equals(onContextMenuJsaction)) {
			// The split line is stored as the bare token splitLine in the same semicolon-separated
			// list.
			onContextMenuJsaction += ";splitLine";
		} else {
			onContextMenuJsaction = "splitLine";
		}
	}

	/**
	 * 获取节点的ID
	 * 
	 * @return
	 */
	public String getNodeKey() {
		return nodeKey;
	}

	/**
	 * 获得父节点的ID
	 * 
	 * @return
	 */
	public String getParentNodeKey() {
		return parentNodeKey;
	}

	/**
	 * 获得焦点所在的URL
	 * 
	 * @return
	 */
	public String getOnFocusUrl() {
		return onFocusUrl;
	}

	/**
	 * 获得节点标签
	 * 
	 * @return
	 */
	public String getNodelabel() {
		return nodelabel;
	}

	/**
	 * 获得节点的选中状态
	 * 
	 * @return
	 */
	public String getCheckBoxValue() {
		return checkBoxValue;
	}

	/**
	 * 获得焦点事件执行的动作
	 * 
	 * @return
	 */
	public String getOnFocusJsaction() {
		return onFocusJsaction;
	}

	/**
	 * 获得单击树时执行的动作
	 * 
	 * @return
	 */
	public String getOnClickJsaction() {
		return onClickJsaction;
	}

	/**
	 * 获得右键菜单
	 * 
	 * @return
	 */
	public String getOnContextMenuJsaction() {
		return onContextMenuJsaction;
	}

	/**
	 * 设置焦点事件执行的动作
	 */
	public void setOnfocusJsaction(String onFocusJsaction) {
		this.onFocusJsaction = onFocusJsaction;
	}

	public Boolean getReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
