/*
 * JSP body tag that builds a grid title and hands it to its enclosing grid tag. doStartTag creates
 * a fresh GridTitleTagImpl and an id, so nested tags evaluated in the body can register through
 * addChild. doEndTag then copies the attributes into that object, checks that the direct parent is
 * a GridTag, registers the title with it and writes the title's HTML to the page. release restores
 * every attribute to its declared default so a reused tag instance starts clean.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GridTitleTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String              value            = null;

    @BizSceneTagAttr
    private String              fontColor        = "#3a3a3a";

    @BizSceneTagAttr
    private String              backgroundColor  = "#f2f2f2";

    @BizSceneTagAttr
    private boolean             bold             = true;

    @BizSceneTagAttr
    private boolean             oblique          = false;

    private String              domID            = null;

    private GridTitleTagImpl    impl             = null;

    @BizSceneTagAttr
    private String              iconId           = "tag_grid_title";

    @Override
    public int doStartTag() throws JspException
    {

        domID = StringUtil.getUUID();
        impl = new GridTitleTagImpl();

        // The attribute is resolved once here, before the body runs, so doEndTag passes the
        // resolved label on to the impl.
        value = LabelValueUtil.getLabelValue(value);

        // Including the body is what lets child tags call addChild while impl exists.
        return BodyTagSupport.EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {

        try
        {
            impl.setBackgroundColor(backgroundColor);
            impl.setBold(bold);
            impl.setFontColor(fontColor);
            impl.setOblique(oblique);
            impl.setValue(value);
            impl.setDomID(domID);
            impl.setIconId(iconId);

            // Only the direct parent counts, so a grid further up the tree fails this check with a
            // JspException naming the value attribute.
            if (!(getParent() instanceof GridTag))
            {
                throw new JspException("<gridTitle value=\"" + value + "\" ....>"
                        + "必须直接嵌套在<grid>标签中使用！请检查JSP代码!");

            }

            GridTag gTag = (GridTag) getParent();
            gTag.setTitle(impl);
            pageContext.getOut().write(impl.genHTML());

        }
        catch (IOException e)
        {
            throw new JspException(e);
        }

        // release runs after registration, so the grid keeps the impl object while this tag drops
        // its reference.
        impl.attachBizSceneTagInfo(this);
        release();

        return super.doEndTag();
    }

    @Override
    public void release()
    {
        super.release();

        value = null;

        // These literals must match the field initializers, or a reused tag would carry different
        // defaults than a new one.
        fontColor = "#3a3a3a";
        backgroundColor = "#f2f2f2";
        bold = true;
        oblique = false;
        domID = null;
        impl = null;
        iconId = "tag_grid_title";

    }

    public List<FormElementImplI> getChildTag()
    {
        return null;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }

    /**
     * Valid only between doStartTag and doEndTag; outside that window impl is null and this throws
     * NullPointerException.
     */
    public void addChild(SImpl impl) throws JspException
    {
        this.impl.addChild(impl);
    }

    public List<SImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }
}
