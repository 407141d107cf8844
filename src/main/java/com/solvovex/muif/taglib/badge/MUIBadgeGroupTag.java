/*
 * JSP container tag for a badge group. doStartTag gives it a unique domID, defaults the name and
 * creates the impl; nested tags then attach themselves through addChild, which forwards to that
 * impl. doEndTag copies the attributes and fixed layout codes into the impl, hands it to the
 * enclosing MUISTagI and resets the fields. addChild and getChildren work only between doStartTag
 * and doEndTag, because impl is null outside that window.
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
 * 首页badge组件的容器标签。
 */
public class MUIBadgeGroupTag extends BodyTagSupport implements MUISTagI{
    private static final long serialVersionUID = 1L;
    /**
     * 指定组件名称
     */
    private String name=null;
    /**
     * 指定是否隐藏组件
     */
    private boolean hidden=false;
    /**
     * 设定 badges 区域限制显示的最大行数,默认为 65534
     */
    private int maxRowSpan=MAX_NUM;
    /**
     * 设置 badges 区域显示的最大列数,默认为 65534
     */
    private int maxColSpan=MAX_NUM;
    /**
     *  设置默认"更多"按钮图标
     */
    private String moreBtnIconId=null;
    /**
     * 组件的id，即domID。
     */
    private String domID = null;
    /**
     * 组件容器标签Impl。
     */
    private MUIBadgeGroupTagImpl impl = null;
    /**
     * Default for both row and column limits, so an unset limit does not cap the layout in
     * practice.
     */
    private static final int MAX_NUM = 65534;
    @Override
    public int doStartTag() throws JspException {
        //生成组件domID=/badge相关domID+UUID/
        domID= "dw_mui_badge_group_"+ StringUtil.getUUID();
        // An empty or missing name falls back to the generated domID.
        if (name == null || "".equals(name)){
            name = domID;
        }
        impl = new MUIBadgeGroupTagImpl();
        return BodyTag.EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {
        impl.setName(name);
        impl.setHidden(hidden);
        impl.setMaxRowSpan(maxRowSpan);
        impl.setMaxColSpan(maxColSpan);
        impl.setMoreBtnIconId(moreBtnIconId);
        impl.setDomID(domID);
        // Fixed codes for type and width and height modes that every badge group passes to its
        // impl, whatever the page sets.
        impl.setTagType(1);
        impl.setWidthMode(2);
        impl.setHeightMode(1);
        //拼装自己
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);
        // Resets every field to its default so a reused tag instance does not carry attributes
        // into the next use.
        release();
        return BodyTag.EVAL_PAGE;
    }

    @Override
    public void release()
    {
        super.release();
        name=null;
        hidden=false;
        maxRowSpan= MAX_NUM;
        maxColSpan= MAX_NUM;
        moreBtnIconId=null;
        domID = null;
        impl = null;
    }

    @Override
    public void addChild(MUISImpl impl) throws JspException {
        // Throws NullPointerException if called before doStartTag or after doEndTag, when impl is
        // null.
        this.impl.addChild(impl);
    }

    @Override
    public List<MUISImpl> getChildren() throws JspException {
        return this.impl.getChildren();
    }

    public void setName(String name){
        this.name = name;
    }
    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }
    public void setMaxRowSpan(int maxRowSpan){
        this.maxRowSpan = maxRowSpan;
    }
    public void setMaxColSpan(int maxColSpan){
        this.maxColSpan = maxColSpan;
    }
    public void setMoreBtnIconId(String moreBtnIconId){
        this.moreBtnIconId = moreBtnIconId;
    }

}
