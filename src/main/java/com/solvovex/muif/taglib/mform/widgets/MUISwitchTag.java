/*
 * JSP tag handler for a switch widget that gathers attributes through its setters and hands them
 * to a MUISwitchTagImpl. doStartTag creates the impl, generates a DOM id and a default name, and
 * lets the body run so nested tags can attach children through addChild. doEndTag copies every
 * attribute into the impl, adds the impl to the enclosing MUISTagI tag, and then resets this
 * handler. addChild and getChildren work only between those two calls, since impl is null before
 * doStartTag and after release.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/*
 * 开关控件的标签类
 * 
 */
public class MUISwitchTag extends BodyTagSupport implements MUISTagI
{

    private static final long serialVersionUID = 1L;

    // 配置属性
    /**
     * 组件的名字
     */
    private String            name             = null;

    /**
     * 初始值
     */
    private boolean           value            = false;

    private String            labelValue       = null;

    private boolean           hidden           = false;

    private String            backgroundColor  = null;

    private boolean           readonly         = false;

    private String            onchange         = null;

    private String            invalidMessage   = null;

    // 标签相对所在JSP的ID
    private String            domID            = null;

    // 标签的实现类
    private MUISwitchTagImpl  impl             = null;

    @Override
    public int doStartTag() throws JspException
    {
        // The id is the fixed prefix plus a UUID, so two switches on one page get distinct ids.
        domID = "__dw_mui_mform_switch" + StringUtil.getUUID();
        impl = new MUISwitchTagImpl();
        // A switch without a name, null or "", falls back to its generated DOM id.
        if (name == null || name.equals(""))
        {
            name = domID;
        }
        labelValue = LabelValueUtil.getLabelValue(labelValue);
        // EVAL_BODY_INCLUDE evaluates the body, so nested widget tags can reach this tag's
        // addChild while impl exists.
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // 设置Impl属性
        impl.setName(name);
        impl.setValue(value);
        impl.setLabelValue(labelValue);
        impl.setHidden(hidden);
        impl.setBackgroundColor(backgroundColor);
        impl.setReadonly(readonly);
        impl.setOnchange(onchange);
        impl.setInvalidMessage(invalidMessage);
        impl.setDomID(domID);

        // 将本标签加入上级标签
        MUISTagI parent = (MUISTagI) this.getParent();
        // A null parent means no enclosing tag at all; an enclosing tag that does not implement
        // MUISTagI fails earlier, at the cast.
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        else
        {
            parent.addChild(impl);
        }

        // 释放本标签资源
        release();

        // release runs before returning, so a reused handler starts from default attribute values;
        // the impl stays reachable through the parent.
        return super.doEndTag();
    }

    /**
     * Restores every attribute to its declared default and drops the impl reference.
     */
    @Override
    public void release()
    {
        super.release();
        name = null;
        value = false;
        labelValue = null;
        hidden = false;
        backgroundColor = null;
        readonly = false;
        onchange = null;
        invalidMessage = null;
        domID = null;
        impl = null;
    }

    /**
     * Children go straight to the impl, so this fails with a NullPointerException if called
     * outside the start/end window.
     */
    @Override
    public void addChild(MUISImpl impl) throws JspException
    {
        this.impl.addChild(impl);
    }

    @Override
    public List<MUISImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setInvalidMessage(String invalidMessage)
    {
        this.invalidMessage = invalidMessage;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

}
