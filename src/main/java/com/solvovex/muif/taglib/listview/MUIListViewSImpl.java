/*
 * Computes widths for list view elements. Given the box width assigned to an element, it records
 * that width, derives the width left for children and recursively assigns a box width to each
 * child. Tag type 2 shares the available width between fixed and fill children. Types 0 and 1 size
 * each child independently, and any other type throws.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public abstract class MUIListViewSImpl extends MUISImpl
{
	/**
	 * 按分配到的含边框宽度计算本元素及其子元素的宽度
	 * @param boxWidth 分配到的含边框宽度
	 * @throws JspException
	 */
	public void calculateListViewSImplWidth(int boxWidth) throws JspException
	{
		setBoxWidth(boxWidth);
		//计算分配给子元素的宽度
		setDispatchWidth(
				boxWidth - getPaddingLeft() - getPaddingRight() - getBorderLeft() - getBorderRight() - getMarginLeft() - getMarginRight());

		// In this branch every child must be a MUIListViewSImpl with width mode 0 (fixed) or 2
		// (fill); any other mode throws.
		if (getTagType() == 2)
		{
			ArrayList<MUIListViewSImpl> fixTags = new ArrayList<MUIListViewSImpl>();
			ArrayList<MUIListViewSImpl> fillTags = new ArrayList<MUIListViewSImpl>();

			for (int i = 0; i < getChildren().size(); i++)
			{
				MUIListViewSImpl curTag = (MUIListViewSImpl) getChildren().get(i);
				int curTagWidthMode = curTag.getWidthMode();
				//按宽度类型加入不同list
				if (curTagWidthMode == 0)
				{
					fixTags.add(curTag);
				} else if (curTagWidthMode == 2)
				{
					fillTags.add(curTag);
				} else
				{
					throw new JspException("标签【" + curTag.getClass().getName() + "】宽度类型为【" + curTagWidthMode + "】，未正确初始化!");
				}
			}

			//从容纳空间里减去所有固定宽度元素的needBoxWidth值
			int widthRemain = getDispatchWidth();
			for (int i = 0; i < fixTags.size(); i++)
			{
				MUIListViewSImpl curTag = fixTags.get(i);
			    widthRemain = widthRemain - curTag.getNeedBoxWidth();
			}
			//再减去所有填满宽度元素的最小宽度
			for (int i = 0; i < fillTags.size(); i++)
			{
				MUISImpl curTag = (MUISImpl) fillTags.get(i);
				widthRemain = widthRemain - curTag.getMinWidth();
			}
			
			//按每个元素的needBoxWidth值，直接计算固定宽度元素的宽度
			for (int i = 0; i < fixTags.size(); i++)
			{
				MUIListViewSImpl curTag = fixTags.get(i);
				curTag.calculateListViewSImplWidth(curTag.getNeedBoxWidth());
			}
			
			/*按排列顺序为填满宽度元素分配宽度：
			 * 		剩余空间足够时，分配其needBoxWidth值；
			          否则，分配其最小宽度加上全部剩余空间*/
			for (int i = 0; i < fillTags.size(); i++)
			{
				MUIListViewSImpl curTag = fillTags.get(i);
				// Worked example: dispatch width 100, one fixed child needing 30, and fill
				// children A (min 10, need 40) and B (min 10, need 30) leave widthRemain
				// 100-30-10-10 = 50. A's offset 30 is less than 50, so A gets 40 and 20 remains.
				// B's offset 20 is not less than 20, so B gets 10+20 = 30 and nothing remains.
				int offset = curTag.getNeedBoxWidth() - curTag.getMinWidth();
				//当剩余容纳空间widthRemain有富余，且widthRemain能将本元素的needWidth顶满时，将本元素的needWidth值传递出去
				if (widthRemain > 0 && widthRemain > offset)
				{
					curTag.calculateListViewSImplWidth(curTag.getNeedBoxWidth());
					widthRemain = widthRemain - offset;
				} else{
					curTag.calculateListViewSImplWidth(curTag.getMinWidth() + widthRemain);
					widthRemain = 0;
				}
			}
			
			//如有剩余空间，则平均分配
			if(widthRemain > 0 && fillTags.size() > 0){
				// Integer division: 7 spare pixels over 2 fill children adds 3 to each, and the
				// leftover 1 is not placed. Each child is laid out again with its enlarged box
				// width, which also recomputes its own children.
				int divideWidth = widthRemain / fillTags.size();
				for (int i = 0; i < fillTags.size(); i++)
				{
					MUIListViewSImpl curTag = fillTags.get(i);
					curTag.calculateListViewSImplWidth(curTag.getBoxWidth() + divideWidth);
				}
			}
		} else if (getTagType() == 1 || getTagType() == 0)
		{
			for (int i = 0; i < getChildren().size(); i++)
			{
				MUIListViewSImpl curTag = (MUIListViewSImpl) getChildren().get(i);

				//按宽度类型计算子元素宽度
				if (curTag.getWidthMode() == 0)
				{
					// In types 0 and 1 a fixed child gets its fixed content width and a fill child
					// gets the parent's whole dispatch width; a child with any other width mode is
					// skipped.
					curTag.calculateListViewSImplWidth(curTag.getFixContentWidth());
				} else if (curTag.getWidthMode() == 2)
				{
					curTag.calculateListViewSImplWidth(getDispatchWidth());
				}

			}
		} else
		{
			throw new JspException("标签【" + getClass().getName() + "】标签类型【" + getTagType() + "】，未正确初始化!");
		}
		
	}
}
