/*
 * An event built on BaseEvent with its event id. It carries a numeric message type, the class name
 * of a target activity and a JSON string payload.
 */
package cn.com.solvovex.bacchus.utils.eventbustool;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * 消息事件
 */
public class MessageEvent extends BaseEvent
{
    /**
     * 消息类型
     */
    private int messageType;

    /**
     * 目标Activity的类名
     */
    private String activityClassName;

    /**
     * 携带参数/json
     */
    private String jsonPara;

    /**
     * @param eventId     事件id
     * @param messageType 消息类型
     */
    public MessageEvent(@NonNull String eventId, int messageType)
    {
        // NonNull is only an annotation here, and the constructor does not check the id itself.
        super(eventId);

        // messageType has no setter, so it stays fixed for the life of the event.
        this.messageType = messageType;
        // Defaults are an empty class name and an empty JSON object, so the getters return
        // non-null strings unless a setter is passed null.
        activityClassName = "";
        jsonPara = "{}";
    }

    /**
     * 获取messageType
     */
    public int getMessageType()
    {
        return messageType;
    }

    /**
     * 设置activityClassName
     */
    public void setActivityClassName(String activityClassName)
    {
        this.activityClassName = activityClassName;
    }

    /**
     * 获取activityClassName
     */
    public String getActivityClassName()
    {
        return activityClassName;
    }

    /**
     * 设置jsonPara
     */
    public void setJsonPara(String jsonPara)
    {
        this.jsonPara = jsonPara;
    }

    /**
     * 获取jsonPara
     */
    public String getJsonPara()
    {
        return jsonPara;
    }
}
