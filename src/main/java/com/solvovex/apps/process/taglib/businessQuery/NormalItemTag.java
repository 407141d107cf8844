/*
 * JSP tag that builds a NormalItemTagImpl and registers it as a column of the enclosing list tag.
 * doStartTag gives it a fresh domID and impl and defaults the icon. doEndTag copies the style
 * attributes into the impl, hands it to the parent, and then releases the tag.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

public class NormalItemTag extends AlarmTypeElement {
	private static final long serialVersionUID = 1L;
	private NormalItemTagImpl impl;
	
	@Override
	public int doStartTag() throws JspException {
		domID = "NormalItem_"+StringUtil.getUUID();
		impl = new NormalItemTagImpl();
		// With a null or empty icon attribute, the icon falls back to "wf_normal".
		if(iconId == null || "".equals(iconId)){
			iconId = "wf_normal";
		}
		
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		
		
		
		impl.setIconId(iconId);
		impl.setFontColor(fontColor);
		impl.setBold(bold);
		impl.setUnderline(underline);
		impl.setOblique(oblique);
		
		// The parent types are tried in this order. Any other parent, or none, fails the page with
		// a JspException.
		if (getParent() instanceof BusinessListTag ) {
			BusinessListTag gt = (BusinessListTag)getParent();
			gt.addColumn(impl);
		}else if(getParent() instanceof BTListTag){
			BTListTag gt = (BTListTag)getParent();
			gt.addColumn(impl);
		}else if (getParent() instanceof WorklistTag ) {
			WorklistTag gt = (WorklistTag)getParent();
			gt.addColumn(impl);
		}
		else{
			throw new JspException("【NormalItemTag】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}
		
		impl.attachBizSceneTagInfo(this);
		
		// The impl has already received the attribute values through its setters, so releasing
		// here does not change what was registered.
		release();
		return super.doEndTag();
	}
	
	
	@Override
	public void release() {
		super.release();
	}

	
	
}
