/*
 * Base for events that subscribers tell apart by a string id, which is set once at construction.
 */
package cn.com.solvovex.bacchus;

import android.support.annotation.NonNull;

/**
 * 事件基类, 以事件id区分事件
 */
public class BaseEvent {

    private String eventId;

    public BaseEvent(@NonNull String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
