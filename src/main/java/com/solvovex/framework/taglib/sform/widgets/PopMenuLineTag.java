/*
 * Adds a separator line to the popup menu of an enclosing ButtonTag. All the work is done in
 * doStartTag, which creates the impl, registers it and skips the body (0 is SKIP_BODY); doEndTag
 * resets the handler and returns EVAL_PAGE. Using it outside a ButtonTag throws a JspException.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PopMenuLineTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    public PopMenuLineTag()
    {
    }

    public int doEndTag() throws JspException
    {
        // There are no attributes of its own to clear, so only the superclass state is reset.
        super.release();
        return 6;
    }



    public int doStartTag() throws JspException
    {
        PopMenuLineTagImpl impl = new PopMenuLineTagImpl();
        STagI parent = (STagI)getParent();
        // The cast above runs before this check, so a parent that is not an STagI fails with a
        // ClassCastException instead.
        if(parent != null && (getParent() instanceof ButtonTag))
        {
            parent.addChild(impl);
            impl.attachBizSceneTagInfo(this);
            return 0;
        } else
        {
            throw new JspException("popMenuLine\u6807\u7B7E\u53EA\u80FD\u4F5C\u4E3Abutton\u6807\u7B7E\u7684\u5B50\u6807\u7B7E\u4F7F\u7528!");
        }
    }

    public void addChild(SImpl impl) throws JspException
    {
    }

    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }
}
