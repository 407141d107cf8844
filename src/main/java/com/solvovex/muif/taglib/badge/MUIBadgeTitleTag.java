/*
 * JSP tag handler for a badge title. It collects attributes, gives the tag a generated domID and,
 * when the tag closes, hands a filled MUIBadgeTitleTagImpl to the enclosing tag. doStartTag
 * creates the impl that doEndTag, addChild and getChildren use, so those only work between the
 * start and end of the tag. After handing off the impl, doEndTag releases all state so a reused
 * handler starts clean.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;

/*
 * 徽章标题标签
 */
public class MUIBadgeTitleTag
        extends javax.servlet.jsp.tagext.BodyTagSupport
        implements MUISTagI {
    private static final long      serialVersionUID = 1L;
    private String                 name             = null;
    private String                 iconId           = null;
    private String                 value            = null;
    private String                 backgroundColor  = null;

    private String                 domID            = null;
    private MUIBadgeTitleTagImpl   impl             = null;

    public int doStartTag() throws JspException {
        //1、生成该标签的domID
        domID = "dw_mui_badge_title_" + StringUtil.getUUID();
        //2、如果标签没有提供name，则用domID代替name。这样name一定不会为空
        if (name == null || name.equals("")) {
            name = domID;
        }
        impl = new MUIBadgeTitleTagImpl();
        // EVAL_BODY_BUFFERED captures the body instead of writing it. doEndTag never prints that
        // buffer, so nested content reaches the page only through tags that register via addChild.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        //初始化该标签的impl，包括初始化标签的属性
        impl.setName(name);
        impl.setIconId(iconId);
        impl.setValue(value);
        impl.setBackgroundColor(backgroundColor);
        impl.setDomID(domID);
        // The cast requires the enclosing tag to implement MUISTagI; any other tag type fails here
        // with ClassCastException.
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // The impl is handed to the parent before release nulls the local reference, so the parent
        // keeps the configured object.
        parent.addChild(impl);
        release();
        return EVAL_PAGE;
    }

    /**
     * 销毁该标签，释放资源
     */
    public void release() {
        super.release();
        name             = null;
        iconId           = null;
        value            = null;

        backgroundColor  = null;
        domID            = null;
        impl             = null;
    }

    /**
     * 添加子标签
     *
     * @param impl
     * @throws JspException
     */
    public void addChild(MUISImpl impl)
            throws JspException {
        // Delegates to the impl created in doStartTag; after release sets impl to null, this call
        // would throw NullPointerException.
        this.impl.addChild(impl);
    }

    /**
     * 取得所有子标签
     *
     * @return
     * @throws JspException
     */
    public List<MUISImpl> getChildren()
            throws JspException {
        return impl.getChildren();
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

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
