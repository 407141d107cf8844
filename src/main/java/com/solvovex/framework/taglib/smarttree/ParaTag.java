/*
 * Handles a para tag nested inside an stree tag. At start it copies its key and value into a new
 * ParaTagImpl and hands that object to the enclosing SmartTreeTag through addChild. It then resets
 * its own fields and skips its body, and it takes no children of its own.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ParaTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to an empty string, so an attribute that is never set reaches the impl as "" rather
     * than null.
     */
    private String key = "";
    private String value = "";
    private ParaTagImpl impl = null;

    public int doStartTag() throws JspException
    {
        impl = new ParaTagImpl();
        impl.setKey(key);
        impl.setValue(value);

        //找到父标签，并将本标签生成的数据交给父标签处理
        STagI pTag = (STagI) getParent();

        // Only a SmartTreeTag parent is accepted, and instanceof is already false for null. Any
        // other parent ends page processing with a JspException.
        if (pTag == null || !(pTag instanceof SmartTreeTag))
        {
            throw new JspException("para标签只能作为stree标签的子标签使用，用于传递树的初始化参数!");
        }

        // The impl is handed over before release() clears this tag's fields, so the parent
        // receives the populated key and value. Nulling the impl field afterwards only drops this
        // tag's reference.
        pTag.addChild(impl);

        //重置标签对象的状态
        release();

        return SKIP_BODY;
    }

    public void release()
    {
        super.release();
        key = "";
        value = "";
        impl = null;
    }

    public void addChild(SImpl impl) throws JspException
    {
        //此标签无子标签，不接受addchild
    }

    public List<SImpl> getChildren() throws JspException
    {
        //此标签无子标签，返回null
        return null;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
