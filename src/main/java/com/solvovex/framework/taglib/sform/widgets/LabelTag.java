/*
 * Turns a JSP label tag into a LabelTagImpl that its enclosing tag collects for rendering.
 * doStartTag creates a fresh impl and a unique DOM id and fills in a missing value, and the body
 * is evaluated next. doEndTag copies the attributes onto the impl, adds theme-specific spacing and
 * hands the impl to the parent tag. Fields are reset by release at the end of doEndTag, so a
 * reused handler starts from its declared defaults. The label itself keeps no children.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LabelTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String            align            = null;
    @BizSceneTagAttr
    private String            fontColor        = null;
    @BizSceneTagAttr
    private boolean           bold             = false;
    @BizSceneTagAttr
    private String            backgroundColor  = null;
    @BizSceneTagAttr
    private boolean           underline        = false;
    @BizSceneTagAttr
    private String            value            = null;
    @BizSceneTagAttr
    private boolean           oblique          = false;
    @BizSceneTagAttr
    private boolean           nextTagFollowed  = false;

    private String            domID            = null;
    private LabelTagImpl      impl             = null;
    @BizSceneTagAttr
    private int               colspan          = 0;
    @BizSceneTagAttr
    private boolean           widthFixed       = false;
    @BizSceneTagAttr
    private int               width            = 0;
    @BizSceneTagAttr
    private String            title            = null;
    @BizSceneTagAttr
    private String            name             = null;
    /**
     * Top margin given to the impl only under the default theme; the ext branch sets its own
     * spacing instead.
     */
    private final int         CSS_MARGIN_TOP   = 12;

    @Override
    public int doStartTag() throws JspException
    {
        // A new id is made for each start tag, so two labels on one page do not share a DOM id
        // even when the container reuses this handler.
        domID = "__dw_sform_label_" + StringUtil.getUUID();
        impl = new LabelTagImpl();

        // A null value becomes a single space, so LabelValueUtil in doEndTag is handed a non-null
        // string.
        if (this.value == null)
        {
            this.value = " ";
        }

        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // An unset or zero colspan means one column; any other value, negative ones included, is
        // passed through unchanged.
        if (colspan == 0)
        {
            colspan = 1;
        }
        impl.setColspan(colspan);
        impl.setAlign(align);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setFontColor(fontColor);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);
        impl.setOblique(oblique);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(LabelValueUtil.getLabelValue(this.value));
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setDomID(domID);
        impl.setHeightMode(2);
        impl.setWidthMode(2);
        impl.setTagType(1);
        // Spacing follows the global theme: default adds only the top margin, ext adds 5 above and
        // below and 10 on each side, and any other theme leaves the impl's spacing as it is.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            impl.setMarginTop(CSS_MARGIN_TOP);
        }
        else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            impl.setMarginBottom(5);
            impl.setMarginTop(5);
            impl.setPaddingLeft(10);
            impl.setPaddingRight(10);
        }

        impl.attachBizSceneTagInfo(this);

        // The parent must implement STagI, or the cast fails; a label with no enclosing tag fails
        // with a message saying the body tag must be the page's top-level tag.
        STagI parent = (STagI) getParent();
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);
        // Clears state before returning so the handler can be reused; the impl has already been
        // handed to the parent, so dropping the reference here does not lose it.
        release();
        return super.doEndTag();
    }

    /**
     * Restores each attribute to its declared default and drops the impl and the DOM id.
     */
    @Override
    public void release()
    {
        super.release();

        align = null;
        fontColor = null;
        bold = false;
        backgroundColor = null;
        underline = false;
        value = null;
        oblique = false;
        nextTagFollowed = true;

        impl = null;
        colspan = 0;
        nextTagFollowed = false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;

        domID = null;
    }

    /**
     * A label takes no child components: any impl passed in by a nested tag is ignored.
     */
    public void addChild(SImpl impl) throws JspException
    {
        return;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    public void setAlign(String align)
    {
        this.align = align;
    }

    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed)
    {
        this.nextTagFollowed = nextTagFollowed;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
