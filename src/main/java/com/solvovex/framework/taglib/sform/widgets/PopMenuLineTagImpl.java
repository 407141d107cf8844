/*
 * A separator entry in a button's popup menu. genHTML emits a fixed "splitLine;" token, and genJS
 * builds an SPopMenuLine from the base SImpl JSON inside an immediately invoked function. Sizes
 * are zero, and after-init script is forwarded to the parent impl.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * @see com.solvovex.framework.taglib.sform.widgets.PopMenuLineTag
 */
public class PopMenuLineTagImpl extends SImpl
{
    public void init() throws JspException
    {
    }

    public String genHTML() throws JspException
    {
        // Ends with ";" like the entries from PopMenuTagImpl.genHTML, so it can sit in the same
        // chain of entries.
        return "splitLine;";
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            // The wrapper function returns the new object, so the generated text works as a single
            // expression.
            sb.append("(function(){");
            sb.append("\t\treturn new SPopMenuLine(");
            sb.append(toJSON());
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        }
        catch(Exception e)
        {
            throw new JspException("\u751F\u6210\u6807\u7B7E\u3010nextLine\u3011\u5C5E\u6027JSON\u6570\u636E\u65F6\u51FA\u9519\uFF01", e);
        }
    }

    public String toJSON() throws JspException
    {
        return super.toJSON();
    }



    public int calculateHeight() throws JspException
    {
        return 0;
    }

    public int calculateWidth() throws JspException
    {
        return 0;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        // The separator keeps no script of its own; it needs a parent, set when a tag added it, or
        // it throws.
        SImpl parent = getParent();
        if(parent != null)
            parent.addAfterInitJS(afterInitJS);
        else
            throw new JspException("\u89E3\u6790\u3010PopMenuLineTagImpl\u3011\u65F6\uFF0C\u627E\u4E0D\u5230\u7236\u5143\u7D20\u3002");
    }
}
