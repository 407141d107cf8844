/*
 * JSP tag that builds a WarnItemTagImpl and registers it as a column of the enclosing list tag.
 * doStartTag creates a fresh domID and impl and defaults the icon. doEndTag copies the style
 * attributes into the impl, attaches it to the parent, then releases the tag.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

public class WarnItemTag extends AlarmTypeElement {
	private static final long serialVersionUID = 1L;
	private WarnItemTagImpl impl;
	
	@Override
	public int doStartTag() throws JspException {
		domID = "WarmItem_"+StringUtil.getUUID();
		impl = new WarnItemTagImpl();
		// With a null or empty icon attribute, the icon falls back to "wf_warn".
		if(iconId == null || "".equals(iconId)){
			iconId = "wf_warn";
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
		// The parent types are checked in this order. Any other parent makes the page fail with a
		// JspException.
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
			throw new JspException("【WarnItemTag】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}
		
		impl.attachBizSceneTagInfo(this);
		// The impl already holds the values set above, so release does not affect the registered
		// column.
		release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
	}

}
