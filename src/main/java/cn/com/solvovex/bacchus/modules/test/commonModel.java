/*
 * Event carrying nothing but the event id passed to BaseEvent.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class commonModel extends BaseEvent{
    public commonModel(@NonNull String eventId) {
        super(eventId);

    }
}
