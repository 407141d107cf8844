/*
 * Collects button widgets nested inside it into an MTitleButtonsTagImpl and attaches that impl to
 * the enclosing tag. doStartTag creates the impl and the id. Nested tags then call addChild, which
 * forwards to the impl. doEndTag sets fixed layout values, hands the impl to the parent and resets
 * the handler.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MTitleButtonsTag  extends BodyTagSupport implements MTagI  {
	 
	
	private static final long serialVersionUID = 1L;

	/**
	 * 控件容器的name属性。<br>
	 */
	private String name=null;
	
	/**
	 *  dom容器id，用户不能配置，运行时自动生成。
	 */
	private String domID=null;
	
	/**
	 *  标签实现类
	 */
	private MTitleButtonsTagImpl impl=null;
	
	/**
	 * When name is unset or empty it takes the generated domID, so the rendered container always
	 * has a non-empty name.
	 */
	@Override
	public int doStartTag() throws JspException {
		domID="dw_mtitlebuttons_"+StringUtil.getUUID();
		impl=new MTitleButtonsTagImpl();
		if(name == null || "".equalsIgnoreCase(name)){
			name=domID;
		}
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * The layout setters receive fixed constants rather than page attributes, so every
	 * title-buttons container is configured the same way.
	 */
	@Override
	public int doEndTag() throws JspException {
		impl.setDomID(domID);
		impl.setName(name);
		impl.setHeightMode(0);
		impl.setFixContentHeight(0);
		impl.setTagType(1);
		impl.setWidthMode(0);
		impl.setFixContentWidth(0);
		MTagI parent=(MTagI)this.getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		parent.addChild(impl);

		this.release();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		name=null;
		domID=null;
		impl=null;
		
	}

	public void setName(String name) {
		this.name = name;
	}

	 
	/**
	 * Forwards to the impl, which exists only between doStartTag and doEndTag; nested tags must
	 * therefore close before this tag does.
	 */
	@Override
	public void addChild(MImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}
	
	@Override
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
