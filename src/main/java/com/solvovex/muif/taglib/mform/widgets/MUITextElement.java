/*
 * Base class for text-like widgets that carries client event handler strings (onclick, onchange,
 * onblur, onfocus), an invalid-input message and a placeholder. Subclasses such as the string box
 * and the switch extend the JSON from toJSON, which itself extends MUIBaseElement's JSON, and
 * MUISwitchTag fills onchange and invalidMessage through these setters. release clears these
 * fields after the parent has released its own.
 */
package com.solvovex.muif.taglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入框控件父类
 *
 */
public class MUITextElement extends MUIBaseElement
{
    // 配置属性
    protected String onclick        = null;

    protected String onchange       = null;

    protected String onblur         = null;

    protected String onfocus        = null;

    protected String invalidMessage = null;

    protected String placeholder    = null;

    @Override
    public String toJSON() throws JspException
    {
        try
        {
            // The parent's JSON string is parsed and extended; fields left null produce no key at
            // all, because org.json's put removes a key given null.
            JSONObject jsonObject = new JSONObject(super.toJSON());

            // 第一步: 按控件名称映射
            jsonObject.put("onclick", onclick);
            jsonObject.put("onchange", onchange);
            jsonObject.put("onblur", onblur);
            jsonObject.put("onfocus", onfocus);
            jsonObject.put("invalidMessage", invalidMessage);
            jsonObject.put("placeholder", placeholder);

            return jsonObject.toString();

        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * The parent resets its state first, then the six fields here return to null.
     */
    @Override
    public void release()
    {
        super.release();
        onclick = null;
        onchange = null;
        onblur = null;
        onfocus = null;
        invalidMessage = null;
        placeholder = null;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setInvalidMessage(String invalidMessage)
    {
        this.invalidMessage = invalidMessage;
    }

    public void setPlaceholder(String placeholder)
    {
        this.placeholder = placeholder;
    }

    public String getOnblur()
    {
        return onblur;
    }

    public String getOnfocus()
    {
        return onfocus;
    }

    public String getOnchange()
    {
        return onchange;
    }

    public String getOnclick()
    {
        return onclick;
    }

    public String getInvalidMessage()
    {
        return invalidMessage;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }
}
