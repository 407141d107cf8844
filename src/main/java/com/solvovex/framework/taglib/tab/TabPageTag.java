/*
 * JSP tag handler for one page of a tab container. doStartTag assigns a generated DOM id (also
 * used as the name when none is given), defaults and resolves the label, and creates a fresh
 * TabPageTagImpl and an empty grid-name list before the body runs. While the body is evaluated,
 * nested tags reach that state through addChild, getChildren and addGrid. doEndTag copies every
 * attribute onto the impl, attaches the impl to the enclosing STagI parent and resets the handler
 * with release().
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TabPageTag extends TagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    protected String name = null;

    @BizSceneTagAttr
    protected String labelValue = null;

    @BizSceneTagAttr
    protected String defaultDisplay = "false";

    @BizSceneTagAttr
    protected String labelColor = null;

    @BizSceneTagAttr
    protected String onclick = "";

    @BizSceneTagAttr
    protected boolean hidden = false;

    private ArrayList<String> gridList = null;

    private TabPageTagImpl impl = null;

    /**
     * Regenerated in every doStartTag as "dw_tabpage_" plus a UUID, so each page gets a distinct
     * id even when the handler instance is reused.
     */
    protected String domID = "";

    private int tabHeadTextMinWidth = 60;

    @BizSceneTagAttr
    private String monTags = null;

    private String assistKey = null;

    @Override
    public int doStartTag() throws JspException
    {
        domID = "dw_tabpage_" + StringUtil.getUUID();
        // A missing or empty name falls back to the generated DOM id, so the page always has a
        // name.
        if (name == null || "".equals(name))
        {
            name = domID;
        }

        // The blank default is applied before LabelValueUtil is called below, so the utility
        // always receives a non-empty value.
        if (labelValue == null || "".equals(labelValue))
        {
            labelValue = "&nbsp;";
        }

        // The impl and grid list must exist before EVAL_BODY_INCLUDE lets the body run, because
        // addChild and addGrid delegate to them.
        impl = new TabPageTagImpl();
        gridList = new ArrayList<String>();
        labelValue = LabelValueUtil.getLabelValue(labelValue);
        return TagSupport.EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        try
        {
            impl.setName(name);
            impl.setLabelValue(labelValue);
            impl.setDefaultDisplay(defaultDisplay);
            impl.setLabelColor(labelColor);
            impl.setOnclick(onclick);
            impl.setHidden(hidden);
            impl.setGridList(gridList);
            impl.setDomID(domID);
            impl.setTabHeadTextMinWidth(tabHeadTextMinWidth);
            impl.setmonTags(monTags);
            impl.setAssistKey(assistKey);

            // Only the "ext" theme sets border values of 1 on the left, right and bottom.
            if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
            {
                impl.setBorderLeft(1);
                impl.setBorderRight(1);
                impl.setBorderBottom(1);
            }

            //默认按TabTag指定的高度撑满
            impl.setHeightMode(2);
            impl.setTagType(0);
            //默认按TabTag指定的宽度撑满
            impl.setWidthMode(2);

            // The cast and null check sit inside the try, so a missing parent or one that is not
            // an STagI also ends in the catch below.
            STagI parent = (STagI)this.getParent();

            if (parent == null)
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

            parent.addChild(impl);
            // Runs before release(), while the handler's fields still hold this tag's values.
            this.impl.attachBizSceneTagInfo(this);
            // Resetting returns a reused handler to its defaults; the impl keeps the values and
            // the grid list reference it was given.
            release();
            return TagSupport.EVAL_PAGE;
        }
        catch (Exception ex)
        {
            // Every failure, including the missing-parent JspException, goes to
            // JspExceptionHandler first and is then rethrown wrapped in a new JspException.
            JspExceptionHandler.HandleJspException(this.pageContext, ex);
            throw new JspException(ex);
        }
    }

    @Override
    public void release()
    {
        super.release();
        name = null;
        labelValue = null;
        defaultDisplay = "false";
        labelColor = null;
        onclick = "";
        hidden = false;
        gridList = null;
        impl = null;
        domID = "";
        tabHeadTextMinWidth = 60;
        monTags = null;
        assistKey = null;
    }

    @Override
    public void addChild(SImpl tagImpl) throws JspException
    {
        impl.addChild(tagImpl);
    }

    @Override
    public List<SImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }

    /**
     * Valid only between doStartTag and release, because gridList is null outside that window;
     * names are kept in call order, duplicates included.
     */
    public void addGrid(String gridName)
    {
        gridList.add(gridName);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabelValue()
    {
        return labelValue;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public String getLabelColor()
    {
        return labelColor;
    }

    public void setLabelColor(String labelColor)
    {
        this.labelColor = labelColor;
    }
    public String getDefaultDisplay() {
		return defaultDisplay;
	}

	public void setDefaultDisplay(String defaultDisplay) {
		this.defaultDisplay = defaultDisplay;
	}

	public String getOnclick()
    {
        return onclick;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public String getmonTags()
    {
        return monTags;
    }

    public void setmonTags(String monTags)
    {
        this.monTags = monTags;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setTabHeadTextMinWidth(int tabHeadTextMinWidth)
    {
        this.tabHeadTextMinWidth = tabHeadTextMinWidth;
    }

    public void setAssistKey(String assistKey) {
   	 this.assistKey=assistKey;
    }
}
