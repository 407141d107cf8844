/*
 * JSP body tag for a worklist. It collects the attributes, resolves the margins when the tag
 * starts, and lets nested item tags add columns through addColumn while the body runs. At the end
 * tag it copies everything into a WorklistTagImpl, derives the height mode, and attaches the impl
 * to the enclosing STagI parent. release restores the defaults and creates a new impl, so a reused
 * tag instance does not carry over state from its previous use.
 */
package com.solvovex.apps.process.taglib.worklist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class WorklistTag extends BodyTagSupport implements STagI{

	private static final long serialVersionUID = 1L;
	
	@BizSceneTagAttr
	private String height;
	
	@BizSceneTagAttr
	private String name="";
	
	@BizSceneTagAttr
	private String columnCount="1";
	
	@BizSceneTagAttr
	private String refreshIconVisible="true";
	
	@BizSceneTagAttr
	private String refreshInterval="10";
	
	@BizSceneTagAttr
	private String callbackFn=null;
	
	@BizSceneTagAttr
	private String scope="3";
	
	@BizSceneTagAttr
	private String refreshCallBackFn=null;
	
	@BizSceneTagAttr
	private String showtlsj="false";
	/**
	 * Generated at construction and regenerated in release, so each use of the tag instance gets a
	 * new id.
	 */
	private String domID=StringUtil.getUUID();
	
	/**
	 * Created in the constructor and again in release. Columns and children added during the body
	 * accumulate here until doEndTag hands the impl to the parent.
	 */
	private WorklistTagImpl impl;
	/**
	 * NOT_SETTED marks a margin the page did not give, which keeps it distinct from an explicit 0.
	 */
	private int margin=STagConstants.NOT_SETTED;
	private int marginTop=STagConstants.NOT_SETTED;
	private int marginRight=STagConstants.NOT_SETTED;
	private int marginBottom=STagConstants.NOT_SETTED;
	private int marginLeft=STagConstants.NOT_SETTED;
	
	@BizSceneTagAttr
	private String aggSupportedFlag="0";
	@BizSceneTagAttr
	private String showEmptyPic="true";

	public WorklistTag(){
		impl=new WorklistTagImpl();
	}
	
	@Override
	public int doStartTag() throws JspException 
	{
		// For each side, an explicit side margin wins, then the shared margin, then 0. With
		// margin=5 and marginTop=10, top resolves to 10 and the other three sides resolve to 5.
		if (marginTop==STagConstants.NOT_SETTED)
		{
			if (margin==STagConstants.NOT_SETTED)
			{
				marginTop=0;
			}
			else
			{
				marginTop=margin;
			}
		}
		
		if (marginRight==STagConstants.NOT_SETTED)
		{
			if (margin==STagConstants.NOT_SETTED)
			{
				marginRight=0;
			}
			else
			{
				marginRight=margin;
			}
		}
		
		if (marginBottom==STagConstants.NOT_SETTED)
		{
			if (margin==STagConstants.NOT_SETTED)
			{
				marginBottom=0;
			}
			else
			{
				marginBottom=margin;
			}
		}
		
		if (marginLeft==STagConstants.NOT_SETTED)
		{
			if (margin==STagConstants.NOT_SETTED)
			{
				marginLeft=0;
			}
			else
			{
				marginLeft=margin;
			}
		}
		
		// This check runs after resolution, so a negative shared margin is caught through any side
		// that inherited it.
		if (marginLeft<0 || marginTop<0 || marginRight<0 || marginBottom<0)
			throw new JspException("对名为【"+this.name+"】的标签【" +this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		
		
		// The body is included so that nested item tags run and call addColumn before doEndTag
		// reads impl.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doAfterBody() throws JspException{
		// SKIP_BODY stops after one pass, so the nested item tags register their columns only
		// once.
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException 
	{	
		impl.setColumnCount(columnCount);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setHeight(height);
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setRefreshInterval(refreshInterval);
		impl.setCallbackFn(callbackFn);
		impl.setScope(scope);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		impl.setAggSupportedFlag(aggSupportedFlag);
		impl.setShowEmptyPic(showEmptyPic);
		impl.setShowtlsj(showtlsj);
		
		// "fit", null and "" all select height mode 2. Any other value is a fixed height in mode
		// 0: "250px" contains "px", so its last two characters are stripped and 250 becomes the
		// content height. A value that is not numeric after stripping makes parseInt throw
		// NumberFormatException.
		if ("fit".equals(height))
		{
			impl.setHeightMode(2);
		}	
		else if (height!=null && !"".equals(height))
		{
			if(height.indexOf("px") > -1){
				height = height.substring(0,height.length()-2);
			}
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		else
		{
			impl.setHeightMode(2);
		}
		impl.setTagType(1);
		
		impl.setWidthMode(2);
		
		
		// The parent must implement STagI, or the cast throws ClassCastException. A null parent
		// means the tag has no enclosing tag at all.
		STagI parent=(STagI)this.getParent();
		if (parent==null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		parent.addChild(impl);
		
		// This runs after the impl has been added to the parent, so the impl is already attached
		// when the tag info is recorded.
		impl.attachBizSceneTagInfo(this);
		
		// release runs before EVAL_PAGE so the next use of this instance starts from defaults with
		// a new impl. The impl registered above is no longer referenced by this tag.
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release() 
	{
		super.release();
		this.name="";
		this.columnCount="1";
		this.refreshIconVisible="true";
		this.refreshInterval="10";
		this.callbackFn=null;
		this.scope="3";
		this.showtlsj="false";
		
		domID=StringUtil.getUUID();
		
		impl=new WorklistTagImpl();
		
		margin=STagConstants.NOT_SETTED;
		marginTop=STagConstants.NOT_SETTED;
		marginRight=STagConstants.NOT_SETTED;
		marginBottom=STagConstants.NOT_SETTED;
		marginLeft=STagConstants.NOT_SETTED;
		aggSupportedFlag="0";
		showEmptyPic="true";
	}

	/**
	 * Called by nested NormalItemTag and WarnItemTag instances from their doEndTag. Calls only
	 * reach impl between this tag's start and end.
	 */
	public void addColumn(AlarmTypeI tag) {
		impl.addColumn(tag);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
	public void setCallbackFn(String callbackFn) {
		this.callbackFn = callbackFn;
	}
	
	public void setScope(String scope) {
		this.scope = scope;
	}
	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}
	
	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}
	
	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}
	
	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}
	
	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setAggSupportedFlag(String aggSupportedFlag) {
		this.aggSupportedFlag = aggSupportedFlag;
	}

	public void setShowEmptyPic(String showEmptyPic) {
		this.showEmptyPic = showEmptyPic;
	}
	
	public void setShowtlsj(String showtlsj) {
		this.showtlsj = showtlsj;
	}

	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
		
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
