/*
 * Renders an image button only when the current user is permitted to see it. doStartTag creates
 * the impl and a generated DOM id, and uses that id as the name when none is given. doEndTag, when
 * functionId is set, asks the session user whether that function is granted and, if not, drops the
 * button without rendering it; otherwise it copies the attributes to the impl and adds it to the
 * parent STagI. Any exception in that step goes to JspExceptionHandler before being rethrown
 * wrapped in a JspException.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PicButtonTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private boolean disabled;
    @BizSceneTagAttr
    private String functionId;
    @BizSceneTagAttr
    private String onclick;
    @BizSceneTagAttr
    private String title;
    @BizSceneTagAttr
    private int width;
    @BizSceneTagAttr
    private String name = null;

    private String domID = null;
    private PicButtonTagImpl impl = null;

    @BizSceneTagAttr
    private String iconId = null;
	public PicButtonTag() {
	}

    public int doStartTag() throws JspException
    {
        domID = "dw_picButton_" + StringUtil.getUUID();
        impl = new PicButtonTagImpl();
        // Example: with no name attribute, name and id are both "dw_picButton_" followed by the
        // same UUID.
        if(name == null || "".equals(name))
        	name = domID;
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        try
        {
            // The permission check runs only for a non-empty functionId; without one, every user
            // sees the button.
            if(!(functionId == null || "".equals(functionId)))
            {
                HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
                CurrentUser user = SessionUtil.getUser(request);
                if(!user.hasFunction(functionId))
                {
                    release();
                    // 6 is EVAL_PAGE: the rest of the page is still processed, but this button is
                    // never added to the parent.
                    return 6;
                }
            }
            impl.setDisabled(disabled);
            impl.setDomID(domID);
            impl.setName(name);
            impl.setOnclick(onclick);
            impl.setTitle(title);
            impl.setWidth(width);
            impl.setIconId(iconId);
            STagI parent = (STagI)getParent();
            if(parent == null)
                throw new JspException("JSP\u9875\u9762\u4E2D\u7F3A\u5C11body\u6807\u7B7E\uFF0Cbody\u6807\u7B7E\u5FC5\u987B\u4F5C\u4E3AJSP\u9875\u9762\u4E2D\u7684\u9876\u7EA7\u6807\u7B7E\uFF0C\u8BF7\u68C0\u67E5\u3002");
            parent.addChild(impl);
        }
        catch(Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
        // Called before release() so the tag's values are still set; reached only when the user
        // passed the permission check.
        impl.attachBizSceneTagInfo(this);
        release();
        return super.doEndTag();
    }

    public void release()
    {
        super.release();
        impl = null;
        disabled = false;
        onclick = null;
        title = null;
        functionId = null;
        width = 0;
        name = null;
        domID = null;
        iconId = null;
    }

    public void addChild(SImpl impl) throws JspException
    {
    }

    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setFunctionId(String functionId)
    {
        this.functionId = functionId;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }
    /**
     * Overwritten by doStartTag, so a value set here has no effect on the output.
     */
    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
