package com.solvovex.framework.taglib.smarttree;

/**
 * Write side of a tree node, used to set its icon, actions and context menu.
 */
public interface TreeItem{

    public void setIconId(String icoId);
    public void setOnClickJsaction(String clickjs);
    public void setOnFocusJsaction(String focusjs);
    /**
     * 添加右键菜单项
     * @param menuLabel
     * @param menuAction
     */
    public void addContextMenuItem(String menuLabel,String menuAction);
    /**
     * 添加带图标的右键菜单项
     * @param menuLabel
     * @param menuAction
     * @param iconId
     */
    public void addContextMenuItem(String menuLabel,String menuAction, String iconId);
    /**
     * Appends the marker "splitLine" as its own menu entry.
     */
    public void addContextMenuSplitLine();

}
