package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event setting the status bar: background color (hex), its alpha, and the text color (black or white).
 */
public class StatusBarModel extends BaseEvent {

    private String backgroundColor;
    private String alpha;
    private String textColor;

    public StatusBarModel(@NonNull String eventId, String backgroundColor, String alpha, String textColor) {
        super(eventId);
        this.backgroundColor = backgroundColor;
        this.alpha = alpha;
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getAlpha() {
        return alpha;
    }

    public String getTextColor() {
        return textColor;
    }
}
