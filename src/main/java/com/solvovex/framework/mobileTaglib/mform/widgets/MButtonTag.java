/*
 * JSP tag handler for a single button that checks the current user's function permission and hands
 * an MButtonTagImpl to the enclosing MTagI tag, which renders it later. doStartTag creates the
 * impl and a unique DOM id. The body is then evaluated so nested tags can attach children through
 * addChild. doEndTag copies every attribute onto the impl and registers it with the parent. Both
 * normal exits from doEndTag call release, so no state carries over to the next use.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MButtonTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;

    private boolean widthFixed = false;
    private String value = null;
    private String assistIcon = null;
    private String assistTip = null;
    private String assistJSAction = null;
    private String metrialForPDID = null;
    private String domID = null;
    /**
     * Created in doStartTag and nulled by release; nested tags add into it through addChild, so it
     * must exist before the body runs.
     */
    private MButtonTagImpl impl = null;
    private boolean disabled = false;
    private String onclick = null;
    private String title = null;
    private String functionId = null;
    private int width = 0;
    private String name = null;
    private String backgroundColor=null;
    private String fontColor=null;
	
    public int doStartTag() throws JspException
    {
        // A new UUID for each occurrence keeps ids distinct when one page renders many buttons;
        // the id also serves as the fallback name.
        domID = "dw_mbutton_" + StringUtil.getUUID();
        impl = new MButtonTagImpl();
        
        if(this.name==null||"".equals(this.name))
        	this.name=domID;
        
        // EVAL_BODY_INCLUDE lets nested tags run and call addChild on this handler while impl is
        // set.
        return EVAL_BODY_INCLUDE;
    }
    
    public int doEndTag() throws JspException
    {
        try
        {
        	
            // Only a non-empty functionId triggers the permission check; without one the button is
            // rendered for every user.
            if (functionId != null && !"".equals(functionId))
            {
                HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

                CurrentUser user = SessionUtil.getUser(request);

                // 无此功能权限时不输出按钮
                if (!user.hasFunction(this.functionId))
                {
                	// Returning EVAL_PAGE without calling addChild drops the button and any
                	// children it collected, while the rest of the page carries on.
                	release();
                    return EVAL_PAGE;
                }
            }

            impl.setDisabled(disabled);
            impl.setDomID(domID);
            impl.setName(this.name);
            impl.setOnclick(onclick);
            impl.setTitle(title);
			
    		// Resolves the label through LabelValueUtil and falls back to an empty string, so
    		// genHTML never prints the text null; when the lookup succeeds it runs twice.
    		value = LabelValueUtil.getLabelValue(value) == null ? ""
    				: LabelValueUtil.getLabelValue(value);
    				
            impl.setValue(value);
            impl.setWidth(width);
            impl.setWidthFixed(widthFixed);
            impl.setAssistJSAction(assistJSAction);
            impl.setAssistIcon(assistIcon);
            impl.setAssistTip(assistTip);
            impl.setMetrialForPDID(metrialForPDID);
            impl.setBackgroundColor(backgroundColor);
            impl.setFontColor(fontColor);
            
            // The cast requires the enclosing tag to implement MTagI; getParent is null when the
            // button is not nested, and that case is reported as a missing body tag.
            MTagI parent = (MTagI)getParent();
            
            if(parent== null)
            {
            	throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }

            parent.addChild(impl);
            
            // Release comes after addChild because the parent now holds the impl reference;
            // nulling this.impl does not affect the registered object.
            release();
            
            // BodyTagSupport.doEndTag returns EVAL_PAGE, so the page continues after the button.
            return super.doEndTag();
        }catch (Exception e)
        {
            // Every failure, including the missing-parent JspException above, is first passed to
            // JspExceptionHandler with the page context and then rethrown wrapped.
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    /** 
     * 清空标签成员变量值，便于复用
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     */
    public void release()
    {
    	// Inherited tag state is cleared first, then every attribute returns to the value it has
    	// at construction.
    	super.release();
    	this.widthFixed = false;
		this.value = null;
		this.assistIcon = null;
		this.assistTip = null;
		this.assistJSAction = null;
		this.metrialForPDID = null;
		this.domID = null;
		this.impl = null;
		this.disabled = false;
		this.onclick = null;
		this.title = null;
		this.functionId = null;
		this.width = 0;
		this.name = null;
		this.backgroundColor=null;
		this.fontColor=null;
    }
    
    /**
     * @param widthFixed The widthFixed to set.
     */
    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }
    
    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * @param assistJSAction The assistJSAction to set.
     */
    public void setAssistJSAction(String assistJSAction) {
        this.assistJSAction = assistJSAction;
    }
    
    /**
     * @param assistIcon The assistIcon to set.
     */
    public void setAssistIcon(String assistIcon) {
        this.assistIcon = assistIcon;
    }

    /**
     * @param assistTip The assistTip to set.
     */
    public void setAssistTip(String assistTip) {
        this.assistTip = assistTip;
    }

    /**
     * @param metrialForPDID The metrialForPDID to set.
     */
    public void setMetrialForPDID(String metrialForPDID) {
        this.metrialForPDID = metrialForPDID;
    }

    /**
     * @param disabled The disabled to set.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * @param onclick The onclick to set.
     */
    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param functionId The functionId to set.
     */
    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /**
     * @param width The width to set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

	public void setName(String name) {
		this.name = name;
	}
	
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor=backgroundColor;
	}
	
	public void setFontColor(String fontColor)
	{
		this.fontColor=fontColor;
	}
	
	/**
	 * Called by nested tags during the body; outside doStartTag and doEndTag impl is null, and
	 * this throws a NullPointerException.
	 */
	public void addChild(MImpl impl)throws JspException{
		this.impl.addChild(impl);
	}

	public List<MImpl> getChildren()throws JspException {
		return this.impl.getChildren();
	}

	
	
}
