/*
 * JSP handler that collects children into a LinkButtonGroupTagImpl and hands it to the enclosing
 * tag. doStartTag creates the impl, three DOM ids and default name and value; addChild forwards
 * children to the impl; doEndTag copies the attributes into the impl and registers it only if it
 * reports a link button; release then clears all state.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LinkButtonGroupTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String name = null;

    @BizSceneTagAttr
    private String value = null;

    @BizSceneTagAttr
    private String tip = null;

    /**
     * Passed to the impl as colspan, separately from buttonGroupColspan; 1 unless set.
     */
    private int colspan = 1;

    /**
     * 按钮组所占的列数，默认为2，用来对按钮组排列位置进行管理
     */
    private int buttonGroupColspan = 2;

    private LinkButtonGroupTagImpl impl = null;

    private String btnDomID = null;

    private String buttonGroupDomID = null;

    private String buttonGroupContainerDomID = null;

    @Override
    public int doStartTag() throws JspException
    {
        // One UUID suffixes all three DOM ids and becomes the name when none is given.
        String domID = StringUtil.getUUID();
        this.btnDomID = "linkButtonGroup_btn" + domID;
        this.buttonGroupDomID = "linkButtonGroup_groupButton" + domID;
        this.buttonGroupContainerDomID = "linkButtonGroup_groupButtonContainer" + domID;

        impl = new LinkButtonGroupTagImpl();

        if (this.name == null || "".equals(name))
        {
            name = domID;
        }

        // A missing value becomes the empty string; a given one is resolved through
        // LabelValueUtil.getLabelValue.
        if (value == null)
        {
            value = "";
        }
        else
        {
            value = LabelValueUtil.getLabelValue(value);
        }
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        try
        {
            impl.setName(name);
            impl.setValue(value);
            impl.setTip(tip);
            impl.setColspan(colspan);
            impl.setButtonGroupColspan(buttonGroupColspan);
            impl.setBtnDomID(btnDomID);
            impl.setButtonGroupDomID(buttonGroupDomID);
            impl.setButtonGroupContainerDomID(buttonGroupContainerDomID);

            // A missing parent throws inside the try, so it too passes through JspExceptionHandler
            // and comes out wrapped in the generic parse exception.
            STagI parent = (STagI) getParent();
            if (parent == null)
            {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            // When hasLinkButton is false the group is built but never added to the parent, so it
            // takes no place in the segment.
            if(impl.hasLinkButton())
            {
                parent.addChild(impl);
            }
        }
        catch (Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("解析标签<seg:linkButtonGroup>时出现异常", e);
        }

        impl.attachBizSceneTagInfo(this);

        this.release();

        return super.doEndTag();
    }

    @Override
    public void release()
    {
        super.release();
        name = null;
        colspan = 1;
        buttonGroupColspan = 2;
        value = null;
        tip = null;
        impl = null;
        btnDomID = null;
        buttonGroupDomID = null;
        buttonGroupContainerDomID = null;
    }

    /**
     * impl exists only between doStartTag and release, so children must be added while this tag's
     * body is processed.
     */
    @Override
    public void addChild(SImpl impl) throws JspException
    {
        this.impl.addChild(impl);
    }

    @Override
    public List<SImpl> getChildren() throws JspException
    {
        return this.impl.getChildren();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setTip(String tip)
    {
        this.tip = tip;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setButtonGroupColspan(int buttonGroupColspan)
    {
        this.buttonGroupColspan = buttonGroupColspan;
    }

}
