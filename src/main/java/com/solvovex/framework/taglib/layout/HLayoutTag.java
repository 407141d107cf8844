/*
 * JSP tag handler for a horizontal layout container: it collects attributes, resolves margins and
 * sizes, and hands a configured HLayoutTagImpl to the enclosing tag. doStartTag creates the impl
 * and a fresh generated DOM id, so nested tags can attach their impls through addChild while the
 * body runs. doEndTag copies every attribute into the impl, sets the height and width modes, runs
 * init, registers the impl with the parent STagI, and then clears all fields through release. impl
 * is null outside the window from doStartTag to that release, and addChild and getChildren
 * delegate to it.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class HLayoutTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name=null;
	/**
	 * Generated anew in each doStartTag, and used as the name when no name attribute is given.
	 */
	private String domID=null;
	@BizSceneTagAttr
	private String backgroundImage=null;
	@BizSceneTagAttr
	private String backgroundColor=null;
	/**
	 * Created in doStartTag and nulled by release; child tags add their impls to it while the body
	 * is evaluated.
	 */
	private HLayoutTagImpl impl=null;

	/**
	 * Shorthand margin for every side whose own attribute stays NOT_SETTED; doStartTag turns the
	 * four side fields into concrete values.
	 */
	private int margin=STagConstants.NOT_SETTED;
	private int marginTop=STagConstants.NOT_SETTED;
	private int marginRight=STagConstants.NOT_SETTED;
	private int marginBottom=STagConstants.NOT_SETTED;
	private int marginLeft=STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private String height = null;
	@BizSceneTagAttr
	private String width = null;
	@BizSceneTagAttr
	private boolean hidden=false;

	@Override
	public int doStartTag() throws JspException {
		impl = new HLayoutTagImpl();
		domID = "dw_hlayout_" + StringUtil.getUUID();
		
		// A missing or empty name falls back to the generated id, so name becomes "dw_hlayout_"
		// followed by the UUID.
		if(this.name==null||"".equals(this.name)){
			this.name=domID;
		}
		// Each side resolves on its own: an explicit side value wins, otherwise margin, otherwise
		// 0. For example, margin=5 with marginTop=10 gives top 10 and the other three sides 5.
		if (marginTop==STagConstants.NOT_SETTED){
			if (margin==STagConstants.NOT_SETTED){
				marginTop=0;
			}else{
				marginTop=margin;
			}
		}
		if (marginRight==STagConstants.NOT_SETTED){
			if (margin==STagConstants.NOT_SETTED){
				marginRight=0;
			}else{
				marginRight=margin;
			}
		}
		if (marginBottom==STagConstants.NOT_SETTED){
			if (margin==STagConstants.NOT_SETTED){
				marginBottom=0;
			}else{
				marginBottom=margin;
			}
		}
		if (marginLeft==STagConstants.NOT_SETTED){
			if (margin==STagConstants.NOT_SETTED){
				marginLeft=0;
			}else{
				marginLeft=margin;
			}			
		}
		// The check runs after resolution, so a negative shorthand margin is caught through
		// whichever sides inherited it.
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0)
			throw new JspException("对名为【" + this.name + "】的标签【" + this.getClass().getName()+ "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		
		// Body content is included directly and child tags run now, so impl must already exist at
		// this return.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doAfterBody() throws JspException {
		// Returning 0, the value of SKIP_BODY, ends body evaluation after one pass.
		return 0;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setName(this.name);
			impl.setDomID(this.domID);
			impl.setBackgroundImage(backgroundImage);
			impl.setBackgroundColor(this.backgroundColor);
			impl.setMarginBottom(this.marginBottom);
			impl.setMarginLeft(this.marginLeft);
			impl.setMarginRight(this.marginRight);
			impl.setMarginTop(this.marginTop);
			impl.setHeight(this.height);
			impl.setWidth(this.width);
			impl.setHidden(this.hidden);
			impl.setTagType(2);
			
			// "auto" in any letter case selects mode 1; a non-empty value selects mode 0 with a
			// fixed pixel height; null or empty selects mode 2.
			if("auto".equalsIgnoreCase(this.height)){
				impl.setHeightMode(1);
			}else{
				if(this.height!=null && !"".equals(this.height)){
					// When "px" occurs anywhere, the last two characters are cut, so "80px"
					// becomes 80. Anything left that is not an integer makes parseInt throw
					// NumberFormatException, which the catch below handles.
					if(this.height.indexOf("px")>-1){
						this.height=this.height.substring(0, this.height.length()-2);
					}
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(this.height));
				}else{
					impl.setHeightMode(2);
				}
				
			}
			
			// Width has no "auto" case: a non-empty value becomes a fixed width in mode 0,
			// otherwise mode 2.
			if(this.width!=null && !"".equals(this.width)){
				if(this.width.indexOf("px")>-1){
					this.width=this.width.substring(0, this.width.length()-2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(this.width));
			}else{
				impl.setWidthMode(2);
			}
			// init sets display type 0 on each child collected during the body, so it has to
			// follow body evaluation.
			impl.init();
			
			// A null parent means the tag has no enclosing tag, which is reported as a missing
			// body tag.
			STagI parent = (STagI) this.getParent();
			 
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			
			parent.addChild(impl);
			// The binding reads this handler's attributes, so it must come before release clears
			// them.
			impl.attachBizSceneTagInfo(this);
			// Fields are reset here so that a reused handler starts from NOT_SETTED margins and
			// null attributes.
			this.release();
			return EVAL_PAGE;
		} catch (Exception ex) {
			// The page context is given the exception before it is rethrown wrapped in a
			// JspException.
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException(ex);
		}
	}
	@Override
	public void release() {
		super.release();
		this.name=null;
		this.domID=null;
		this.backgroundImage=null;
		this.backgroundColor=null;
		this.impl=null;
		this.margin=STagConstants.NOT_SETTED;
 		this.marginTop=STagConstants.NOT_SETTED;
 		this.marginRight=STagConstants.NOT_SETTED;
 		this.marginBottom=STagConstants.NOT_SETTED;
 		this.marginLeft=STagConstants.NOT_SETTED;
 		this.height=null;
		this.width=null;
		this.hidden=false;
	}
	
	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}
	
	@Override
	public List<SImpl> getChildren() throws JspException {
		return	impl.getChildren();
	}
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setWidth(String width) {
		this.width = width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
