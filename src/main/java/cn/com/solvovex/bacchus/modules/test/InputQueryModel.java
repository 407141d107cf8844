/*
 * Event describing an input box's position as left, top and width doubles, fixed at construction;
 * nothing here sets units or a range for them, so sender and receiver must agree on both.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event carrying where an input box sits: left, top and width.
 */
public class InputQueryModel extends BaseEvent {

    private double left;
    private double top;
    private double width;

    public InputQueryModel(@NonNull String eventId, double left, double top, double width) {
        super(eventId);
        this.left = left;
        this.top = top;
        this.width = width;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getWidth() {
        return width;
    }
}
