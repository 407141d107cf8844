/*
 * One entry of an enclosing ButtonTag's popup menu. doStartTag copies href, iconId and popValue
 * into a new PopMenuTagImpl, adds it to the parent and skips the body (0 is SKIP_BODY). doEndTag
 * only clears the attributes and returns EVAL_PAGE. Any parent other than a ButtonTag throws a
 * JspException whose message includes that parent's string form.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PopMenuTag extends BodyTagSupport
    implements STagI
{
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private String href;
    @BizSceneTagAttr
    private String popValue;
    @BizSceneTagAttr
    private String iconId;

    public PopMenuTag()
    {
        href = null;
        popValue = null;
        iconId = null;
    }

    public int doEndTag()
        throws JspException
    {
        // Resetting in doEndTag means a reused handler does not carry over the previous entry's
        // href, label or icon.
        release();
        return 6;
    }

    public int doStartTag()
        throws JspException
    {
        // The attributes are copied here rather than in doEndTag, since the entry is registered
        // before the tag ends.
        PopMenuTagImpl impl = new PopMenuTagImpl();
        impl.setHref(href);
        impl.setIconId(iconId);
        impl.setPopValue(popValue);
        STagI parent = (STagI)getParent();
        // Both a non-null STagI and a ButtonTag are required; a parent that is not an STagI fails
        // the cast first.
        if(parent != null && (getParent() instanceof ButtonTag))
        {
            parent.addChild(impl);
            impl.attachBizSceneTagInfo(this);
            return 0;
        } else
        {
            throw new JspException("popMenu\u53EA\u80FD\u4F5C\u4E3Abutton\u7684\u5B50\u6807\u7B7E\u4F7F\u7528\uFF0C\u73B0\u5728\u5B83\u7684\u7236\u6807\u7B7E\u662F\u3010" + getParent() + "\u3011!");
        }
    }

    public void release()
    {
        super.release();
        href = null;
        popValue = null;
        iconId = null;
    }

    public void setPopValue(String popValue)
    {
        this.popValue = popValue;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }

    public void addChild(SImpl impl)
        throws JspException
    {
    }

    public List<SImpl> getChildren()
        throws JspException
    {
        return null;
    }
}
