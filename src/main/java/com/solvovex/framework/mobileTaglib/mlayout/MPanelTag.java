/*
 * JSP body tag that collects panel attributes, resolves them into sizes and margins, and hands a
 * configured MPanelTagImpl to the enclosing tag. doStartTag creates the impl, generates a DOM id,
 * sets border widths and fills in missing margins, then includes the body so nested tags can
 * register through addChild, which forwards to the impl. doEndTag copies every attribute onto the
 * impl, picks the height and width modes, appends the impl to the parent tag and finally resets
 * all fields through release. addChild and getChildren only work between doStartTag and that
 * release, because impl is null outside that span.
 */
package com.solvovex.framework.mobileTaglib.mlayout;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagConstants;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MPanelTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created fresh in each doStartTag and set to null in release; nested tags add their own impls
	 * to it through addChild.
	 */
	private MPanelTagImpl impl=null;
	
	//名称
	private String name=null;
	
	//高度
	private String height=null;
	
	//宽度
	private String width=null;
	
	//是否显示左边框
	private boolean leftBorder=false;
	
	//是否显示右边框
	private boolean rightBorder=false;
	
	//是否显示上边框
	private boolean topBorder=false;
	
	//是否显示下边框
	private boolean bottomBorder=false;
	
	//外边距。未单独指定的边距使用此值。
	private int margin=MTagConstants.NOT_SETTED;
	
	//上边距
	private int marginTop=MTagConstants.NOT_SETTED;
	
	//右边距
	private int marginRight=MTagConstants.NOT_SETTED;
	
	//下边距
	private int marginBottom=MTagConstants.NOT_SETTED;
	
	//左边距
	private int marginLeft=MTagConstants.NOT_SETTED;
	
	//页面内唯一ID
	private String domID=null;
	
	//是否隐藏
	private boolean hidden=false;
	
	//背景图片
	private String backgroundImage=null;
	
	private String backgroundColor = null;
	
	/**
	 * Passed unchanged to the impl in doEndTag, and reset to 0 by release.
	 */
	private int minHeight=0;
	
	private int minWidth=0;
	@Override
	public int doStartTag() throws JspException
	{
		try
		{
			impl=new MPanelTagImpl();
			
			//生成页面内唯一ID
			domID="dw_panel_"+StringUtil.getUUID();
			// A blank name falls back to the generated id, so the impl and the margin error
			// message always get a non-empty name.
			if(name==null||"".equals(name))
			{
				name=domID;
			}

			if(leftBorder)
			{//如果为true，就显示左边框
				// The impl gets a border width of 5 for each enabled side; the boolean itself is
				// also copied in doEndTag.
				impl.setBorderLeft(5);
			}
			
			if(rightBorder)
			{
				impl.setBorderRight(5);
			}
			if(topBorder)
			{
				impl.setBorderTop(5);
			}
			if(bottomBorder)
			{
				impl.setBorderBottom(5);
			}
			// Each side is resolved the same way: its own value wins, otherwise the shared margin,
			// otherwise 0. For example, margin=8 with marginTop=2 gives top 2 and right, bottom
			// and left 8.
			if(marginTop==MTagConstants.NOT_SETTED)
			{
				if(margin==MTagConstants.NOT_SETTED)
				{
					marginTop=0;
				}
				else
				{
					marginTop=margin;
				}
			}
			
			if(marginRight==MTagConstants.NOT_SETTED)
			{
				if(margin==MTagConstants.NOT_SETTED)
				{
					marginRight=0;
				}
				else
				{
					marginRight=margin;
				}
			}
			
			if(marginBottom==MTagConstants.NOT_SETTED)
			{
				if(margin==MTagConstants.NOT_SETTED)
				{
					marginBottom=0;
				}
				else
				{
					marginBottom=margin;
				}
			}
			
			if(marginLeft==MTagConstants.NOT_SETTED)
			{
				if(margin==MTagConstants.NOT_SETTED)
				{
					marginLeft=0;
				}
				else
				{
					marginLeft=margin;
				}
			}
			
			// The check runs after resolution, so a negative shared margin is rejected as well as
			// a negative per-side value.
			if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0)
			{
				throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}
			
			// The body is written straight to the output without buffering, and nested tags attach
			// themselves to impl while it runs.
			return EVAL_BODY_INCLUDE;
		}
		catch(Exception e)
		{
			// The handler receives the page context before the exception is rethrown wrapped in a
			// JspException.
			JspExceptionHandler.HandleJspException(pageContext,e);
			throw new JspException(e);
		}
	}
	@Override
	public int doAfterBody() throws JspException
	{
		// The body is never evaluated a second time.
		return SKIP_BODY;
	}
	@Override
	public int doEndTag() throws JspException
	{
		impl.setName(name);
		impl.setDomID(domID);
		impl.setHeight(height);
		impl.setWidth(width);
		impl.setLeftBorder(leftBorder);
		impl.setRightBorder(rightBorder);
		impl.setTopBorder(topBorder);
		impl.setBottomBorder(bottomBorder);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		impl.setHidden(hidden);
		impl.setBackgroundImage(backgroundImage);
		impl.setBackgroundColor(backgroundColor);
		impl.setMinHeight(minHeight);
		impl.setMinWidth(minWidth);
		
		// A hidden panel ignores height and width and gets mode 0 with a content size of 0 in both
		// directions.
		if(hidden==true)
		{
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);

			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}
		else
		{
			// "auto" selects mode 1 and a blank value selects mode 2. Any other value is treated
			// as a fixed number of pixels, mode 0, and a non-numeric value makes parseInt throw.
			if("auto".equalsIgnoreCase(height))
			{
				impl.setHeightMode(1);
			}
			else if(height==null||"".equals(height))
			{
				impl.setHeightMode(2);
			}
			else
			{
				if(height.indexOf("px")>-1)
				{
					// This drops the last two characters, so "120px" becomes "120" and then 120.
					// The impl already holds the original string from setHeight above.
					height=height.substring(0,height.length()-2);
				}
				
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			
			// Width has no "auto" case: blank gives mode 2, and anything else must parse as a
			// pixel number.
			if(width==null||"".equals(width))
			{				
				impl.setWidthMode(2);
			}
			else
			{
				
				if(width.indexOf("px")>-1)
				{
					width=width.substring(0,width.length()-2);
				}
				
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
		}
		
		impl.setTagType(0);
		
		//把自己加入到父标签中
		MTagI parent=(MTagI)getParent();
		if(parent==null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		
		// release must come after addChild because it nulls impl, and it leaves a reused tag
		// instance at its defaults.
		this.release();
		return EVAL_PAGE;
	}
	@Override
	public void release()
	{
		// Resets every attribute to the same default as its field initializer.
		super.release();
		
		impl=null;
		name=null;
		height=null;
		minHeight=0;
		width=null;
		minWidth=0;
		leftBorder=false;
		rightBorder=false;
		topBorder=false;
		bottomBorder=false;
		margin=MTagConstants.NOT_SETTED;
		marginTop=MTagConstants.NOT_SETTED;
		marginRight=MTagConstants.NOT_SETTED;
		marginBottom=MTagConstants.NOT_SETTED;
		marginLeft=MTagConstants.NOT_SETTED;
		domID=null;
		hidden=false;
		backgroundImage=null;
		backgroundColor = null;
	}
	
	//Getter和Setter方法
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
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

	
	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}
	
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setMinHeight(int minHeight)
	{
		this.minHeight=minHeight;
	}

	public boolean isHidden()
	{
		return hidden;
	}
	
	//实现MTagI接口的方法
	@Override
	public void addChild(MImpl tagImpl) throws JspException {
		// Forwards to impl, so this works only while doStartTag has run and release has not.
		impl.addChild(tagImpl);
	}
	@Override
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
