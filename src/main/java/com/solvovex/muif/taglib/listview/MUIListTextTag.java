/*
 * JSP tag that collects styling attributes for one text item inside a list view and turns them
 * into a MUIListTextTagImpl handed to the enclosing tag. doStartTag assigns a fresh random dom id,
 * uses it as the name when none is given and creates a new impl. doEndTag converts the fontSize
 * and lineHeight keywords into pixel values and copies every attribute onto the impl, along with
 * fixed padding and layout modes. It then attaches the impl to the parent tag and calls release so
 * a reused tag instance starts from defaults.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * ListText标签
 */
public class MUIListTextTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	/**
	 * tag实例
	 */
	private MUIListTextTagImpl impl;
	
	/**
	 * 小字号
	 */
	private final int SMALL_FONTSIZE = 12;
	
	/**
	 * 中字号
	 */
	private final int MEDIUM_FONTSIZE = 14;
	
	/**
	 * 大字号
	 */
	private final int LARGE_FONTSIZE = 16;
	
	/**
	 * 一般行高
	 */
	private final int NORMAL_LIENHEIGHT = 30;
	
	/**
	 * 紧密行高
	 */
	private final int TIGHT_LINGHEIGHT = 20;

	/**
	 * 标签名称
	 */
	private String name = null;

	/**
	 * 标签domID
	 */
	private String domID = null;

	/**
	 * 是否隐藏  
	 */
	private boolean hidden = false;
	
	/**
	 *  字号大小
	 */
	private String fontSize = "medium";
	
	/**
	 * 字体颜色
	 */
	private String fontColor = null;
	
	/**
	 * 字体是否加粗
	 */
	private boolean fontBold = false;

	/**
	 * 字体是否倾斜
	 */
	private boolean fontOblique = false;

	/**
	 * 字体是否加下划线
	 */
	private boolean fontUnderline = false;

	/**
	 * 行高
	 */
	private String lineHeight = "normal";
	  
	/**
	 * 最大跨行数
	 */
	private int maxRowspan = 1;
	
	/**
	 * 点击事件的处理方法
	 */
	private String onclick = null;

	/**
	 * Runs before the body. The id is regenerated on each use of the tag, so two text items on one
	 * page do not share a dom id, and the impl is replaced so values from a previous use cannot
	 * carry over.
	 */
	public int doStartTag() throws JspException
	{
		domID = "mui_listtext_" + StringUtil.getUUID();

		if (name == null || "".equals(name))
		{
			//如果标签属性中未配置name，则采用domID作为name的值，目的是每个标签必须有唯一编号
			name = domID;
		}

		impl = new MUIListTextTagImpl();

		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		//字号大小处理
		if (fontSize.equalsIgnoreCase("small"))
		{
			// Keywords are matched ignoring case, so "Small" maps to SMALL_FONTSIZE 12, "MEDIUM"
			// to 14 and "large" to 16; any other value, including an empty string, fails the page
			// with a JspException.
			this.impl.setFinalFontSize(SMALL_FONTSIZE);
		} else if (fontSize.equalsIgnoreCase("medium"))
		{
			this.impl.setFinalFontSize(MEDIUM_FONTSIZE);
		} else if (fontSize.equalsIgnoreCase("large"))
		{
			this.impl.setFinalFontSize(LARGE_FONTSIZE);
		} else{
			throw new JspException("ListText标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
		}
		
		//行高处理
		if(lineHeight.equalsIgnoreCase("normal")){
			// Same scheme for line height: "normal" gives NORMAL_LIENHEIGHT 30 and "tight" gives
			// TIGHT_LINGHEIGHT 20 pixels, and anything else throws.
			this.impl.setFinalLineHeight(NORMAL_LIENHEIGHT);
		}else if(lineHeight.equalsIgnoreCase("tight")){
			this.impl.setFinalLineHeight(TIGHT_LINGHEIGHT);
		}else{
			throw new JspException("ListText标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
		}
		
		//设置标签属性
		impl.setDomID(this.domID);
		impl.setName(this.name);
		impl.setHidden(this.hidden);
		impl.setOnclick(this.onclick);
		impl.setLineHeight(this.lineHeight);
		impl.setMaxRowspan(this.maxRowspan);
		impl.setFontSize(this.fontSize);
		impl.setFontBold(this.fontBold);
		impl.setFontColor(this.fontColor);
		impl.setFontOblique(this.fontOblique);
		impl.setFontUnderline(this.fontUnderline);
		
		// Fixed horizontal padding of 3 on each side, which MUIListViewSImpl subtracts when
		// working out the width left for content; for example, a box width of 200 leaves 194 when
		// borders and margins are zero.
		impl.setPaddingLeft(3);
		impl.setPaddingRight(3);
		
		// Tag type 1 makes calculateListViewSImplWidth size this element's children one by one,
		// and width mode 2 marks it as a fill-width element in its parent's allocation.
		impl.setTagType(1);
		impl.setWidthMode(2);
		impl.setHeightMode(1);

		//将本标签加入父标签
		MUISTagI parent = (MUISTagI) getParent();
		// The cast assumes the enclosing tag handler implements MUISTagI; with no enclosing tag at
		// all the page is rejected.
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Resets the attributes only after their values have been copied onto the impl, which
		// keeps them.
		release();

		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();

		//恢复所有属性默认值
		name = null;

		domID = null;

		hidden = false;
		
		fontSize = "medium";

		fontColor = null;

		fontBold = false;

		fontOblique = false;

		fontUnderline = false;

		lineHeight = "normal";
		  
		maxRowspan = 1;

		onclick = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public void setLineHeight(String lineHeight)
	{
		this.lineHeight = lineHeight;
	}

	public void setMaxRowspan(int maxRowspan)
	{
		this.maxRowspan = maxRowspan;
	}

	public void setFontBold(boolean fontBold)
	{
		this.fontBold = fontBold;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setFontOblique(boolean fontOblique)
	{
		this.fontOblique = fontOblique;
	}
	
	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setFontUnderline(boolean fontUnderline)
	{
		this.fontUnderline = fontUnderline;
	}
	  
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void addChild(MUISImpl impl) throws JspException
	{

	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return null;
	}

}
