/*
 * Renders a form as HTML and as a client-side SForm constructor call, placing its child form
 * elements in a grid of colCount columns. initFormMatrix packs the children into lines.
 * layoutMatrix then sizes each child from its column span and gives each line the height of its
 * tallest visible item. genMatrixHTML writes one table row per line. calculateHeight rebuilds the
 * matrix into fMatrix, which genHTML and toJSON reuse, building one themselves only while it is
 * still null; the static helpers are shared with CollapsibleBlockTagImpl for its own content.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.widgets.FormElement;
import com.solvovex.framework.taglib.sform.widgets.FullColspanElement;
import com.solvovex.framework.taglib.sform.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.Date;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单实现：子元素按colCount列逐行排列（FormMatrix），行高取该行元素高度的最大值。
 */
public class FormTagImpl extends SImpl
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String domID;
	private String action;
	private String dataSource;
	private int colCount;
	private DataStore data;
	/**
	 * Cached line layout: replaced on every calculateHeight call, and created by genHTML or toJSON
	 * only if it is still null.
	 */
	private FormMatrix fMatrix;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		// Values are copied into the children before their HTML is produced inside genMatrixHTML,
		// so this call must come first.
		fillData(data, getChildren(), name);
		// When calculateHeight has not run, the matrix built here has no sizes: layoutMatrix is
		// not called on this path, so children get no handleWidth or handleHeight.
		if (fMatrix == null)
		{
			fMatrix = initFormMatrix(getChildren(), colCount);
		}
		String css = ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? "dw-sform-ext" : "dw-sform";
		StringBuffer sb = new StringBuffer();
		// The outer div takes the computed content size and margins. A displayType of 0 adds
		// inline-block plus browser-specific hack rules. A hidden form appends display:none after
		// those rules, so it stays hidden either way.
		sb.append("<div id=\"" + domID + "_container\" style=\"width:" + getContentWidth() + "px; height:" + getContentHeight()
				+ "px; margin-top:" + getMarginTop() + "px; margin-right:" + getMarginRight() + "px; margin-bottom:"
				+ getMarginBottom() + "px; margin-left:" + getMarginLeft() + "px; overflow:hidden;"
				+ (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
				+ (isHidden() ? "display:none;" : "") + "\">");
		// The post method is written only when an action is set. onsubmit returns false, so the
		// browser never submits the form by itself.
		sb.append("<form id=\"" + domID + "\" name=\"" + name + "\" class=\"" + css + "\""
				+ (action != null ? " action=\"" + action + "\" method=\"post\"" : "") + " onsubmit=\"return false;\">");
		sb.append(genMatrixHTML(fMatrix, colCount));
		sb.append("</form>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// Produces an immediately invoked function returning new SForm(json, childJS...). Each
			// child's script follows the JSON as an extra argument, in child order. Null or empty
			// child scripts are left out.
			sb.append("(function(){");
			sb.append("\t\treturn new SForm(");
			sb.append(toJSON());
			for (int i = 0; i < getChildren().size(); i++)
			{
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure, including one thrown by a child's genJS, is wrapped with the form name.
			throw new JspException("生成标签【form:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			if (fMatrix == null)
			{
				fMatrix = initFormMatrix(getChildren(), colCount);
			}
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("action", action);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("colCount", colCount);
			// The matrix is stored as its JSON text, so the client receives a string field rather
			// than a nested array.
			jsonObject.put("fMatrix", getFMatrixArray(fMatrix).toString());
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 各行高度之和；同时按各元素占用的列宽、所在行高设置其盒尺寸。
	 */
	@Override
	public int calculateHeight() throws JspException
	{
		// Always rebuilds the matrix, so colspans are clamped again against the current colCount.
		// A hidden form returns 0 before any child is sized.
		fMatrix = initFormMatrix(getChildren(), colCount);
		if (isHidden())
		{
			return 0;
		}
		return layoutMatrix(fMatrix, colCount, getContentWidth());
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return getMinWidth();
	}

	/**
	 * Forms do not collect after-init scripts themselves: each one is passed to the parent, and
	 * having no parent is an error.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		SImpl parent = getParent();
		if (parent == null)
		{
			throw new JspException("解析【FormTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	/**
	 * 按顺序把表单元素排成行：nextLine换行；整行元素独占一行；放不下的元素换到新行。
	 * 元素的colspan大于列数时取列数。
	 */
	public static FormMatrix initFormMatrix(List<SImpl> children, int colCount) throws JspException
	{
		FormMatrix matrix = new FormMatrix(colCount);
		matrix.newLine();
		for (int i = 0; i < children.size(); i++)
		{
			// Every child must implement FormElementImplI; any other child fails with a
			// ClassCastException.
			FormElementImplI tag = (FormElementImplI) children.get(i);
			if (tag instanceof NextLineTagImpl)
			{
				matrix.newLine();
				continue;
			}
			if (tag.getItemColspan() > colCount)
			{
				// The clamp writes into the child, so it persists for the later layout and HTML
				// passes.
				tag.setItemColspan(colCount);
			}
			if (tag instanceof FullColspanElement)
			{
				if (matrix.getCurrentLine().getItemList().size() > 0)
				{
					matrix.newLine();
				}
			}
			else if (matrix.getCurrentLine().getRemainingColCount() < tag.getItemColspan())
			{
				matrix.newLine();
			}
			matrix.getCurrentLine().addItem(tag);
		}
		return matrix;
	}

	/**
	 * 计算各行高度并设置各元素的盒尺寸，返回总高度。隐藏元素不占空间。
	 */
	public static int layoutMatrix(FormMatrix matrix, int colCount, int width) throws JspException
	{
		// Integer division drops the remainder: width 601 with 4 columns gives colWidth 150, so an
		// item with colspan 2 gets 300. A colCount of 0 throws ArithmeticException.
		int colWidth = width / colCount;
		int totalHeight = 0;
		// Lines are fetched by a 1-based index.
		for (int i = 1; i <= matrix.getFormLineList().size(); i++)
		{
			List<FormElementImplI> items = matrix.getFormLine(i).getItemList();
			int lineHeight = 0;
			boolean visible = false;
			for (int j = 0; j < items.size(); j++)
			{
				SImpl item = (SImpl) items.get(j);
				if (item.isHidden())
				{
					continue;
				}
				visible = true;
				int itemWidth = colWidth * getItemCols(items.get(j), colCount);
				// The width is applied first, and the same width is passed to
				// calculateElementHeight.
				item.handleWidth(itemWidth);
				int itemHeight = items.get(j).calculateElementHeight(itemWidth);
				if (itemHeight > lineHeight)
				{
					lineHeight = itemHeight;
				}
			}
			// An empty line, such as one made by consecutive NextLine tags, takes the theme's
			// empty-row height. A line whose items are all hidden takes 0.
			if (items.size() == 0)
			{
				// 空行
				lineHeight = ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? FormElement.FORM_EMPTY_ROW_HEIGHT_EXT
						: FormElement.FORM_EMPTY_ROW_HEIGHT;
			}
			else if (!visible)
			{
				lineHeight = 0;
			}
			// Every visible item in the line is given the full line height, so shorter items are
			// stretched to match the tallest. Hidden items get 0.
			for (int j = 0; j < items.size(); j++)
			{
				SImpl item = (SImpl) items.get(j);
				item.handleHeight(item.isHidden() ? 0 : lineHeight);
			}
			totalHeight += lineHeight;
		}
		return totalHeight;
	}

	/**
	 * 各行的表格HTML
	 */
	public static String genMatrixHTML(FormMatrix matrix, int colCount) throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The header row of colCount empty cells fixes the number of grid columns, so the item
		// colspans add up against it.
		sb.append("<table class=\"dw-sform-table\" style=\"width:100%;\"><thead><tr>");
		for (int k = 0; k < colCount; k++)
		{
			sb.append("<th></th>");
		}
		sb.append("</tr></thead><tbody>");
		for (int i = 1; i <= matrix.getFormLineList().size(); i++)
		{
			List<FormElementImplI> items = matrix.getFormLine(i).getItemList();
			sb.append("<tr>");
			if (items.size() == 0)
			{
				sb.append("<td colspan=\"" + colCount + "\"><div class=\"dw-sform-emptyrow\"></div></td>");
			}
			for (int j = 0; j < items.size(); j++)
			{
				SImpl item = (SImpl) items.get(j);
				// HTML is generated even for hidden items. Their cell is only hidden and has no
				// colspan.
				String html = item.genHTML();
				if (item.isHidden())
				{
					sb.append("<td style=\"display:none;\">");
				}
				else
				{
					sb.append("<td colspan=\"" + getItemCols(items.get(j), colCount) + "\">");
				}
				if (html != null)
				{
					sb.append(html);
				}
				sb.append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</tbody></table>");
		return sb.toString();
	}

	/**
	 * 行矩阵，如 [[0,1],[],[2]]：每行所含元素在子元素中的序号（换行标签不计）
	 */
	public static JSONArray getFMatrixArray(FormMatrix matrix)
	{
		JSONArray fMatrixArray = new JSONArray();
		// The index runs on across lines, so the numbers follow the order in which items were
		// placed. That order is child order with NextLine tags skipped.
		int index = 0;
		for (int i = 1; i <= matrix.getFormLineList().size(); i++)
		{
			JSONArray line = new JSONArray();
			for (int j = 0; j < matrix.getFormLine(i).getItemList().size(); j++)
			{
				line.put(index++);
			}
			fMatrixArray.put(line);
		}
		return fMatrixArray;
	}

	/**
	 * 数据源首行中与元素name同名的列值设置到元素上（数据源最多一行）
	 */
	public static void fillData(DataStore data, List<SImpl> children, String name) throws JspException
	{
		// A null store changes nothing, and so does an empty one. A store with more than one row
		// raises an error, which the catch below wraps again with the parse message.
		if (data == null)
		{
			return;
		}
		try
		{
			if (data.rowCount() > 1)
			{
				throw new JspException("Form标签【" + name + "】的数据源格式错误！");
			}
			if (data.rowCount() == 0)
			{
				return;
			}
			DataObject dataObj = data.getRow(0);
			for (int i = 0; i < children.size(); i++)
			{
				FormElementImplI tag = (FormElementImplI) children.get(i);
				String tagName = tag.getName();
				// Only children with a non-empty name that exists as a key in the row are touched.
				// A key whose value is null or an empty string sets the child's value to null.
				if (tagName != null && !"".equals(tagName) && dataObj.containsKey(tagName))
				{
					Object valueObj = dataObj.getObject(tagName);
					String value = null;
					if (valueObj != null && !"".equals(valueObj))
					{
						if (valueObj instanceof Date)
						{
							// Date values are formatted with the standard date-time pattern. Any
							// other value uses its toString.
							value = DataFormat.formatValue(valueObj, FormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT);
						}
						else
						{
							value = valueObj.toString();
						}
					}
					tag.setValue(value);
				}
			}
		}
		catch (Exception e)
		{
			throw new JspException("解析Form标签【" + name + "】的数据源出错！", e);
		}
	}

	private static int getItemCols(FormElementImplI item, int colCount)
	{
		// A full-width element, or one with a colspan of 0 or less, spans all colCount columns.
		int cols = item.getItemColspan();
		if (item instanceof FullColspanElement || cols <= 0)
		{
			cols = colCount;
		}
		return cols;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * layoutMatrix divides the form width by this value, so 0 fails at layout time.
	 */
	public void setColCount(int colCount)
	{
		this.colCount = colCount;
	}

	/**
	 * The store is read by fillData on each genHTML call.
	 */
	public void setData(DataStore data)
	{
		this.data = data;
	}
}
