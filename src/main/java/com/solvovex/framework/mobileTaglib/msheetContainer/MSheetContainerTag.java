/*
 * JSP tag for a sheet container. doStartTag generates a DOM id and defaults the name to it. It
 * then resolves each margin side from its own value, falling back to the shared margin and then to
 * 0, and rejects negative results. It buffers the body so that nested tags can register their
 * renderers through addChild. doEndTag turns the height and width strings into fixed or automatic
 * size modes and sets tag type 4. It then passes the renderer to an enclosing MTagI or, at top
 * level, prints the shell HTML and constructor script itself.
 */
package com.solvovex.framework.mobileTaglib.msheetContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagConstants;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 【MSheetContainerTag】
 * 
 */
public class MSheetContainerTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;
	/** 该标签的NAME属性值，方便在程序中获取该标签*/
	private String name = null;
	/** 该标签的高度*/
	private String height = null;
	/** 该标签的宽度*/
	private String width = null;
	/** 该标签解析后的DOM的ID属性值*/
	private String domID = null;
	/** 标签解析实现类*/
	private MSheetContainerTagImpl impl = null;
	
	/**
	 * All five margin fields start at NOT_SETTED so that doStartTag can tell an omitted attribute
	 * from an explicit 0.
	 */
	private int margin = MTagConstants.NOT_SETTED;
	private int marginTop = MTagConstants.NOT_SETTED;
	private int marginRight = MTagConstants.NOT_SETTED;
	private int marginBottom = MTagConstants.NOT_SETTED;
	private int marginLeft = MTagConstants.NOT_SETTED;
	
	private int minHeight = 0;
	
	@Override
	public int doStartTag() throws JspException {
		// 生成domID
		domID = "dw_sheetcontainer_" + StringUtil.getUUID();
		if (name == null || "".equals(name)) {
			name = domID;
		}
		impl = new MSheetContainerTagImpl();
		// Per-side values win over the shared margin. Example: margin=5 and marginTop=10 give top
		// 10 and right, bottom and left 5; with nothing set, all four sides are 0.
		if (marginTop == MTagConstants.NOT_SETTED) {
			if (margin == MTagConstants.NOT_SETTED) {
				marginTop = 0;
			}
			else {
				marginTop = margin;
			}
		}
		if (marginRight == MTagConstants.NOT_SETTED) {
			if (margin == MTagConstants.NOT_SETTED) {
				marginRight = 0;
			}
			else {
				marginRight = margin;
			}
		}
		if (marginBottom == MTagConstants.NOT_SETTED) {
			if (margin == MTagConstants.NOT_SETTED) {
				marginBottom = 0;
			}
			else {
				marginBottom = margin;
			}
		}
		if (marginLeft == MTagConstants.NOT_SETTED) {
			if (margin == MTagConstants.NOT_SETTED) {
				marginLeft = 0;
			}
			else {
				marginLeft = margin;
			}
		}
		// This runs after resolution, so only explicitly given or shared values can be negative
		// here.
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0) {
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// Buffered evaluation lets nested tags run and call addChild on this tag, which needs
		// impl, so impl is created above before the body is entered.
		return EVAL_BODY_BUFFERED;
	}
	
	@Override
	public int doAfterBody() throws JspException {
		// The body is evaluated only once, and its buffered text is never written out; only child
		// renderers added through addChild contribute output.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setName(name);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setDomID(domID);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setMinHeight(minHeight);
				
			if (height == null || "".equals(height)) { // 高度未设置
				impl.setHeightMode(2);
			}
			else {	// 高度设置了
				// "120px" becomes "120". The last two characters are cut whenever "px" appears
				// anywhere. Any other text, such as "50%", makes parseInt throw
				// NumberFormatException, which the catch below wraps.
				if (height.indexOf("px") > -1) {
					height = height.substring(0, height.length() - 2);
				}
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			
			// An empty or missing width selects mode 2, mirroring the height handling above.
			if (width == null || "".equals(width)) { // 宽度未设置
				impl.setWidthMode(2);
			}
			else { // 宽度被设置了
				// 去掉单位
				if (width.indexOf("px") > -1) {
					width = width.substring(0, width.length() - 2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}

			impl.setTagType(4);
			
			MTagI parent = (MTagI)getParent();
			if (parent != null){	// 嵌套于某个标签中
				parent.addChild(impl);
			}
			else{	// 直接放置在JSP页面中
				// At top level the plain shell from __genHTML is used instead of genHTML, and no
				// after-init script is printed.
				pageContext.getOut().println(impl.__genHTML());
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println("</script>");
			}
			release();
			return EVAL_PAGE;
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	@Override
	public void release() {
		super.release();
		name = null;
		height = null;
		width = null;
		domID = null;
		impl = null;
		
		margin = MTagConstants.NOT_SETTED;
		marginTop = MTagConstants.NOT_SETTED;
		marginRight = MTagConstants.NOT_SETTED;
		marginBottom = MTagConstants.NOT_SETTED;
		marginLeft = MTagConstants.NOT_SETTED;
		
		minHeight = 0;
	}
	
	@Override
	public void addChild(MImpl tagImpl) throws JspException {
		// This only works between doStartTag and release, while impl exists.
		impl.addChild(tagImpl);
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setImpl(MSheetContainerTagImpl impl) {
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
