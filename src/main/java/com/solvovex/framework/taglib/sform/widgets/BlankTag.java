package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 描述: 空白item。 <br>
 * 注: BizSceneTagAttr标注是运行时服务器端生成“业务场景JS脚本”时从标签中取相应属性使用。
 *
 */
public class BlankTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private int colspan = 1;// 该空白item所占的格子数，默认1格

	private BlankTagImpl impl = null;

	/**
	 * A fresh impl is made on each tag start; doEndTag uses it, so it only exists between the two
	 * calls.
	 */
	public int doStartTag() throws JspException
	{
		this.impl = new BlankTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		// colspan is copied into the impl handed to the parent.
		impl.setColspan(this.colspan);

		// The parent must implement STagI; a null parent means the page lacks its top-level body
		// tag.
		STagI parent = (STagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);
		impl.attachBizSceneTagInfo(this);

		// Drops impl while keeping colspan, so a reused tag instance keeps its attribute values; the
		// parent keeps its own reference to impl.
		this.impl = null;

		return super.doEndTag();
	}

	public void release()
	{
		this.colspan = 1;
		this.impl = null;
	}

	public void addChild(SImpl child) throws JspException
	{
		// 不可容器类标签，不允许调用此方法。
	}

	public List<SImpl> getChildren() throws JspException
	{
		// 不可容器类标签，不允许调用此方法。
		return null;
	}

	public int getColspan()
	{
		return colspan;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

}
