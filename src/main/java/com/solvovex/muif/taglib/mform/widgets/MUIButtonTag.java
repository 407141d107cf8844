/*
 * JSP tag handler for a single button. Attribute setters collect name, value, icon, alignment,
 * disabled state, width mode and click callback. doStartTag fills in a default name and validates
 * width, and doEndTag copies everything into a MUIButtonTagImpl that is added to the enclosing
 * tag.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIButtonTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	
	private String name = null; 
	private String value = null;
	private String iconId = null;
	private String iconAlign = "left"; // left-左对齐图标，right-右对齐图标
	private boolean disabled = false;  // true-禁用，false-启用
	private String width = "need";     // need-宽度按需，fill-宽度填充(视使用场景而变化，有时会基于祖先元素宽度等，表现为收缩行为)
	private String onclick = null;     // 点击回调函数
	private String domID = null;       // 标签DOM对应ID
	private MUIButtonTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		domID = "dw_mui_button_" + StringUtil.getUUID();
		impl = new MUIButtonTagImpl();
		
		// name为空时取domID
		if(name == null || "".equals(name))
		{
			// A missing or empty name falls back to the generated DOM id, so the button always
			// gets a non-empty name.
			name = domID;
		}
		
		// value无需判断
		
		// iconId无需判断
		
		// iconAlign无需判断
		
		// disabled无需判断
		
		// width判断
		if(!width.equals("fill") && !width.equals("need"))
		{
			// Only need and fill are accepted. The check can run here because the container has
			// already called the attribute setters before doStartTag.
			throw new JspException("请正确配置MUIButton属性【width】: need 或者 fill。");
		}
		
		// onclick无需判断
		
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setName(name);
		impl.setValue(value);
		impl.setIconAlign(iconAlign);
		impl.setIconId(iconId);
		impl.setDisabled(disabled);
		impl.setWidth(width);
		impl.setOnclick(onclick);
		impl.setDomID(domID);

		// The enclosing tag, such as a button group, must implement MUISTagI; a null parent ends
		// the page with a message about the body tag.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Resets every attribute to its declared default so a reused handler does not carry values
		// from its previous use. impl becomes null, so addChild is valid only while the tag is
		// open.
		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();

		name = null; 
		value = null;
		iconId = null;
		iconAlign = "left";
		disabled = false;
		width = "need";
		onclick = null;
		domID = null;
		impl = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}
	
	public void setIconAlign(String iconAlign)
	{
		this.iconAlign = iconAlign;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
