/*
 * Computes box sizes for a tree of tag implementations from the top down. The root gets a box
 * width; handleWidth stores it and gives each child a box width chosen by the parent's tagType,
 * and handleHeight then does the same for heights. Each child's request comes from getNeedBoxWidth
 * or getNeedBoxHeight, which add margins, borders and paddings to a fixed, calculated or minimum
 * content size. getContentWidth and getContentHeight strip those off again to give the space
 * passed down. Subclasses supply the child list, the content measurements and the HTML/JS output,
 * and toJSON reports the resulting sizes to the client.
 */
package com.solvovex.framework.taglib;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签实现类（SImpl、MImpl、MUISImpl）共同的基类：按盒模型（外边距、边框、内边距、内容）进行布局计算。
 * 顶级标签调用handleWidth、handleHeight，先宽后高，逐级向下分配各子元素的盒宽、盒高。
 * 实现树（父元素、子元素列表）由各基类按各自的类型维护，布局通过getLayoutChildren取子元素。
 * <p>
 * tagType：0 纵向容器，1 自身计算尺寸（不向下布局），2 横向容器，3 Tab，4 SheetContainer，6 FieldSet（3、6只有S标签使用）。
 * heightMode/widthMode：0 固定，1 自动（calculateHeight/calculateWidth），2 填满剩余空间。
 */
public abstract class LayoutImpl implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The default of 1 means an element sizes only itself, and handleWidth and handleHeight return
	 * before touching its children.
	 */
	private int tagType = 1;
	private int heightMode = 0;
	private int widthMode = 0;
	private int fixContentHeight = 0;
	private int fixContentWidth = 0;
	private int minHeight = 0;
	private int minWidth = 0;
	private int marginTop = 0;
	private int marginRight = 0;
	private int marginBottom = 0;
	private int marginLeft = 0;
	private int borderTop = 0;
	private int borderRight = 0;
	private int borderBottom = 0;
	private int borderLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	// 0 行内块（横向容器的子元素），1 块
	private int displayType = 1;
	/**
	 * A hidden element asks for no space and is given a box of 0, whatever its parent passes.
	 */
	private boolean hidden = false;
	/**
	 * Set by handleWidth or setBoxWidth and 0 until then, so the content sizes and toJSON give
	 * meaningful values only after layout.
	 */
	private int boxWidth = 0;
	private int boxHeight = 0;

	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	private JSONObject bizSceneTagAttrs = new JSONObject();

	public abstract void init() throws JspException;

	public abstract String genHTML() throws JspException;

	public abstract String genJS() throws JspException;

	/**
	 * 自动高度模式下，内容区需要的高度
	 */
	public abstract int calculateHeight() throws JspException;

	/**
	 * 自动宽度模式下，内容区需要的宽度
	 */
	public abstract int calculateWidth() throws JspException;

	public abstract void addAfterInitJS(String afterInitJS) throws JspException;

	/**
	 * 参与布局的子元素：各基类的子元素列表本身
	 */
	protected abstract List<? extends LayoutImpl> getLayoutChildren();

	/**
	 * 布局信息的JSON；业务场景日志开启时附带业务场景信息
	 */
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tagType", tagType);
			jsonObject.put("heightMode", heightMode);
			jsonObject.put("widthMode", widthMode);
			jsonObject.put("boxWidth", boxWidth);
			jsonObject.put("boxHeight", boxHeight);
			jsonObject.put("contentWidth", getContentWidth());
			jsonObject.put("contentHeight", getContentHeight());
			jsonObject.put("marginTop", marginTop);
			jsonObject.put("marginRight", marginRight);
			jsonObject.put("marginBottom", marginBottom);
			jsonObject.put("marginLeft", marginLeft);
			jsonObject.put("hidden", isHidden());
			// Scene fields are added only when the global switch is on and the subclass has not
			// turned them off through isBizSceneLogged.
			if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE && isBizSceneLogged())
			{
				jsonObject.put("bizSceneTagName", bizSceneTagName);
				jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
				jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
			}
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 业务场景日志是否附带本元素的业务场景信息；手机版标签（MImpl）不附带
	 */
	protected boolean isBizSceneLogged()
	{
		return true;
	}

	public void attachBizSceneTagInfo(TagSupport tag)
	{
		try
		{
			// The three values are assigned in order, so an AppException from a later call leaves
			// the earlier fields updated and the rest unchanged; the error is only printed.
			this.bizSceneTagAttrs = BizSceneUtil.genBizsceneTagAttrsByTagInstance(tag);
			this.bizSceneTagName = BizSceneUtil.genBizSceneTagNameByTagInstance(tag);
			this.bizSceneDataRefreshType = BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		}
		catch (AppException e)
		{
			e.printStackTrace();
		}
	}

	// ------------------------------------------------ 布局 ------------------------------------------------

	/**
	 * 设置本元素的盒宽（含外边距、边框、内边距），再按tagType向子元素分配盒宽。隐藏元素不占空间。
	 */
	public void handleWidth(int boxWidth) throws JspException
	{
		// Negative input is clamped to 0, and the width handed to children is the content width
		// left after this element's own margins, borders and paddings.
		this.boxWidth = isHidden() ? 0 : Math.max(0, boxWidth);
		int width = getContentWidth();
		List<? extends LayoutImpl> children = getLayoutChildren();
		if (tagType == 1)
		{
			return;
		}
		if (tagType == 2)
		{
			// In a horizontal container, fixed and auto children get their needed width and fill
			// children share what is left. Example: content 350, a fixed child needing 100, fill A
			// (min 50, need 80) and fill B (min 50, need 120). remain starts at 350-100-50-50 =
			// 150; A takes 80 (remain 120), B takes 120 (remain 50), and each then gets 50/2 = 25
			// more, ending at 105 and 145.
			int[] widths = new int[children.size()];
			int remain = width;
			int fillCount = 0;
			for (int i = 0; i < children.size(); i++)
			{
				LayoutImpl child = children.get(i);
				// Hidden fill children fall into the else branch and get 0 from getNeedBoxWidth.
				if (child.getWidthMode() == 2 && !child.isHidden())
				{
					// Only the minimum is reserved here, so that the second pass can grow each
					// fill child toward its need.
					remain -= child.getMinBoxWidth();
					fillCount++;
				}
				else
				{
					widths[i] = child.getNeedBoxWidth();
					remain -= widths[i];
				}
			}
			// 填满元素依次分配：剩余空间足够时给其需要宽度，否则给其最小宽度加全部剩余空间
			for (int i = 0; i < children.size(); i++)
			{
				LayoutImpl child = children.get(i);
				if (child.getWidthMode() == 2 && !child.isHidden())
				{
					int offset = child.getNeedBoxWidth() - child.getMinBoxWidth();
					if (remain > 0 && remain > offset)
					{
						widths[i] = child.getNeedBoxWidth();
						remain -= offset;
					}
					else
					{
						// When space runs short, this child keeps its minimum plus whatever is
						// left, and any later fill child gets only its minimum.
						widths[i] = child.getMinBoxWidth() + Math.max(remain, 0);
						remain = 0;
					}
				}
			}
			// 仍有剩余则平均分配给填满元素
			if (remain > 0 && fillCount > 0)
			{
				for (int i = 0; i < children.size(); i++)
				{
					LayoutImpl child = children.get(i);
					if (child.getWidthMode() == 2 && !child.isHidden())
					{
						// Integer division drops the remainder, so up to fillCount-1 pixels stay
						// unassigned.
						widths[i] += remain / fillCount;
					}
				}
			}
			for (int i = 0; i < children.size(); i++)
			{
				// Children are laid out only after all widths are fixed, so each child's own
				// children are sized from its final box.
				children.get(i).handleWidth(widths[i]);
			}
			return;
		}
		// Tabs (3) and the vertical types (0, 4, 6) all use the loop below; only tabs under the
		// ext theme narrow the width first.
		if (tagType == 3 && ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			// ext主题的Tab页体左右各有1px边框
			width = width - 2;
		}
		for (int i = 0; i < children.size(); i++)
		{
			LayoutImpl child = children.get(i);
			// Fill children get the full content width and others exactly their needed width, so
			// children in a vertical stack do not share width.
			child.handleWidth(child.getWidthMode() == 2 ? width : child.getNeedBoxWidth());
		}
	}

	/**
	 * 设置本元素的盒高，再按tagType向子元素分配盒高。须在handleWidth之后调用。
	 */
	public void handleHeight(int boxHeight) throws JspException
	{
		this.boxHeight = isHidden() ? 0 : Math.max(0, boxHeight);
		int height = getContentHeight();
		List<? extends LayoutImpl> children = getLayoutChildren();
		if (tagType == 1)
		{
			return;
		}
		if (tagType == 2)
		{
			for (int i = 0; i < children.size(); i++)
			{
				LayoutImpl child = children.get(i);
				// In a horizontal container each fill child gets the full content height, since
				// siblings sit side by side.
				child.handleHeight(child.getHeightMode() == 2 ? height : child.getNeedBoxHeight());
			}
			return;
		}
		if (tagType == 3)
		{
			// 减去页签头的高度
			int headHeight = ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? 47 : 51;
			for (int i = 0; i < children.size(); i++)
			{
				// Every tab body gets the same height whatever its height mode; if the head height
				// exceeds the content height, the child clamps the negative value to 0.
				children.get(i).handleHeight(height - headHeight);
			}
			return;
		}
		if (tagType == 6)
		{
			// 减去FieldSet标题栏的高度
			height = height - 40;
		}
		// 纵向：固定、自动元素取其需要高度，填满元素平分剩余高度（不少于其最小高度）
		int remain = height;
		int fillCount = 0;
		for (int i = 0; i < children.size(); i++)
		{
			LayoutImpl child = children.get(i);
			if (child.getHeightMode() == 2 && !child.isHidden())
			{
				fillCount++;
			}
			else
			{
				// Fill children are not subtracted here, so remain is the space left after all
				// non-fill siblings, with hidden ones counting 0.
				remain -= child.getNeedBoxHeight();
			}
		}
		for (int i = 0; i < children.size(); i++)
		{
			LayoutImpl child = children.get(i);
			if (child.getHeightMode() == 2 && !child.isHidden())
			{
				// Example: content 500, one fixed child needing 100 and two fill children needing
				// 50 each, so remain = 400 and each fill child gets max(50, 400/2) = 200. When
				// remain is too small, each still gets its need, so the total can exceed the
				// content height. fillCount is at least 1 whenever this branch runs.
				child.handleHeight(Math.max(child.getNeedBoxHeight(), remain / fillCount));
			}
			else
			{
				child.handleHeight(child.getNeedBoxHeight());
			}
		}
	}

	/**
	 * 需要的盒高：固定高度、自动计算高度或最小高度，加上纵向的外边距、边框、内边距
	 */
	public int getNeedBoxHeight() throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		int content;
		if (heightMode == 0)
		{
			content = fixContentHeight;
		}
		else if (heightMode == 1)
		{
			content = calculateHeight();
		}
		else
		{
			// Fill mode asks only for its minimum height; the extra space comes from the parent's
			// share in handleHeight.
			content = getMinHeight();
		}
		return content + marginTop + borderTop + paddingTop + paddingBottom + borderBottom + marginBottom;
	}

	/**
	 * 需要的盒宽：固定宽度或自动计算宽度（填满模式时不小于最小宽度），加上横向的外边距、边框、内边距
	 */
	public int getNeedBoxWidth() throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		if (widthMode == 0)
		{
			return fixContentWidth + getHorizontalExtra();
		}
		if (widthMode == 1)
		{
			return calculateWidth() + getHorizontalExtra();
		}
		// Fill mode asks for its calculated width but no less than its minimum box width; for
		// example, calculated 40, minimum 60 and extras 10 give max(50, 70) = 70.
		return Math.max(calculateWidth() + getHorizontalExtra(), getMinBoxWidth());
	}

	/**
	 * Minimum content width plus the horizontal extras; handleWidth uses it to reserve space for
	 * fill children.
	 */
	private int getMinBoxWidth()
	{
		return getMinWidth() + getHorizontalExtra();
	}

	private int getHorizontalExtra()
	{
		return marginLeft + borderLeft + paddingLeft + paddingRight + borderRight + marginRight;
	}

	public int getContentWidth()
	{
		// Clamped at 0, so extras wider than the box never hand a negative width to children.
		return Math.max(0, boxWidth - getHorizontalExtra());
	}

	public int getContentHeight()
	{
		return Math.max(0, boxHeight - marginTop - borderTop - paddingTop - paddingBottom - borderBottom - marginBottom);
	}

	public int getBoxWidth()
	{
		return boxWidth;
	}

	public void setBoxWidth(int boxWidth)
	{
		this.boxWidth = boxWidth;
	}

	public int getBoxHeight()
	{
		return boxHeight;
	}

	// ------------------------------------------------ 属性 ------------------------------------------------

	public int getTagType()
	{
		return tagType;
	}

	public void setTagType(int tagType)
	{
		this.tagType = tagType;
	}

	public int getHeightMode()
	{
		return heightMode;
	}

	public void setHeightMode(int heightMode)
	{
		this.heightMode = heightMode;
	}

	public int getWidthMode()
	{
		return widthMode;
	}

	public void setWidthMode(int widthMode)
	{
		this.widthMode = widthMode;
	}

	public void setFixContentHeight(int fixContentHeight)
	{
		this.fixContentHeight = fixContentHeight;
	}

	public int getFixContentWidth()
	{
		return fixContentWidth;
	}

	public void setFixContentWidth(int fixContentWidth)
	{
		this.fixContentWidth = fixContentWidth;
	}

	public int getMinHeight()
	{
		return minHeight;
	}

	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}

	public int getMarginTop()
	{
		return marginTop;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public int getMarginRight()
	{
		return marginRight;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public int getMarginBottom()
	{
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public int getMarginLeft()
	{
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public int getBorderTop()
	{
		return borderTop;
	}

	public void setBorderTop(int borderTop)
	{
		this.borderTop = borderTop;
	}

	public int getBorderRight()
	{
		return borderRight;
	}

	public void setBorderRight(int borderRight)
	{
		this.borderRight = borderRight;
	}

	public int getBorderBottom()
	{
		return borderBottom;
	}

	public void setBorderBottom(int borderBottom)
	{
		this.borderBottom = borderBottom;
	}

	public int getBorderLeft()
	{
		return borderLeft;
	}

	public void setBorderLeft(int borderLeft)
	{
		this.borderLeft = borderLeft;
	}

	public int getPaddingTop()
	{
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop)
	{
		this.paddingTop = paddingTop;
	}

	public int getPaddingRight()
	{
		return paddingRight;
	}

	public void setPaddingRight(int paddingRight)
	{
		this.paddingRight = paddingRight;
	}

	public int getPaddingBottom()
	{
		return paddingBottom;
	}

	public void setPaddingBottom(int paddingBottom)
	{
		this.paddingBottom = paddingBottom;
	}

	public int getPaddingLeft()
	{
		return paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft)
	{
		this.paddingLeft = paddingLeft;
	}

	public int getDisplayType()
	{
		return displayType;
	}

	public void setDisplayType(int displayType)
	{
		this.displayType = displayType;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
