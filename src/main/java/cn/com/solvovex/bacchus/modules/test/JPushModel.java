/*
 * Event payload holding an alias string and an integer code, with the event id passed to
 * BaseEvent. Both fields are package-visible and mutable.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class JPushModel extends BaseEvent{

    String Alias;
    int code;

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JPushModel(@NonNull String eventId, String alias, int code) {
        super(eventId);
        Alias = alias;
        this.code = code;
    }

}
