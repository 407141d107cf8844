/*
 * JSP body tag that builds a two-column form description for its parent tag. doStartTag gives each
 * use a new DOM id, defaults the name to it, resolves margins and minimum width, and creates an
 * MFormTagImpl; because the body is included, nested element tags register through addChild into
 * that impl. doEndTag copies the resolved settings and the data source into the impl, attaches it
 * to the enclosing MTagI parent, then calls release so the instance starts from defaults next
 * time. addChild and getChildren work only between these two calls, while impl exists.
 */
package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagConstants;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MFormTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;
    /**
     * <p>标签名称。
     */
    private String name = null;

    /**
     * <p>标签绑定的数据源名称。
     */
    private String dataSource = null;

    /**
     * <p>标签绑定的表单提交URL。
     */
    private String action = null;

    /**
     * <p>标签中的列数，固定为2列，用户配置无效！
     */
    private int colCount = 2;


    /**
     * <p>标签的domId。
     */
    private String domID = null;

    /**
     * <p>标签的具体实现类对象。
     */
    private MFormTagImpl impl = null;

    /**
     * <p>标签是否隐藏。
     */
    private boolean hidden = false;
    /**
     * Fallback for any side margin still NOT_SETTED at start; since right and left default to 5,
     * margin=8 alone gives top 8, right 5, bottom 8, left 5.
     */
    private int margin = 0;
    private int marginTop = MTagConstants.NOT_SETTED;
    private int marginRight = 5;
    private int marginBottom = MTagConstants.NOT_SETTED;
    private int marginLeft = 5;
    private int minWidth = MTagConstants.NOT_SETTED;
    /**
     * Passed unchanged to the impl, and stays NOT_SETTED when the attribute is absent.
     */
    private int labelValueWidth = MTagConstants.NOT_SETTED;//label和value各占用页面的宽度
    /**
     * Runs before the body; the values resolved here stay in the fields until doEndTag hands them
     * to the impl.
     */
    public int doStartTag() throws JspException
    {
        //每次请求都生成form的domid
        domID = MFormConstants.DOMID_PREFIX + "form_" + StringUtil.getUUID();

        // An absent or empty name takes the generated DOM id, so every form ends up with a name.
        if (this.name == null || "".equals(this.name))
        {
            this.name = this.domID;
        }

        // A fresh impl for each use; child tags evaluated in the body add themselves to it through
        // addChild.
        this.impl = new MFormTagImpl();

        // Each side keeps an explicit value; only a side still NOT_SETTED takes margin, or 0 when
        // margin is NOT_SETTED too.
        if(marginTop == MTagConstants.NOT_SETTED)
        {
            if(margin == MTagConstants.NOT_SETTED)
            {
                marginTop = 0;
            }else
            {
                marginTop = margin;
            }
        }
        if(marginRight == MTagConstants.NOT_SETTED)
        {
            if(margin == MTagConstants.NOT_SETTED)
            {
                marginRight = 0;
            }else
            {
                marginRight = margin;
            }
        }
        if(marginBottom == MTagConstants.NOT_SETTED)
        {
            if(margin == MTagConstants.NOT_SETTED)
            {
                marginBottom = 0;
            }else
            {
                marginBottom = margin;
            }
        }
        if(marginLeft == MTagConstants.NOT_SETTED)
        {
            if(margin == MTagConstants.NOT_SETTED)
            {
                marginLeft = 0;
            }else
            {
                marginLeft = margin;
            }
        }
        // Checked after resolution, so a negative margin that filled an unset side fails here as
        // well.
        if(marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0)
        {
            throw new JspException("对名为【" + name + "】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
        }

        // An unset minimum width becomes 150.
        if(minWidth == MTagConstants.NOT_SETTED)
        {
            minWidth = 150;
        }

        // EVAL_BODY_INCLUDE writes the body straight to the output without buffering it, while
        // still running the nested tags.
        return EVAL_BODY_INCLUDE;
    }//end of doStartTag()

    public int doEndTag() throws JspException
    {
        try
        {
            this.impl.setAction(this.action);
            // Always 2: the colCount attribute is stored by setColCount but never passed on.
            this.impl.setColCount(2);
            this.impl.setDataSource(this.dataSource);
            this.impl.setDomID(this.domID);
            this.impl.setMarginBottom(marginBottom);
            this.impl.setMarginLeft(marginLeft);
            this.impl.setMarginRight(marginRight);
            this.impl.setMarginTop(marginTop);
            this.impl.setName(this.name);
            this.impl.setMinWidth(this.minWidth);

            // findAttribute searches page, request, session and application scope in that order; a
            // missing or non-DataStore attribute sets null data, while an empty dataSource skips
            // setData entirely.
            if (dataSource != null && !"".equals(dataSource))
            {
                DataStore vds = null;
                Object o = this.pageContext.findAttribute(this.dataSource);
                if (o instanceof DataStore)
                {
                    vds = (DataStore) o;
                }
                this.impl.setData(vds);
            }
            this.impl.setLabelValueWidth(labelValueWidth);
            this.impl.setHidden(this.hidden);
            // A hidden form gets zero for both modes and both fixed content sizes; a visible one
            // sets only the modes and leaves the fixed sizes untouched.
            if (hidden)
            {
                impl.setHeightMode(0);
                impl.setFixContentHeight(0);
                impl.setWidthMode(0);
                impl.setFixContentWidth(0);
            } else
            {
                impl.setHeightMode(1);
                impl.setWidthMode(2);
            }
            this.impl.setTagType(1);

            // The cast throws ClassCastException if the enclosing tag is not an MTagI; that is
            // caught below like any other error.
            MTagI parent = (MTagI) getParent();
            if (parent == null)
            {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            parent.addChild(this.impl);

            // The reset comes after the impl is handed to the parent, so the parent keeps the
            // filled impl while this possibly reused instance returns to its defaults.
            this.release();
            return super.doEndTag();
        } catch (Exception ex)
        {
            // The handler sees the error first; it is then rethrown wrapped so the page still
            // fails.
            JspExceptionHandler.HandleJspException(this.pageContext, ex);
            throw new JspException(ex);
        }
    }

    /**
     * Restores exactly the field initializers, including right and left margins of 5 and a null
     * impl.
     */
    public void release()
    {
        name = null;
        dataSource = null;
        action = null;
        colCount = 2;
        domID = null;
        impl = null;
        hidden = false;
        margin = 0;
        marginTop = MTagConstants.NOT_SETTED;
        marginRight = 5;
        marginBottom = MTagConstants.NOT_SETTED;
        marginLeft = 5;
        minWidth = MTagConstants.NOT_SETTED;
        labelValueWidth = MTagConstants.NOT_SETTED;
    }//end of release()

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setColCount(int colCount)
    {
        this.colCount = colCount;
    }

    public int getColCount()
    {
        return colCount;
    }

    public String getDataSource()
    {
        return dataSource;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setMarginTop(int marginTop)
    {
        this.marginTop = marginTop;
    }

    public void setMarginRight(int marginRight)
    {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(int marginBottom)
    {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft)
    {
        this.marginLeft = marginLeft;
    }

    public void setMargin(int margin)
    {
        this.margin = margin;
    }

    public void setMinWidth(int minWidth)
    {
        this.minWidth = minWidth;
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public void setLabelValueWidth(int labelValueWidth)
    {
        this.labelValueWidth = labelValueWidth;
    }

    /**
     * Delegates to the impl, which exists only between doStartTag and the release in doEndTag;
     * outside that window impl is null and the call throws NullPointerException.
     */
    public void addChild(MImpl impl) throws JspException
    {
        this.impl.addChild(impl);
    }

    public List<MImpl> getChildren() throws JspException
    {
        return this.impl.getChildren();
    }
}
