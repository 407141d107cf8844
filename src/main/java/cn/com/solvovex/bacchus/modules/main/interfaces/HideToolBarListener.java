/*
 * Callback telling the implementer whether the toolbar should be hidden.
 */
package cn.com.solvovex.bacchus.modules.main.interfaces;

public interface HideToolBarListener {
    void hideToolBar(boolean isHide);
}
