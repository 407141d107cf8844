/*
 * Event posted on EventBus between modules: an int type, an optional screen name and error text,
 * and a BaseEvent payload set after construction. Each constructor fills only its own fields and
 * leaves the rest at 0 or null.
 */
package cn.com.solvovex.bacchus;

/**
 * EventBus上传递的事件: 1为公用事件, 2为通道请求的事件; errorMsg为空表示成功
 */
public class ResponeEvent {

    private int eventType;
    private String activity;
    private String errorMsg;
    private BaseEvent event;

    public ResponeEvent() {
    }

    public ResponeEvent(int eventType) {
        this.eventType = eventType;
    }

    public ResponeEvent(String activity, String errorMsg) {
        this.activity = activity;
        this.errorMsg = errorMsg;
    }

    public int getEventType() {
        return eventType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BaseEvent getEvent() {
        return event;
    }

    public void setEvent(BaseEvent event) {
        this.event = event;
    }
}
