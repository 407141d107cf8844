/*
 * JSP tag handler that collects a title's attributes into a MUIResTitleTagImpl and hands that
 * object to the enclosing tag. doStartTag creates the impl and a generated DOM id, and uses that
 * id as the name when none is given. Between start and end, nested tags attach their impls through
 * addChild, which forwards into this impl. doEndTag copies the attributes, picks the sizing,
 * registers the impl with the parent tag and calls release so the handler starts empty next time.
 */
package com.solvovex.muif.taglib.restitle;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIResTitleTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	/**
	 * Created in doStartTag and nulled in release; addChild and getChildren dereference it, so
	 * they only work while the tag is open.
	 */
	private MUIResTitleTagImpl impl = null;
	private String name = null;
	private String value=null;
	private String domID = null;
	private boolean hidden = false;	
	private String backgroundImage=null;
	private String backgroundColor=null;
	
	@Override
	public int doStartTag() throws JspException {
		impl = new MUIResTitleTagImpl();
		domID = "mui_restitle_" + StringUtil.getUUID();
		//id在页面中一般进行DOM操作时才用。为节约页面空间，如果未指定名字，将以domID作为name属性值。
		if (name == null || "".equals(name))
			name = domID;
		
		// EVAL_BODY_INCLUDE passes the body through to the current output, while nested tags still
		// register with this tag as children.
		return EVAL_BODY_INCLUDE; //允许标签的子元素在页面中出现
	}

	@Override
	public int doAfterBody() throws JspException {
		return SKIP_BODY;  		
	}

	@Override
	public int doEndTag() throws JspException {
		//以下是该标签本身在页面中的行为。
		//对于每个具体标签的属性，需要增加一个和该属性对应的变量，并在下面为该变量设值。
		impl.setName(name);
		impl.setValue(value);
		impl.setDomID(domID);
		impl.setHidden(hidden);
		impl.setBackgroundImage(backgroundImage);
		impl.setBackgroundColor(backgroundColor);
		//用这几个变量控制本标签在页面中的行为。
		if(hidden){			
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}else{			
			impl.setHeightMode(0);
			impl.setFixContentHeight(50);
			impl.setWidthMode(2);
		}		
		impl.setTagType(0);

		// The cast throws ClassCastException if the enclosing tag does not implement MUISTagI; the
		// null check only catches a tag with no enclosing tag.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		// The impl already belongs to the parent, so clearing fields here loses nothing and keeps
		// values from carrying into the next use of this handler.
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		impl = null;
		name = null;
		value=null;
		domID = null;
		hidden=false;
		backgroundImage=null;
		backgroundColor=null;

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setBackgroundImage(String backgroundImage){
		this.backgroundImage=backgroundImage;
	}
	
	public void setBackgroundColor(String backgroundColor){
		this.backgroundColor=backgroundColor;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	@Override
	public void addChild(MUISImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {		
		return impl.getChildren();
	}
}
