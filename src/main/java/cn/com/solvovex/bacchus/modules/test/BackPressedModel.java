package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event about the back key; root is "true" or "false".
 */
public class BackPressedModel extends BaseEvent {

    private String root;

    public BackPressedModel(@NonNull String eventId, String root) {
        super(eventId);
        this.root = root;
    }

    public String getRoot() {
        return root;
    }
}
