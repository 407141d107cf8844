/*
 * Single-method callback receiving top, left and width as doubles.
 */
package cn.com.solvovex.bacchus.modules.test;

public interface OnShowGridViewListener {

    void onShowGridView(double top,double left,double width);

}
