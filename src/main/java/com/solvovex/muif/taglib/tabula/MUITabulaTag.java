/*
 * JSP tag handler for the top-level panel container: it gathers tag attributes, resolves margins
 * and size settings, and passes them to a MUITabulaTagImpl. doStartTag creates the impl and a
 * unique id and resolves the margins. Nested tags add their impls through addChild during the
 * single pass over the body. doEndTag copies the attributes, sets the size modes, initialises the
 * impl and attaches it to the enclosing MUISTagI. release then clears every field, so a reused
 * handler starts from defaults.
 */
package com.solvovex.muif.taglib.tabula;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagConstants;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUITabulaTag extends BodyTagSupport implements MUISTagI {

	private static final long serialVersionUID = 1L;
	private String name=null;		//标签名
	private String domID=null;		//标签在前台的id
	private String backgroundImage=null;	//背景图片url
	private String backgroundColor=null;	//背景颜色，参照html中背景颜色值
	private MUITabulaTagImpl impl=null;
	private int margin=MUISTagConstants.NOT_SETTED;				//内容外边距,如果这个属性和 marginLeft，marginTop,marginRight,marginBottom同时用，则以marginLeft，marginTop,marginRight,marginBottom为准
	private int marginTop=MUISTagConstants.NOT_SETTED;//外边距
	private int marginRight=MUISTagConstants.NOT_SETTED;
	private int marginBottom=MUISTagConstants.NOT_SETTED;
	private int marginLeft=MUISTagConstants.NOT_SETTED;
	private String height=null;		//高度，取值范围为“auto”,或者以像素“px”结尾的字符串
	private String width=null;			//宽度，取值范围为以像素“px”结尾的字符串
	private boolean hidden=false;		//布局的显示隐藏效果
	
	/**
	 * 处理JSP页面中的开始标签。这一步主要是完成标签属性的初始化工作。
	 */
	@Override
	public int doStartTag() throws JspException {
		impl=new MUITabulaTagImpl();
		domID="mui_tabula_"+StringUtil.getUUID();
		
		// An absent or empty name falls back to the generated DOM id, so the impl always receives
		// a non-empty name.
		if(name==null||"".equals(name)){
			name=domID;
		}
		//1.计算外边距
		if(marginTop==MUISTagConstants.NOT_SETTED){
			if(margin==MUISTagConstants.NOT_SETTED){
				marginTop=0;
			}else{
				marginTop=margin;
			}
		}
		if(marginRight==MUISTagConstants.NOT_SETTED){
			if(margin==MUISTagConstants.NOT_SETTED){
				marginRight=0;
			}else{
				marginRight=margin;
			}
		}
		if(marginBottom==MUISTagConstants.NOT_SETTED){
			if(margin==MUISTagConstants.NOT_SETTED){
				marginBottom=0;
			}else{
				marginBottom=margin;
			}
		}
		if(marginLeft==MUISTagConstants.NOT_SETTED){
			if(margin==MUISTagConstants.NOT_SETTED){
				marginLeft=0;
			}else{
				marginLeft=margin;
			}
		}
		// The check runs after resolution, so a negative shared margin is rejected too unless
		// every side overrides it.
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0){
			throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// The body is written straight to the page without buffering, and nested tags register
		// with this one as they end.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 标签体只处理一次。
	 */
	@Override
	public int doAfterBody() throws JspException {
		// Returning SKIP_BODY here ends body processing after one pass.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		try{
			//初始化属性
			impl.setName(name);
			impl.setDomID(domID);
			impl.setBackgroundImage(backgroundImage);
			impl.setBackgroundColor(backgroundColor);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setHidden(hidden);
			impl.setTagType(2);
			// A height of "auto" selects mode 1, an absent or empty height selects the default
			// mode 2, and any other value is a fixed height in mode 0.
			if("auto".equalsIgnoreCase(height)){
				impl.setHeightMode(1);
			}else{
				if(height==null||"".equals(height)){//如果没有设置高度则使用默认模式
					impl.setHeightMode(2);
				}else{
					if(height.indexOf("px")>-1){
						// When the value contains "px", its last two characters are cut before
						// parsing, so "120px" parses as 120. A value that is not an integer makes
						// parseInt throw, and the catch block wraps that as a JspException.
						height=height.substring(0, height.length()-2);
					}
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(height));
				}
			}
			if(width==null||"".equals(width)){//如果没有设置宽度则使用默认模式
				impl.setWidthMode(2);
			}else{
				if(width.indexOf("px")>-1){
					width=width.substring(0, width.length()-2);
				}
				impl.setWidthMode(0);
				// Width has no "auto" case: it is either the default mode 2 or a fixed pixel width
				// in mode 0.
				impl.setFixContentWidth(Integer.parseInt(width));
			}
			// Nested tags have already added their impls before this end tag runs, so init sees
			// the complete child list.
			impl.init();
			//将当前面板impl与父级impl联系起来
			MUISTagI parent=(MUISTagI)getParent();
			if(parent==null){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
			impl.attachBizSceneTagInfo(this);
			
			// Fields are reset after use so that a handler instance reused for another occurrence
			// of the tag does not carry over old attributes.
			release();
			return EVAL_PAGE;
		}catch(Exception ex){
			// The error is first reported through the page context and then rethrown wrapped, so
			// parse failures and a missing parent surface the same way.
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}
	
	@Override
	public void release() {
		super.release();
		name=null;
		domID=null;
		backgroundImage=null;
		backgroundColor=null;
		impl=null;
		margin=MUISTagConstants.NOT_SETTED;
		marginTop=MUISTagConstants.NOT_SETTED;
		marginRight=MUISTagConstants.NOT_SETTED;
		marginBottom=MUISTagConstants.NOT_SETTED;
		marginLeft=MUISTagConstants.NOT_SETTED;
		height=null;
		width=null;
		hidden=false;
	}
	
	@Override
	public void addChild(MUISImpl tagImpl) throws JspException{
		// This works only between doStartTag and release, because release sets impl to null.
		this.impl.addChild(tagImpl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setName(String name){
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
