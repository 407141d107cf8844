/*
 * JSP handler for a blank placeholder in a segment: doStartTag creates a BlankTagImpl, and
 * doEndTag copies colspan into it, registers it with the enclosing tag, then resets the handler.
 * Nested children are ignored.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BlankTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    /**
     * Columns the placeholder occupies; 1 when the attribute is absent, and restored to 1 by
     * release.
     */
    @BizSceneTagAttr
    private int colspan = 1;

    private BlankTagImpl impl = null;

    @Override
    public int doStartTag() throws JspException
    {
        impl = new BlankTagImpl();
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        impl.setColspan(colspan);

        STagI parent = (STagI) getParent();
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);

        impl.attachBizSceneTagInfo(this);
        // Clears colspan and impl so a reused handler instance starts from defaults.
        this.release();
        return super.doEndTag();
    }

    @Override
    public void release()
    {
        colspan = 1;
        impl = null;
    }

    @Override
    public void addChild(SImpl impl) throws JspException
    {
        // 空实现，不允许有子组件。
    }

    @Override
    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    public int getColspan()
    {
        return colspan;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }
}
