/*
 * JSP tag handler for a layout panel: it gathers tag attributes, works out margins and sizes, and
 * hands a MUIPanelTagImpl to the enclosing tag. doStartTag creates the impl, a generated DOM id
 * and the final margins before the body runs, so nested tags can add themselves through addChild
 * while the body is evaluated. doEndTag copies each attribute onto the impl, chooses height and
 * width modes, attaches the impl to the parent tag and then resets the handler through release().
 */
package com.solvovex.muif.taglib.panel;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagConstants;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 生成一个容器，可在里面放置一个或多个子组件，切分容器占据的布局空间尺寸。容器主要存在两种用途：<br>
 * <li>容器作为多个组件的父级组件，这些组件放置在容器中；
 * <li>若容器本身没有子组件，在其有限的尺寸中，它可以作为一个占位符，把其兄弟组件“挤”到它的另一边，这时主要是使用容器的大小来达到使其兄弟组件重新定位的目的。
 * 
 */
public class MUIPanelTag extends BodyTagSupport implements MUISTagI {
	/**
	 * 序列化唯一标识
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Created anew in doStartTag and cleared in release(), so children can be added only while
	 * this tag's body is being processed.
	 */
	private MUIPanelTagImpl impl = null;

	/**
	 * Falls back to the generated DOM id when left null or empty.
	 */
	private String name = null;

	private String height = null;

	private String width = null;

	private boolean leftBorder = false;

	private boolean rightBorder = false;

	private boolean topBorder = false;

	private boolean bottomBorder = false;

	/**
	 * Shared value for each side whose own margin stays NOT_SETTED; a side left unset by both
	 * becomes 0 in doStartTag.
	 */
	private int margin = MUISTagConstants.NOT_SETTED;

	private int marginTop = MUISTagConstants.NOT_SETTED;

	private int marginRight = MUISTagConstants.NOT_SETTED;

	private int marginBottom = MUISTagConstants.NOT_SETTED;

	private int marginLeft = MUISTagConstants.NOT_SETTED;

	private String domID = null;

	private boolean hidden = false;

	private String backgroundImage = null;

	private String backgroundColor = null;

	private int minHeight = 0;

	private int minWidth = 0;

	@Override
	public int doStartTag() throws JspException
	{
		try
		{
			impl = new MUIPanelTagImpl();
			// A new id is built each time the tag starts, so two panels on one page get different
			// ids as long as getUUID returns different values.
			domID = "mui_panel_" + StringUtil.getUUID();
			if (name == null || "".equals(name))
			{
				name = domID;
			}
			// Each enabled side gets a border value of 5 on the impl; a disabled side leaves the
			// impl untouched.
			if (leftBorder)
			{
				impl.setBorderLeft(5);
			}
			if (rightBorder)
			{
				impl.setBorderRight(5);
			}
			if (topBorder)
			{
				impl.setBorderTop(5);
			}
			if (bottomBorder)
			{
				impl.setBorderBottom(5);
			}
			// A per-side margin wins over margin, and margin wins over 0: with margin=8 and
			// marginTop=2 the result is top 2 and right, bottom and left 8; with neither set,
			// every side is 0.
			if (marginTop == MUISTagConstants.NOT_SETTED)
			{
				if (margin == MUISTagConstants.NOT_SETTED)
				{
					marginTop = 0;
				}
				else
				{
					marginTop = margin;
				}
			}
			if (marginRight == MUISTagConstants.NOT_SETTED)
			{
				if (margin == MUISTagConstants.NOT_SETTED)
				{
					marginRight = 0;
				}
				else
				{
					marginRight = margin;
				}
			}
			if (marginBottom == MUISTagConstants.NOT_SETTED)
			{
				if (margin == MUISTagConstants.NOT_SETTED)
				{
					marginBottom = 0;
				}
				else
				{
					marginBottom = margin;
				}
			}
			if (marginLeft == MUISTagConstants.NOT_SETTED)
			{
				if (margin == MUISTagConstants.NOT_SETTED)
				{
					marginLeft = 0;
				}
				else
				{
					marginLeft = margin;
				}
			}

			// Checked after the sides are worked out, so a negative shared margin is caught
			// through every side that inherits it.
			if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0)
			{				
				throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}
		}
		catch (Exception e)
		{
			// Every failure above, including the negative-margin JspException, goes to the handler
			// first and is then rethrown wrapped in a new JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
		// The body is written straight to the output, and nested tags run between this call and
		// doEndTag, adding their impls to this panel.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doAfterBody() throws JspException
	{
		// Returning SKIP_BODY ends the body after a single pass.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException
	{
		// The margins copied here are the values settled in doStartTag, not the raw attribute
		// values.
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

		// A hidden panel is forced into mode 0 with zero content size, whatever height and width
		// say.
		if (hidden)
		{
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}

		else
		{
			// Height has three modes: "auto" gives 1, null or empty gives 2, and any other value
			// is read as a pixel count in mode 0, so "120px" becomes 120.
			if ("auto".equalsIgnoreCase(height))
			{
				// 动态布局
				impl.setHeightMode(1);
			}
			else if (height == null || "".equals(height))
			{
				impl.setHeightMode(2);
			}
			else
			{
				// Only the last two characters are cut, so "120px" becomes "120"; a value that is
				// not a whole number after this, such as "50%", makes Integer.parseInt throw
				// NumberFormatException.
				if (height.indexOf("px") > -1)
				{
					height = height.substring(0, height.length() - 2);
				}
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			// Width has no auto case: null or empty gives mode 2, and any other value gets the
			// same px stripping and fixed mode 0.
			if (width == null || "".equals(width))
			{
				impl.setWidthMode(2);
			}else{
				if (width.indexOf("px") > -1)
				{
					width = width.substring(0, width.length() - 2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
		}

		impl.setTagType(0);
		// The cast requires the enclosing tag to implement MUISTagI; a null parent means the panel
		// is not nested in any tag.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// The impl is handed to the parent tag before release() drops this handler's own reference
		// to it.
		parent.addChild(impl);
		// Resetting here means a reused handler starts its next use with default attribute values
		// rather than the ones from this use.
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release()
	{
		super.release();
		impl = null;
		name = null;
		height = null;
		minHeight = 0;
		width = null;
		minWidth = 0;
		leftBorder = false;
		rightBorder = false;
		topBorder = false;
		bottomBorder = false;
		margin = MUISTagConstants.NOT_SETTED;
		marginTop = MUISTagConstants.NOT_SETTED;
		marginRight = MUISTagConstants.NOT_SETTED;
		marginBottom = MUISTagConstants.NOT_SETTED;
		marginLeft = MUISTagConstants.NOT_SETTED;
		domID = null;
		hidden = false;
		backgroundImage = null;
		backgroundColor = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setLeftBorder(boolean leftBorder)
	{
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder)
	{
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder)
	{
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder)
	{
		this.bottomBorder = bottomBorder;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * Works only while impl exists, that is between doStartTag and the release() at the end of
	 * doEndTag.
	 */
	@Override
	public void addChild(MUISImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	/**
	 * Same lifetime rule as addChild: after doEndTag, impl is null.
	 */
	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

}
