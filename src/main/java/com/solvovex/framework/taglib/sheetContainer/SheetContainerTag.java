/*
 * JSP tag that collects a sheet container's name, size and margins, resolves their defaults in
 * doStartTag and builds a SheetContainerTagImpl. While the body is evaluated, nested tags register
 * their implementations through addChild, which delegates to that impl, so doStartTag must run
 * first. In doEndTag the resolved values are copied onto the impl. The impl is then either added
 * to the enclosing STagI tag or, at top level, written to the page as HTML and a deferred script.
 * Finally the tag resets itself through release().
 */
package com.solvovex.framework.taglib.sheetContainer;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SheetContainerTag extends BodyTagSupport implements STagI {

    // ===========序列编号============
    private static final long serialVersionUID = 1L;

    //===========属性===================
    /**
     *   标签的名称
     */
    @BizSceneTagAttr
    private String name = null;
    
    /**
     *   标签的高度
     */
    @BizSceneTagAttr
    private String height = null;
    /**
     *   标签的宽度
     */
    @BizSceneTagAttr
    private String width = null;
    /**
     *  标签domID属性
     */
    private String domID = null;
    
    /** TagImpl实现 */
    private SheetContainerTagImpl impl = null;
    
    /**
     *   上下左右的外边距（取值为非负的数字）
     */
    @BizSceneTagAttr
    private int margin = STagConstants.NOT_SETTED;
    
    
    /**
     *   上的外边距（取值为非负的数字）
     */
    @BizSceneTagAttr
    private int marginTop = STagConstants.NOT_SETTED;
    
    
    /**
     *   右的外边距（取值为非负的数字）
     */
    @BizSceneTagAttr
    private int marginRight = STagConstants.NOT_SETTED;
    
    
    /**
     *   下的外边距（取值为非负的数字）
     */
    @BizSceneTagAttr
    private int marginBottom = STagConstants.NOT_SETTED;
    
    
    /**
     *   左的外边距（取值为非负的数字）
     */
    @BizSceneTagAttr
    private int marginLeft = STagConstants.NOT_SETTED;
    
    /**
     * Passed to the impl unchanged; 0 is both the default and the value restored by release().
     */
    @BizSceneTagAttr
    private int minHeight = 0;
    
	// ===========方法==================
    /**
     *  标签的开始执行方法
     *  (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    @Override
	public int doStartTag() throws JspException{
		
    	// A fresh UUID-based id is generated on every start, and it doubles as the name when none
    	// was given.
    	domID = "dw_sheetcontainer_" + StringUtil.getUUID();
    	/* 校验参数 。。。步奏1*/
    	if (name == null || "".equals(name)){
    		name = domID;
    	}
    	impl = new SheetContainerTagImpl();
    	
    	//validate 
    	if(marginTop == STagConstants.NOT_SETTED){//用户没有为上边距指定值
			if(margin == STagConstants.NOT_SETTED){
				marginTop = 0;//用户没有处理margin即是使用默认的值0
			}else{//使用其指定的值，之前已为margin赋值
				marginTop = margin;
			}
		}
    	if(marginRight == STagConstants.NOT_SETTED){//用户没有为右边距指定值
			if(margin == STagConstants.NOT_SETTED){
				marginRight = 0;//用户没有处理margin即是使用默认的值0
			}else{//使用其指定的值，之前已为margin赋值
				marginRight = margin;
			}
		}
    	if(marginBottom == STagConstants.NOT_SETTED){//用户没有为下边距指定值
			if(margin == STagConstants.NOT_SETTED){
				marginBottom = 0;//用户没有处理margin即是使用默认的值0
			}else{//使用其指定的值，之前已为margin赋值
				marginBottom = margin;
			}
		}
    	if(marginLeft == STagConstants.NOT_SETTED){//用户没有为左边距指定值
			if(margin == STagConstants.NOT_SETTED){
				marginLeft = 0;//用户没有处理margin即是使用默认的值0
			}else{//使用其指定的值，之前已为margin赋值
				marginLeft = margin;
			}
		}
    	
    	//检查四个属性值是否为负数，如果是负数，就抛出异常，用户可使用margin属性统一设置上下左右的外边距值
    	if(marginLeft<0 || marginTop<0 || marginRight<0 || marginBottom<0){
    		throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
    	}
    	// The body is buffered and, since doAfterBody returns SKIP_BODY, evaluated once; nested
    	// tags contribute through addChild, and this tag never prints the buffered text.
    	return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doAfterBody() throws JspException {
        return SKIP_BODY;
    }

    /**
     *  标签的结束方法。。
     *  (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    @Override
	public int doEndTag() throws JspException{
    	try{
    		impl.setName(name);
    		impl.setHeight(height);
    		impl.setWidth(width);
    		impl.setDomID(domID);
    		impl.setMarginBottom(marginBottom);
    		impl.setMarginLeft(marginLeft);
    		impl.setMarginRight(marginRight);
    		impl.setMarginTop(marginTop);
    		impl.setMinHeight(minHeight);
    		
    		//HeightMode
    		if(height != null && !"".equals(height)){
    			// Example: "300px" becomes "300" and gives a fixed height of 300 (mode 0); an
    			// empty or absent height selects mode 2. A value that is not an integer after
    			// stripping, such as "50%", makes parseInt throw and ends in the catch block.
    			if(height.indexOf("px")>-1){//包含px
    				//去掉px
    				height = height.substring(0, height.length()-2);
    			}
    			
    			impl.setHeightMode(0);//固定高度
    			impl.setFixContentHeight(Integer.parseInt(height));
    		}else{//自动高度
    			impl.setHeightMode(2);
    		}
    		//WidthMode
    		if(width!=null && !"".equals(width)){
    			if(width.indexOf("px")>-1){//包含px
    				//去掉px
    				width = width.substring(0, width.length()-2);
    			}
    			impl.setWidthMode(0);//固定宽度
    			impl.setFixContentWidth(Integer.parseInt(width));
    		}else{//自动宽度
    			impl.setWidthMode(2);
    		}
    		
    		//标签类型
    		impl.setTagType(4);
    		// With an enclosing tag the impl is rendered later by that parent; without one,
    		// __genHTML and genJS are written here at once, the script marked defer.
    		STagI parent = (STagI) this.getParent();
    		if (parent != null){
    			parent.addChild(impl);
    		} else{
    			pageContext.getOut().println(impl.__genHTML());
    			pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
    			pageContext.getOut().println(impl.genJS());
    			pageContext.getOut().println("</script>");
    		}
    		
    		// Runs before release(), which resets every attribute field of this tag.
    		impl.attachBizSceneTagInfo(this);
    		this.release();
    	}catch(Exception e){
    	    
    	    // The handler receives the page context first, and the error is still rethrown as a
    	    // JspException.
    	    JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
    	}
        return EVAL_PAGE;
    }
    /**
	 * 释放资源
	 */
	@Override
	public void release() {
		// Restores each field to its declared default so a reused instance starts like a new one;
		// impl becomes null and is recreated only by doStartTag or setImpl.
		super.release();
		name				= null;
		height 				= null;
		width 				= null;
		domID 				= null;
		impl				= null;
		margin				= STagConstants.NOT_SETTED;
		marginTop			= STagConstants.NOT_SETTED;
		marginRight			= STagConstants.NOT_SETTED;
		marginBottom		= STagConstants.NOT_SETTED;
		marginLeft			= STagConstants.NOT_SETTED;
		minHeight			= 0;
	}
	
	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		// Delegates to the impl created in doStartTag.
		impl.addChild(tagImpl);		
	}
	
	/**
	 * <p>获取所有的子元素</p><br>
	 * @return List 子标签
	 */
	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
	/**
	 * 属性赋值
	 */
	public void setName(String name){
		this.name = name;
	}
	
	public void setHeight(String height) {
		this.height = height;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public void setImpl(SheetContainerTagImpl impl){
		this.impl = impl;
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
	
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	
}
