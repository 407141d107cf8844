/*
 * JSP tag handler that builds a MUISheetContainerTagImpl from its attributes and registers it with
 * the enclosing tag. doStartTag generates the DOM id, defaults the name to it, creates the impl
 * and resolves the four margins. The body is then evaluated so nested tags can add their impls
 * through addChild. doEndTag copies the values into the impl, turns the height and width strings
 * into fixed or mode 2 sizing, attaches the impl to the parent and resets every field through
 * release. Any exception in doEndTag goes to JspExceptionHandler and is then rethrown as
 * JspException.
 */
package com.solvovex.muif.taglib.sheetContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagConstants;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISheetContainerTag extends BodyTagSupport implements MUISTagI{
	private static final long serialVersionUID = 1L;
	
	private String name = null;
	private String height = null;
	private String width = null;
	private String domID = null;
	private MUISheetContainerTagImpl impl = null;
	//外边距为-1表示未指定
	private int margin = MUISTagConstants.NOT_SETTED;
	private int marginTop = MUISTagConstants.NOT_SETTED;
	private int marginRight = MUISTagConstants.NOT_SETTED;
	private int marginBottom = MUISTagConstants.NOT_SETTED;
	private int marginLeft = MUISTagConstants.NOT_SETTED;	
	private int minHeight = 0;

	@Override
	public int doStartTag() throws JspException {
		domID = "mui_sheetcontainer_" + StringUtil.getUUID();
		//id在页面中一般进行DOM操作时才用。为节约页面空间，如果未指定名字，将以domID作为name属性值。
		if (name == null || "".equals(name))
			name = domID;
		//这些是该标签的子元素在页面中的属性
		impl = new MUISheetContainerTagImpl();
		
		// Each side resolves to its own value, else margin, else 0. For example, margin=5 with
		// marginTop=2 gives top 2 and 5 on the other three sides.
		if(marginTop == MUISTagConstants.NOT_SETTED){
			if(margin == MUISTagConstants.NOT_SETTED){
				marginTop = 0;
			}else{
				marginTop = margin;
			}
		}		
		if(marginRight == MUISTagConstants.NOT_SETTED){
			if(margin == MUISTagConstants.NOT_SETTED){
				marginRight = 0;
			}else{
				marginRight = margin;
			}
		}				
		if(marginBottom == MUISTagConstants.NOT_SETTED){
			if(margin == MUISTagConstants.NOT_SETTED){
				marginBottom = 0;
			}else{
				marginBottom = margin;
			}
		}				
		if(marginLeft == MUISTagConstants.NOT_SETTED){
			if(margin == MUISTagConstants.NOT_SETTED){
				marginLeft = 0;
			}else{
				marginLeft = margin;
			}
		}		
		// The check runs after resolution, so a negative shorthand margin is rejected unless all
		// four sides were set explicitly.
		if(marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0)
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");

		// The body is buffered into bodyContent, and this class never writes that buffer out, so
		// only child impls reach the page through genHTML.
		return EVAL_BODY_BUFFERED; //执行标签体，使子元素标签得以解析
	}

	@Override
	public int doAfterBody() throws JspException {
		return SKIP_BODY;  		
	}

	@Override
	public int doEndTag() throws JspException {
		try{
			//以下是该标签本身在页面中的行为。
			//对于每个具体标签的属性，需要增加一个和该属性对应的变量，并在下面为该变量设值。
			impl.setName(name);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setDomID(domID);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setMinHeight(minHeight);
			//用这几个变量控制本标签在页面中的行为。
			if(height != null && !"".equals(height)){
				if(height.indexOf("px") > -1)
					height = height.substring(0, height.length() - 2);
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}else{			
				impl.setHeightMode(2);
			}
			if(width != null && !"".equals(width)){
				if(width.indexOf("px") > -1)
					width = width.substring(0, width.length() - 2);
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}else{			
				impl.setWidthMode(2);
			}			
			impl.setTagType(4);

			// A null parent means the tag is not inside a MUISTagI tag; a parent of another type
			// fails the cast instead.
			MUISTagI parent = (MUISTagI) getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(impl);
			// Clears every field, including margins back to NOT_SETTED, so a reused handler does
			// not inherit this tag's values.
			release();
			return EVAL_PAGE;
		}catch(Exception e){
			// The handler gets the page context first; the exception is then wrapped, including
			// the JspException for a missing parent.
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
		margin = MUISTagConstants.NOT_SETTED;
		marginTop = MUISTagConstants.NOT_SETTED;
		marginRight = MUISTagConstants.NOT_SETTED;
		marginBottom= MUISTagConstants.NOT_SETTED;
		marginLeft = MUISTagConstants.NOT_SETTED;		
		minHeight = 0;
	}

	@Override
	public void addChild(MUISImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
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
