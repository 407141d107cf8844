/*
 * Event carrying a hide flag parsed from a string: only the exact value "1" yields true, and any
 * other value, including null, yields false.
 */
package cn.com.solvovex.bacchus.modules.main.bean;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class HideToolbar extends BaseEvent{
    private boolean isHide;
    public HideToolbar(@NonNull String eventId, String isHide) {
        super(eventId);
        if("1".equals(isHide)){
            this.isHide = true;
        }else{
            this.isHide = false;
        }
    }

    public boolean isHide() {
        return isHide;
    }
}
