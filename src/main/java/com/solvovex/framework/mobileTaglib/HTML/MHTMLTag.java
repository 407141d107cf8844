/*
 * JSP tag handler that captures its buffered body as raw HTML and hands it, with an element ID, a
 * name and a parsed height, to a MHTMLTagImpl attached to the enclosing MTagI tag. doStartTag
 * prepares the ID and the impl. doEndTag fills the impl and then clears every field through
 * release, so a pooled handler can be reused.
 */
package com.solvovex.framework.mobileTaglib.HTML;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MHTMLTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;
    private String name = null;
    private String height = null;
    private String domID = null;
    private MHTMLTagImpl impl = null;
    
    public int doStartTag() throws JspException
    {
        // A new UUID-based ID is made on each use, and it also serves as the name when none is
        // given.
        domID = "dw_mdiy_"+StringUtil.getUUID();
        
        if(name==null || "".equals(name))
        {
            name = domID;
        }
        
        impl = new MHTMLTagImpl();
        
        return EVAL_BODY_BUFFERED;
    }
    
    public int doEndTag() throws JspException
    {
        impl.setName(name);
        impl.setDomID(domID);
        impl.setHeight(height);
        if(this.getBodyContent()!=null)
            impl.setInnerHTML(this.getBodyContent().getString());
        impl.setTagType(1);
        // "fit", null and empty all give height mode 2. Any other value is read as a pixel count:
        // "120px" is trimmed to "120" and stored as fixed content height 120 with mode 0, while a
        // non-numeric value makes parseInt throw NumberFormatException.
        if("fit".equals(height))
        {
            impl.setHeightMode(2);
        }
        else if(height==null || "".equals(height))
        {
            impl.setHeightMode(2);
        }
        else
        {
            // 去掉末尾的"px"单位
            if(height.indexOf("px")>-1)
            {
                height = height.substring(0,height.length()-2);
            }
            impl.setHeightMode(0);
            impl.setFixContentHeight(Integer.parseInt(height));
        }
        
        impl.setWidthMode(2);
        MTagI parent = (MTagI) this.getParent();
        // Without an enclosing tag the block has nowhere to attach, so the page is rejected.
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        else
        {
            parent.addChild(impl);
        }
        this.release();
        return EVAL_PAGE;
    }
    /**
     * 标签中所有的属性都需要释放掉，因为容器采取的是标签缓存机制。
     * Prepare for reuse of the handler instance.
     */
    public void release() {
        super.release();
        this.name = null;
        this.height = null;
        this.domID = null;
        this.impl = null;
    }

    
    public void addChild(MImpl impl) throws JspException
    {
        //doNothing
    }

    public List<MImpl> getChildren() throws JspException
    {
        return null;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

}
