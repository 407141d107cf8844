package com.solvovex.framework.taglib.multiselecttree;

/**
 * Exposes only the configurable parts of a node. addItem returns this type, so callers can set
 * actions and icons without changing the id, parent or check state.
 */
public interface MultiSelectTreeItem {

	/**
	 * 设置onclick动作
	 * 
	 * @param onclickJsaction
	 */
	public void setOnClickJsaction(String onclickJsaction);

	/**
	 * 添加右键快捷菜单项
	 * 
	 * @param label
	 *            右键菜单项的文本
	 * @param action
	 *            右键菜单项的处理逻辑
	 */
	public void addContextMenuItem(String label, String action);
	
	/**
	 * 添加右键快捷菜单项
	 * 
	 * @param label
	 *            右键菜单项的文本
	 * @param action
	 *            右键菜单项的处理逻辑
	 * @param icon
	 *            右键菜单项的图标
	 */
	public void addContextMenuItem(String label, String action, String icon);

	/**
	 * 添加右键快捷分割线
	 */
	public void addContextMenuSplitLine();

	/**
	 * 设置焦点事件
	 * 
	 * @param onFocusJsaction
	 */
	public void setOnfocusJsaction(String onFocusJsaction);

	public void setReadonly(boolean b);
	
	public void setIconId(String id);
	
}
