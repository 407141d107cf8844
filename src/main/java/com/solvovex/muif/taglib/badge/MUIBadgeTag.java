/*
 * JSP leaf tag for one badge. doStartTag gives it a unique domID, defaults the name and creates
 * the impl. doEndTag copies name, icon, text and click handler into the impl, attaches it to the
 * enclosing MUISTagI (normally the badge group) and resets the fields. It takes no children.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 【MUI Try-Catch Self】
 * 首页badge组件标签。
 */
public class MUIBadgeTag extends BodyTagSupport implements MUISTagI{
    private static final long serialVersionUID = 1L;
    /**
     * 指定组件名称。
     */
    private String name = null;
    /**
     * 图标id
     */
    private String iconId = null;
    /**
     * 文本内容
     */
    private String value = null;
    /**
     * 点击事件
     */
    private String onclick = null;
    /**
     * 组件的id，即domID。
     */
    private String domID = null;
    /**
     * 组件标签Impl。
     */
    private MUIBadgeTagImpl impl = null;
    @Override
    public int doStartTag() throws JspException {
        //生成组件domID=/badge相关domID+UUID/
        domID= "dw_mui_badge_"+ StringUtil.getUUID();
        // An empty or missing name falls back to the generated domID.
        if (name == null || "".equals(name)){
            name = domID;
        }
        impl = new MUIBadgeTagImpl();
        return BodyTag.EVAL_BODY_BUFFERED;
    }
    @Override
    public int doEndTag() throws JspException {
        impl.setName(name);
        impl.setIconId(iconId);
        impl.setValue(value);
        impl.setOnclick(onclick);
        impl.setDomID(domID);
        //拼装自己
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);
        // Clears all attributes so a reused tag instance starts empty for its next badge.
        release();
        return BodyTag.EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        name = null;
        iconId = null;
        value = null;
        onclick = null;
        domID = null;
        impl = null;

    }

    /**
     * Silently discards any child, so tags nested inside a badge never reach the output.
     */
    @Override
    public void addChild(MUISImpl impl) throws JspException {
    }

    @Override
    public List<MUISImpl> getChildren() throws JspException {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setIconId(String iconId) {
        this.iconId = iconId;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }
}
