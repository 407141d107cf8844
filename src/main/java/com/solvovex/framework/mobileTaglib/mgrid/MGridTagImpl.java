/*
 * Models a mobile grid tag on the server and turns its attributes, column set and optional title
 * into HTML container markup plus a JavaScript expression that builds a client-side MGrid. Tag
 * setters fill the fields first. init and initSum then adjust the column objects. genHTML, genJS
 * and toJSON only read state, except that genJS hands an after-init script to the parent element.
 * The columns must be set before init or initSum runs, orignDS must be set before toJSON, and a
 * parent element must exist before genJS.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGridTagImpl extends MImpl
{

	/**
	 * Only copied into the configuration JSON; no server-side lookup uses this string.
	 */
	private String dataSource;
	// grid高度（像素）
	private String height;
	// (ReadOnly)是否只读标志。
	private boolean readonly;
	// 当前行选择方式
	private String selectionMode;
	// 是否显示行号
	private boolean showLineNumbers;
	// 是否增加追加新行菜单
	private boolean appendRowMenu;
	// 是否增加删除行菜单
	private boolean deleteRowMenu;
	// 是否增加插入行菜单
	private boolean insertRowMenu;
	// 是否增加导出数据菜单
	private boolean exportMenu;
	// 是否增加排序菜单
	private boolean sortMenu;
	//是否增加调列顺序菜单
	private boolean adjustColumnOrderMenu;
	// 是否增加行移动菜单
	private boolean rowMoveMenu;
	// 是否增加数据过滤菜单
	private boolean dataFilterMenu;
	// 行点击事件响应函数。
	private String onClickRow;
	// 行双击事件响应函数。
	private String onDblClickRow;
	// checkbox事件响应函数
	private String onCheck;
	/**
	 * Each of these client handler names is only written into the JSON under its own field name;
	 * none is checked or called on the server.
	 */
	private String onCheckAll;
	private String onUncheckAll;
	private String onUncheck;
	private String onCurrentRowChanged;
	private String onInsertRow;
	private String onAppendRow;
	private String onDeleteRow;
	private String onRowMove;
	private String actionAfterMultiBatchSet;
	//控制多行编辑下，是否自动追加空行
	private boolean autoAppendBlank;
	/**
	 * Like the other flags, only serialized; the server does nothing else with it.
	 */
	private boolean isHalfWake;
	// 父容器session的ID
	private String gridSessionID;

	// 获取全部数据的URL
	private String allRowsUrl;
	//当前Grid是否运行在pageMode模式
	private boolean pageMode;
	//pageMode模式下需要获取数据的URL
	private String rowCountUrl;
	/**
	 * Together with rowCountUrl and pageModeSortableColumn, sent as-is to the client for pageMode
	 * loading.
	 */
	private String pageRowsUrl;
	private String pageModeSortableColumn;

	// 缺省高度
	private final int MIN_HEIGHT = 180;
	/**
	 * Shared by addGridColumns and setColumns, so whichever runs last wins. init and initSum use
	 * it without a null check, while genJS skips the column script when it is null.
	 */
	private MGridColumnsTagImpl columns;
	/**
	 * toJSON reads rowCount() from this store, so it must be non-null before JSON is generated.
	 */
	private DataStore orignDS;
	private String summaryDescription;
	private String exportFile;
	private boolean isLov;

	/**
	 * Prefix for every element id that genHTML emits. For example, domID "g1" yields
	 * g1_container1, g1_container2, g1_mgrid_head, g1_mgrid_body and loadingmask_g1, plus the view
	 * div whose id is exactly "g1".
	 */
	private String domID;
	private String name;

	/**
	 * Only stored and returned here; initSum works on the source passed to it, not on this field.
	 */
	private MGridDataSource gds;
    private MGridTitleTagImpl title;

	public MGridTagImpl()
	{
	}

	/**
	 * Pushes the grid-level readonly flag down to its columns. Only text and select elements are
	 * marked, and other column kinds are left as they are. When readonly is false, nothing is
	 * reset, so columns keep their own settings.
	 */
	public void init() throws JspException
	{
		ArrayList<MGridColumnI> gridColumnArr = columns.getGridColumnArr();

		if (true == readonly)
		{
			for (int i = 0; i < gridColumnArr.size(); i++)
			{
				// When readonly is true, every entry must be an MGridColumnElement, or this cast
				// throws ClassCastException.
				MGridColumnElement gridColumn = (MGridColumnElement) gridColumnArr
						.get(i);
				if (gridColumn instanceof MGridTextElement)
					((MGridTextElement) gridColumn).setReadonly(true);
				else if (gridColumn instanceof MGridSelectElement)
					((MGridSelectElement) gridColumn).setReadonly(true);
			}
		}
	}
	/**
	 * 对于需要统计的列，计算并设置SUM；
	 * 该功能并不依赖于DataStore类。
	 * @param gridSource
	 * @throws JspException
	 * @throws AppException
	 */
	public void initSum(MGridDataSource gridSource) throws JspException, AppException
	{
		
		// Only MGridTextInputTagImpl columns take part; every other column type is skipped.
		for (int i = 0; i < columns.getGridColumnArr().size(); i++)
		{
			if (true == (columns.getGridColumnArr().get(i) instanceof MGridTextInputTagImpl))
			{
				MGridTextInputTagImpl column = (MGridTextInputTagImpl) columns.getGridColumnArr().get(i);
				// The name is lowercased before it is passed to the data source, so the sum lookup
				// uses the lowercase column name.
				String columnName = column.getName().toLowerCase();
				//根据tail中是否含有sum来判断是否需要将该字段求和；多选模式下只对选中行求和
				String tail = column.getTail();
				// A column is summed when its tail contains "sum" anywhere, so "sum" and "xsumy"
				// both match, and its data type is exactly "number". A null tail is skipped.
				if (tail != null)
				{
					//判断该列是否需要求和
					if (tail.indexOf("sum") >= 0 && "number".equals(column.getDataType()))
					{
						double sum = 0;
						// The constant is placed first so a null selectionMode falls through to
						// the all-rows branch instead of throwing. Only "multi" restricts the sum
						// to selected rows.
						if ("multi".equals(selectionMode))
						{
							sum = gridSource.calculateSelectedSum(columnName);
						}
						else
						{
							sum = gridSource.calculateSum(columnName);
						}
						
						// Only matching columns get a new sum; the others keep whatever sum they
						// already had.
						column.setSum(sum);
					}
				}
			}
		}
	}

	/**
	 * Builds three nested layers: an outer positioned box sized from the inherited content size
	 * and margins, an inner box that clips overflow, and the view holding head and body
	 * placeholders that the client fills.
	 */
	public String genHTML() throws JspException 
	{
		StringBuffer sb = new StringBuffer();
		
		// Display type 0 adds inline-block together with the inline, zoom and baseline hacks for
		// older IE. A hidden tag adds display:none after that.
		sb.append("<div style=\"position:relative;height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;margin-top:"+getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:" + getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"+ 
									 ((getDisplayType() == 0) ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")+ (isHidden()?"display:none;":"")+"\"  id=\"" + domID + "_container1\">");
		sb.append("\t\t<div style=\"width:"+ getContentWidth() + "px;height:"+ getContentHeight() + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");

		// With a title, the view is 50 px shorter to leave room for the title bar, and the body is
		// the view minus a 37 px head and 1 px. For example, a content height of 300 gives a view
		// of 250 and a body of 212. Without a title, the body is 262.
		if (getTitle() != null) 
		{
			sb.append("\t\t\t<div id=\"" + domID + "_mgrid_title\" class=\"dw-mgrid-title\"></div>");
			sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\"  _height=\"" + (getContentHeight() - 50) + "\" class=\"dw-mgrid-view\" style=\"height:"+(getContentHeight() - 50)+"px;\">");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_head\" class=\"dw-mgrid-head\"></div>");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_body\" class=\"dw-mgrid-body\" style=\"height:"+(getContentHeight() - 50 - 37 -1)+"px;\"></div>");
			sb.append("\t\t\t</div>");
		}
		else 
		{
			// In this branch the view carries its height only in the _height attribute and has no
			// inline height style.
			sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\"  _height=\"" + getContentHeight() + "\" class=\"dw-mgrid-view\">");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_head\" class=\"dw-mgrid-head\"></div>");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_body\" class=\"dw-mgrid-body\" style=\"height:"+(getContentHeight() - 37 -1)+"px;\"></div>");
			sb.append("\t\t\t</div>");
		}
	
		sb.append("\t\t</div>");
		// The loading mask sits inside the outer box but outside the clipping box.
		sb
				.append("<div class=\"dw-mgrid-loadingmask\" id=\"loadingmask_"
						+ domID + "\"></div>");
		sb.append("</div>");
		
		return sb.toString();
	}

	/**
	 * Produces two scripts. The first is queued through addAfterInitJS and runs doActionAfterInit
	 * on the object found by name. If that object is not an MGrid, it alerts and stops. The second
	 * is returned as an expression that constructs the grid.
	 */
	public String genJS() throws JspException
	{
		StringBuffer afterJS = new StringBuffer();
		
		afterJS.append("(function(){");
		afterJS.append("\ttry{");
		afterJS.append("\t\tvar o = getObject(\"" + name + "\");");
		afterJS.append("\t\tif(!(o instanceof MGrid)){");
		afterJS.append("\t\t\talert(\"初始化GRID标签【" + name + "】时，在JSP中发现一个与MGRID同名的对象，请检查!\");");
		afterJS.append("\t\t\treturn;");
		afterJS.append("\t\t}");
		afterJS.append("\t\to.doActionAfterInit();");
		afterJS.append("\t}catch(oE){ ");
		afterJS.append("\t\talert(\"MGrid【" + name + "】初始化失败!\"+oE.message);");
		afterJS.append("\t}");
		afterJS.append("}());");

		this.addAfterInitJS(afterJS.toString());
		
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		// The constructor gets the configuration JSON first, then the title script if there is
		// one, then the column script. Without a title, the column script becomes the second
		// argument.
		sb.append("\t return\t\tnew MGrid(" + this.toJSON());
		if (title != null)
		{
			sb.append("\t\t," + title.genJS());
		}
		if (columns != null)
		{
			sb.append("\t\t," + columns.genJS());
		}
		
		sb.append("\t\t);");
		// No trailing semicolon is added, so the result stays an expression rather than a
		// statement.
		sb.append("}())");

		return sb.toString();
	}
	/**
	 * Starts from the superclass JSON and overlays this tag's fields on it, so any key also
	 * produced by the superclass is replaced here. With org.json, putting a null value removes the
	 * key, so unset string attributes are left out rather than written as null.
	 */
	public String toJSON() throws JspException {
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			
			jsonObject.put("name", name);
			jsonObject.put("domID",domID);
			jsonObject.put("gridSessionID", gridSessionID);
			jsonObject.put("dataSource", dataSource);
			// The height is sent as the raw attribute string, not as the value calculateHeight
			// computes.
			jsonObject.put("height", height);
			jsonObject.put("readonly", readonly);
			jsonObject.put("selectionMode", selectionMode);
			jsonObject.put("showLineNumbers", showLineNumbers);
			jsonObject.put("appendRowMenu", appendRowMenu);
			jsonObject.put("deleteRowMenu", deleteRowMenu);
			jsonObject.put("insertRowMenu", insertRowMenu);
			jsonObject.put("exportMenu", exportMenu);
			jsonObject.put("sortMenu", sortMenu);
			jsonObject.put("rowMoveMenu", rowMoveMenu);
			jsonObject.put("dataFilterMenu", dataFilterMenu);
			jsonObject.put("onClickRow", onClickRow);
			jsonObject.put("onDblClickRow", onDblClickRow);
			jsonObject.put("onCheck", onCheck);
			jsonObject.put("onCheckAll", onCheckAll);
			jsonObject.put("onUncheckAll", onUncheckAll);
			jsonObject.put("onUncheck", onUncheck);
			jsonObject.put("onCurrentRowChanged", onCurrentRowChanged);
			jsonObject.put("onInsertRow", onInsertRow);
			jsonObject.put("onAppendRow", onAppendRow);
			jsonObject.put("onDeleteRow", onDeleteRow);
			jsonObject.put("onRowMove", onRowMove);
			jsonObject.put("actionAfterMultiBatchSet", actionAfterMultiBatchSet);
			jsonObject.put("autoAppendBlank", autoAppendBlank);
			jsonObject.put("isHalfWake", isHalfWake);
			jsonObject.put("allRowsUrl", allRowsUrl);
			jsonObject.put("pageMode", pageMode);
			jsonObject.put("rowCountUrl", rowCountUrl);
			jsonObject.put("pageRowsUrl", pageRowsUrl);
			jsonObject.put("pageModeSortableColumn", pageModeSortableColumn);
	        jsonObject.put("summaryDescription", summaryDescription);
	        jsonObject.put("exportFile", exportFile);
	        jsonObject.put("isLov", isLov);
	        // Read from global configuration on every call, not from this tag.
	        jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
	        jsonObject.put("adjustColumnOrderMenu", adjustColumnOrderMenu);
	        // rowCount may throw AppException. That case, like a JSONException, is rethrown as a
	        // JspException with the same message.
	        jsonObject.put("rowCount", orignDS.rowCount());
	        return jsonObject.toString();
		} 
		catch (JSONException e) 
		{
			throw new JspException("解析Grid标签【" + this.name + "】的属性时出错，请检查！",
					e);
		} 
		catch (AppException e) 
		{
			throw new JspException("解析Grid标签【" + this.name + "】的属性时出错，请检查！",
					e);
		}
	}

	/**
	 * Turns each row of the store into one JSONObject, with one key per grid column. A null or
	 * empty store gives an empty array. Any exception during the conversion is wrapped in a
	 * JspException.
	 */
	private JSONArray genJSONData(DataStore data) throws JspException
	{
        try
        {
            ArrayList<MGridColumnI> gridColumnArr = null;
            if (this.columns != null)
            {
                gridColumnArr = this.columns.getGridColumnArr();
            }
            JSONArray jArrData = new JSONArray();
            // 注意SERVER传过来的字段可能是大写。
            if(data != null && data.size() > 0)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    JSONObject jObj = new JSONObject();
                    // 循环每列
                    for (int k = 0; k < gridColumnArr.size(); k++)
                    {
                        MGridColumnI colI = gridColumnArr.get(k);
                        String columnName = colI.getName();
                        // Stays "" when the row has no item for this column, so every column key
                        // is present in each row object.
                        Object o = "";
                        if (data.containsItem(i, columnName))
                        {
                            o = data.getObject(i, columnName);
                            // Strings pass through unchanged, and a Double keeps its numeric
                            // value. A Date becomes a 14-digit year-to-second string in
                            // yyyyMMddHHmmss form, and null becomes "". Any other type is put as
                            // it is.
                            if(!(o instanceof String))
                            {
                                if(o instanceof Double)
                                {
                                	o = ((Double) o).doubleValue();
                                }
                                else
                                {
                                    if(o instanceof Date)
                                    {
                                    	o = DateUtil.FormatDate((Date)o, "yyyyMMddHHmmss");
                                    }
                                    else
                                    {
                                        if(o == null)
                                        {
                                        	o = "";
                                        }
                                    }
                                }
                            }
                        }
                        
                        // The lookup above uses the column name as given, while the output key is
                        // lowercased. For example, column "AMT" holding 12.5 gives {"amt":12.5}.
                        jObj.put(columnName.toLowerCase(), o);
                    }
                    
                    jArrData.put(jObj);
                }
            }
            return jArrData;
        }
        catch(Exception e)
        {
            throw new JspException("解析MGrid标签【" + name + "】时,生成JSON数据时出错!", e);
        }
    }

	/**
	 * Writes the same field as setColumns.
	 */
	public void addGridColumns(MGridColumnsTagImpl columns)
	{
		this.columns = columns;
	}

	/**
	 * @param name
	 *            要设置的 name。
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param dataSource
	 *            要设置的 dataSource。
	 */
	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * @param height
	 *            要设置的 height。
	 */
	public void setHeight(String height)
	{
		this.height = height;
	}

	/**
	 * @param readonly
	 *            要设置的 readonly。
	 */
	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	

	/**
	 * @param selectionMode
	 *            要设置的 selectionMode。
	 */
	public void setSelectionMode(String selectionMode)
	{
		this.selectionMode = selectionMode;
	}

	/**
	 * @param showLineNumbers
	 *            要设置的 showLineNumbers。
	 */
	public void setShowLineNumbers(boolean showLineNumbers)
	{
		this.showLineNumbers = showLineNumbers;
	}

	/**
	 * @param appendRowMenu
	 *            要设置的 appendRowMenu。
	 */
	public void setAppendRowMenu(boolean appendRowMenu)
	{
		this.appendRowMenu = appendRowMenu;
	}

	/**
	 * @param deleteRowMenu
	 *            要设置的 deleteRowMenu。
	 */
	public void setDeleteRowMenu(boolean deleteRowMenu)
	{
		this.deleteRowMenu = deleteRowMenu;
	}

	/**
	 * @param insertRowMenu
	 *            要设置的 insertRowMenu。
	 */
	public void setInsertRowMenu(boolean insertRowMenu)
	{
		this.insertRowMenu = insertRowMenu;
	}

	/**
	 * @param exportMenu
	 *            要设置的 exportMenu。
	 */
	public void setExportMenu(boolean exportMenu)
	{
		this.exportMenu = exportMenu;
	}

	/**
	 * @param onClickRow
	 *            要设置的 onClickRow。
	 */
	public void setOnClickRow(String onClickRow)
	{
		this.onClickRow = onClickRow;
	}

	/**
	 * @param onDblClickRow
	 *            要设置的 onDblClickRow。
	 */
	public void setOnDblClickRow(String onDblClickRow)
	{
		this.onDblClickRow = onDblClickRow;
	}

	public void setColumns(MGridColumnsTagImpl columns)
	{
		this.columns = columns;
	}

	public MGridColumnsTagImpl getColumns()
	{
		return columns;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	/**
	 * @param sortMenu
	 *            要设置的 sortMenu。
	 */
	public void setSortMenu(boolean sortMenu)
	{
		this.sortMenu = sortMenu;
	}

	/**
	 * @param rowMoveMenu
	 *            要设置的 rowMoveMenu。
	 */
	public void setRowMoveMenu(boolean rowMoveMenu)
	{
		this.rowMoveMenu = rowMoveMenu;
	}

	public void setOnCheck(String onCheck)
	{
		this.onCheck = onCheck;
	}

	public void setOnCheckAll(String onCheckAll)
	{
		this.onCheckAll = onCheckAll;
	}

	public void setOnUncheckAll(String onUncheckAll)
	{
		this.onUncheckAll = onUncheckAll;
	}

	public void setOnUncheck(String onUncheck)
	{
		this.onUncheck = onUncheck;
	}

	
	public void setGridSessionID(String gridSessionID)
	{
		this.gridSessionID = gridSessionID;
	}

	public void setOrignDS(DataStore orignDS)
	{
		this.orignDS = orignDS;
	}

	

	/**
	 * @param dataFilterMenu
	 *            要设置的 dataFilterMenu。
	 */
	public void setDataFilterMenu(boolean dataFilterMenu)
	{
		this.dataFilterMenu = dataFilterMenu;
	}

	/**
	 * @param isHalfWake
	 *            要设置的 isHalfWake。
	 */
	public void setHalfWake(boolean isHalfWake) {
		this.isHalfWake = isHalfWake;
	}

	/* (non-Javadoc)
	 * @see com.solvovex.framework.mobileTaglib.MImpl#calculateHeight()
	 */
	public int calculateHeight() throws JspException {
		// A hidden grid takes no height. Height mode 0 parses the height attribute, so "240" gives
		// 240, while a null or non-numeric value throws NumberFormatException. Any other mode
		// falls back to MIN_HEIGHT, which is 180.
		int nh = 0;
		if(true == isHidden())
		{
			nh = 0;
		}
		else
		{
			int heightMode = getHeightMode();
			if (heightMode == 0)
			{
				nh = Integer.parseInt(height);
			}
			else
			{
				nh = MIN_HEIGHT;
			}
		}
		
		return nh;
	}

	/* (non-Javadoc)
	 * @see com.solvovex.framework.mobileTaglib.MImpl#calculateWidth()
	 */
	public int calculateWidth() throws JspException {
		
		// Returns a fixed width of 350 whatever the attributes are.
		return 350;
	}

	/**
	 * @param allRowsUrl the allRowsUrl to set
	 */
	public void setAllRowsUrl(String allRowsUrl) {
		this.allRowsUrl = allRowsUrl;
	}

	/**
	 * @param pageMode the pageMode to set
	 */
	public void setPageMode(boolean pageMode) {
		this.pageMode = pageMode;
	}

	/**
	 * @param rowCountUrl the rowCountUrl to set
	 */
	public void setRowCountUrl(String rowCountUrl) {
		this.rowCountUrl = rowCountUrl;
	}

	/**
	 * @param pageRowsUrl the pageRowsUrl to set
	 */
	public void setPageRowsUrl(String pageRowsUrl) {
		this.pageRowsUrl = pageRowsUrl;
	}

	/**
	 * @param pageModeSortableColumn the pageModeSortableColumn to set
	 */
	public void setPageModeSortableColumn(String pageModeSortableColumn) 
	{
		this.pageModeSortableColumn = pageModeSortableColumn;
	}

	/**
	 * @return the summaryDescription
	 */
	public String getSummaryDescription()
	{
		return summaryDescription;
	}

	/**
	 * @param summaryDescription the summaryDescription to set
	 */
	public void setSummaryDescription(String summaryDescription)
	{
		this.summaryDescription = summaryDescription;
	}
	
	/**
	 * @param exportFile the exportFile to set
	 */
	public void setExportFile(String exportFile)
	{
		this.exportFile = exportFile;
	}
	
	/**
	 * @param isLov the isLov to set
	 */
	public void setLov(boolean isLov)
	{
		this.isLov = isLov;
	}

	/**
	 * Forwards the script to the parent element instead of keeping it here. Without a parent it
	 * fails, which is why genJS can only run once the tag is attached to a parent.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		MImpl parent = this.getParent();
		if (parent == null)
		{
			throw new JspException("解析【GridTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	/**
	 * @return the onCurrentRowChanged
	 */
	public String getOnCurrentRowChanged() 
	{
		return onCurrentRowChanged;
	}

	/**
	 * @param onCurrentRowChanged the onCurrentRowChanged to set
	 */
	public void setOnCurrentRowChanged(String onCurrentRowChanged) 
	{
		this.onCurrentRowChanged = onCurrentRowChanged;
	}

	/**
	 * @param actionAfterBatchSet the actionAfterBatchSet to set
	 */
	public void setActionAfterMultiBatchSet(String actionAfterBatchSet) 
	{
		this.actionAfterMultiBatchSet = actionAfterBatchSet;
	}

	public MGridDataSource getGds() {
		return gds;
	}

	/**
	 * Nothing else in this class reads the stored source.
	 */
	public void setGds(MGridDataSource gds) {
		this.gds = gds;
	}

	/**
	 * @return the adjustColumnOrderMenu
	 */
	public boolean isAdjustColumnOrderMenu()
	{
		return adjustColumnOrderMenu;
	}

	/**
	 * @param adjustColumnOrderMenu the adjustColumnOrderMenu to set
	 */
	public void setAdjustColumnOrderMenu(boolean adjustColumnOrderMenu)
	{
		this.adjustColumnOrderMenu = adjustColumnOrderMenu;
	}

	/**
	 * @return the onInsertRow
	 */
	public String getOnInsertRow() {
		return onInsertRow;
	}

	/**
	 * @param onInsertRow the onInsertRow to set
	 */
	public void setOnInsertRow(String onInsertRow) {
		this.onInsertRow = onInsertRow;
	}

	/**
	 * @return the onAppendRow
	 */
	public String getOnAppendRow() {
		return onAppendRow;
	}

	/**
	 * @param onAppendRow the onAppendRow to set
	 */
	public void setOnAppendRow(String onAppendRow) {
		this.onAppendRow = onAppendRow;
	}

	/**
	 * @return the onDeleteRow
	 */
	public String getOnDeleteRow() {
		return onDeleteRow;
	}

	/**
	 * @param onDeleteRow the onDeleteRow to set
	 */
	public void setOnDeleteRow(String onDeleteRow) {
		this.onDeleteRow = onDeleteRow;
	}

	/**
	 * @return the onRowMove
	 */
	public String getOnRowMove() {
		return onRowMove;
	}

	/**
	 * @param onRowMove the onRowMove to set
	 */
	public void setOnRowMove(String onRowMove) {
		this.onRowMove = onRowMove;
	}

	/**
	 * @return the autoAppendBlank
	 */
	public boolean isAutoAppendBlank() {
		return autoAppendBlank;
	}

	/**
	 * @param autoAppendBlank the autoAppendBlank to set
	 */
	public void setAutoAppendBlank(boolean autoAppendBlank) {
		this.autoAppendBlank = autoAppendBlank;
	}

	

	/**
	 * @param title the title to set
	 */
	public void setTitle(MGridTitleTagImpl title) 
	{
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public MGridTitleTagImpl getTitle() 
	{
		return title;
	}


}
