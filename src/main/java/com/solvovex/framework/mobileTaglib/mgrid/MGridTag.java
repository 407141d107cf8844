/*
 * Renders a mobile grid component as a JSP body tag and publishes its data model to the session.
 * doStartTag gives each use of the tag fresh DOM and session ids and a new MGridTagImpl. It
 * resolves the margins and rejects bad attribute combinations. While the body runs, nested tags
 * register columns, children and a title into that impl through the delegating methods. doEndTag
 * then loads or builds a DataStore and normalizes height and mode flags. It copies every attribute
 * into impl, attaches impl to the enclosing MTagI, and stores an MGridDataSource in the session
 * under gridSessionID. Finally it calls release to restore the defaults.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagConstants;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MGridTag extends BodyTagSupport implements MTagI {

	private static final long serialVersionUID = 1L;

	/**
	 * Regenerated as a UUID on every doStartTag; gridSessionID is also the session key under which
	 * doEndTag stores the grid's MGridDataSource.
	 */
	private String domID = null;
	private String gridSessionID = null;
	/**
	 * Created in doStartTag and nulled by release, so addGridColumns, addChild, setTitle and
	 * getChildren only work between those two calls.
	 */
	private MGridTagImpl impl;

	private String name = null;

	private String dataSource = null;

	/**
	 * "fit" selects height mode 2; any other value is read as pixels with an optional trailing
	 * "px", and doEndTag raises values below minHeight to minHeight.
	 */
	private String height = "fit";
	/**
	 * Also the floor applied in doEndTag: a height of "120px" is parsed as 120, which is below
	 * 160, so height becomes "160".
	 */
	private int minHeight = 160;// 高度不能低于xxx 单位px
	private int minWidth = 150;// 宽度不能低于xxx 单位px

	private boolean readonly = true;

	private String selectionMode = "single";

	private boolean showLineNumbers = true;

	private boolean adjustColumnOrderMenu = false;// 调整列顺序菜单
	private boolean appendRowMenu = false;
	private boolean deleteRowMenu = false;
	private boolean insertRowMenu = false;
	private boolean exportMenu = true;

	private boolean sortMenu = true;// 排序菜单
	private boolean rowMoveMenu = false;// 行上移下移菜单
	private boolean dataFilterMenu = false;// 数据过滤菜单

	private String onClickRow = null;

	private String onDblClickRow = null;

	private String onCheck = null;

	private String onCheckAll = null;

	private String onUncheckAll = null;

	private String onUncheck = null;

	private String onCurrentRowChanged = null;

	private String actionAfterMultiBatchSet = null;

	private String onInsertRow = null;
	private String onAppendRow = null;
	private String onDeleteRow = null;
	private String onRowMove = null;

	private boolean autoAppendBlank = false;// 是否自动增加空白行

	/**
	 * If margin itself is NOT_SETTED, each side that is also unset resolves to 0 instead.
	 */
	private int margin = 3;// 上右下左外边距未单独指定时，以此参数为准
	private int marginTop = MTagConstants.NOT_SETTED;
	private int marginRight = MTagConstants.NOT_SETTED;
	private int marginBottom = MTagConstants.NOT_SETTED;
	private int marginLeft = MTagConstants.NOT_SETTED;

	/**
	 * Forced to true in doEndTag whenever hidden is set.
	 */
	private boolean isHalfWake = false;

	private boolean hidden = false;

	private String allRowsUrl = null;
	/**
	 * When true, doStartTag rejects a dataSource attribute, and doEndTag forces readonly and turns
	 * off the row-move and data-filter menus.
	 */
	private boolean pageMode = false;
	private String rowCountUrl = null;
	private String pageRowsUrl = null;
	private String pageModeSortableColumn = null;// 分页模式下允许排序的字段

	private String summaryDescription = null;

	private String exportFile;

	private boolean isLov;

	public String getName() {
		return name;
	}

	public String getOnClickRow() {
		return onClickRow;
	}

	public String getOnDblClickRow() {
		return onDblClickRow;
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			// Fresh ids are needed on each use because release clears them after the previous
			// doEndTag.
			domID = StringUtil.getUUID();
			gridSessionID = StringUtil.getUUID();
			impl = new MGridTagImpl();
			// Checked first, so a paged grid with a dataSource fails before any margin work is
			// done.
			if (pageMode && dataSource != null) {
				throw new JspException("Grid在分页模式下【pageMode=true】，不能通过【dataSource】属性初始化GRID数据源!");
			}

			// Each side falls back to margin only when it was not given explicitly; for example,
			// margin=5 with marginTop=10 resolves to top 10 and right, bottom and left 5.
			if (marginTop == MTagConstants.NOT_SETTED) {
				if (margin == MTagConstants.NOT_SETTED) {
					marginTop = 0;
				} else {
					marginTop = margin;
				}
			}
			if (marginRight == MTagConstants.NOT_SETTED) {
				if (margin == MTagConstants.NOT_SETTED) {
					marginRight = 0;
				} else {
					marginRight = margin;
				}
			}
			if (marginBottom == MTagConstants.NOT_SETTED) {
				if (margin == MTagConstants.NOT_SETTED) {
					marginBottom = 0;
				} else {
					marginBottom = margin;
				}
			}
			if (marginLeft == MTagConstants.NOT_SETTED) {
				if (margin == MTagConstants.NOT_SETTED) {
					marginLeft = 0;
				} else {
					marginLeft = margin;
				}
			}

			// Runs after resolution, so a negative value reaching a side through the margin
			// fallback is rejected too.
			if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0) {
				throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}

			// The attribute must be a bare function name: "refresh" passes, while "refresh()" is
			// rejected.
			if (actionAfterMultiBatchSet != null && actionAfterMultiBatchSet.indexOf("(") != -1) {
				throw new JspException("grid标签actionAfterMultiBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
			}
			// The body is included so nested column and title tags run and fill impl before
			// doEndTag reads its columns.
			return EVAL_BODY_INCLUDE;
			
		} catch (Exception ex) {
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException(ex);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public int doEndTag() throws JspException {
		try {
			// Must run after the body, because genDataSource reads the columns that the nested
			// tags registered into impl.
			DataStore orignDS = genDataSource();// 生成grid的数据源

			if (hidden) {
				isHalfWake = true;
			}

			// Only a trailing "px" is stripped before parsing; other non-numeric text makes
			// parseInt throw. A value such as "300" stays as it is.
			if (height != null && !"".equals(height)) {
				if (!"fit".equals(height)) {
					int gridSettedHeight = -1;
					if (height.indexOf("px") > -1) {
						gridSettedHeight = Integer.parseInt(height.substring(0, height.length() - 2));
					} else {
						gridSettedHeight = Integer.parseInt(height);
					}
					if (gridSettedHeight < minHeight) {
						height = String.valueOf(minHeight);
					}
				}
			}

			// Applied before the readonly check below, so a paged grid also loses autoAppendBlank.
			if (pageMode) {
				readonly = true;
				// 分页模式下不允许显示行移动 、数据筛选菜单
				rowMoveMenu = false;
				dataFilterMenu = false;
			}

			if (readonly) {
				autoAppendBlank = false;
			}
			// All settings are copied before impl.init() so that init sees the final, normalized
			// values.
			impl.setDomID(domID);
			impl.setGridSessionID(gridSessionID);
			impl.setAppendRowMenu(appendRowMenu);
			impl.setAutoAppendBlank(autoAppendBlank);
			impl.setDataSource(dataSource);
			impl.setDeleteRowMenu(deleteRowMenu);
			impl.setExportMenu(exportMenu);
			impl.setHeight(height);
			impl.setInsertRowMenu(insertRowMenu);
			impl.setName(name);
			impl.setOnClickRow(onClickRow);
			impl.setOnDblClickRow(onDblClickRow);
			impl.setReadonly(readonly);
			impl.setSelectionMode(selectionMode);
			impl.setShowLineNumbers(showLineNumbers);
			impl.setSortMenu(sortMenu);
			impl.setRowMoveMenu(rowMoveMenu);
			impl.setDataFilterMenu(dataFilterMenu);
			impl.setOnCheck(onCheck);
			impl.setOnCheckAll(onCheckAll);
			impl.setOnUncheck(onUncheck);
			impl.setOnUncheckAll(onUncheckAll);
			impl.setOnAppendRow(onAppendRow);
			impl.setOnInsertRow(onInsertRow);
			impl.setOnRowMove(onRowMove);
			impl.setOnDeleteRow(onDeleteRow);
			impl.setActionAfterMultiBatchSet(actionAfterMultiBatchSet);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setHalfWake(isHalfWake);
			impl.setOrignDS(orignDS);
			impl.setHidden(hidden);
			impl.setAllRowsUrl(allRowsUrl);
			impl.setPageMode(pageMode);
			impl.setRowCountUrl(rowCountUrl);
			impl.setPageRowsUrl(pageRowsUrl);
			impl.setPageModeSortableColumn(pageModeSortableColumn);
			impl.setSummaryDescription(summaryDescription);
			impl.setExportFile(exportFile);
			impl.setLov(isLov);
			impl.setOnCurrentRowChanged(onCurrentRowChanged);
			impl.setMinHeight(minHeight);
			impl.setMinWidth(minWidth);
			impl.setAdjustColumnOrderMenu(adjustColumnOrderMenu);
			impl.init();

			// The size modes are set after init. A hidden grid gets mode 0 with zero content width
			// and height. Otherwise a "fit" or empty height gives mode 2, and a numeric height
			// such as "200px" gives mode 0 with a fixed content height of 200.
			if (hidden) {
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else {
				if ("fit".equals(height)) {
					impl.setHeightMode(2);
				} else {
					if (height != null && !"".equals(height)) {
						if (height.indexOf("px") > -1) {
							height = height.substring(0, height.length() - 2);
						}
						impl.setHeightMode(0);
						impl.setFixContentHeight(Integer.parseInt(height));
					} else {
						impl.setHeightMode(2);
					}
				}
				// Width always uses mode 2 for a visible grid; no width attribute is read.
				impl.setWidthMode(2);
			}

			impl.setTagType(1);

			// The enclosing tag must implement MTagI; with no enclosing tag an error is raised,
			// and otherwise the fully configured impl becomes its child.
			MTagI parent = (MTagI) getParent();
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			} else {
				parent.addChild(impl);
			}

			// Column names are lowercased and used as keys in every map and list handed to
			// MGridDataSource.
			ArrayList<MGridColumnI> columnsArr = impl.getColumns().getGridColumnArr();
			HashMap<String, String> columConfig = new HashMap<String, String>();
			HashMap<String, String> columNames = new HashMap<String, String>();
			ArrayList<String> requriedColumn = new ArrayList<String>();
			ArrayList<String> sumColumn = new ArrayList<String>();
			HashMap<String, String> columnType = new HashMap<String, String>();
			HashMap<String, String> dateColumnSourceMask = new HashMap<String, String>();
			// 为数据源产生列配置信息
			for (int i = 0; i < columnsArr.size(); i++) {
				MGridColumnI gridColumn = columnsArr.get(i);
				String name = gridColumn.getName().toLowerCase();
				String head = gridColumn.getHead();
				boolean isRequired = gridColumn.getRequired();
				columNames.put(name, head);
				if (isRequired) {
					requriedColumn.add(name);
				}
				String type;
				if (gridColumn instanceof MGridTextInputTagImpl) {
					type = ((MGridTextInputTagImpl) gridColumn).getDataType();
					if (((MGridTextInputTagImpl) gridColumn).hasSum()) {
						sumColumn.add(name);
					}
					columConfig.put(name, type);
				}

				if (gridColumn instanceof MGridDropdownTagImpl) {
					columnType.put(name, "string");
				} else if (gridColumn instanceof MGridTextInputTagImpl) {
					type = ((MGridTextInputTagImpl) gridColumn).getDataType();
					String sourceMask = ((MGridTextInputTagImpl) gridColumn).getSourceMask();
					if ("string".equalsIgnoreCase(type)) {
						columnType.put(name, "string");
					} else if ("date".equalsIgnoreCase(type)) {
						columnType.put(name, "date");
						// The source mask is recorded only for date columns.
						dateColumnSourceMask.put(name, sourceMask);
					} else if ("number".equalsIgnoreCase(type)) {
						columnType.put(name, "number");
					} else {
						// this.name is the grid's name; the bare name here is the loop's
						// lowercased column name.
						throw new JspException("MGrid【" + this.name + "】中定义的列【" + name + "】数据类型为【" + type + "】，不是【date、string、number】中的一种，请检查!");
					}
				}
			}
			// The origin data is loaded into the grid source, sums are initialised from it, and
			// the source is attached to impl and stored in the session under gridSessionID.
			MGridDataSource gridSource = new MGridDataSource(columConfig, columNames, requriedColumn, sumColumn, columnType, dateColumnSourceMask);
			gridSource.setName(name);

			gridSource.fillData(orignDS);
			impl.initSum(gridSource);
			impl.setGds(gridSource);
			SessionUtil.putObjectAlone((HttpServletRequest) pageContext.getRequest(), gridSessionID, gridSource);
			// Resets every attribute for the next use of this tag instance; impl becomes null
			// here, but the parent already holds its reference.
			this.release();

			return super.doEndTag();
		} catch (AppException ex) {
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Resolves the data for the grid. The dataSource name is looked up with findAttribute across
	 * the page, request, session and application scopes. A missing name, or a value that is not a
	 * DataStore, gives an empty store built from the columns.
	 */
	protected DataStore genDataSource() throws AppException {
		DataStore ds;
		try {
			if (dataSource != null && !"".equals(dataSource)) {
				Object o = pageContext.findAttribute(dataSource);
				if (o instanceof DataStore) {
					ds = (DataStore) o;
				} else {
					ds = genEmptyDS();
				}
			} else {
				ds = genEmptyDS();
			}

			// A store without a type list gets one that types every column as "s", covering all
			// registered columns; for columns a and b this gives "a:s,b:s".
			if (ds.getTypeList() == null || "".equals(ds.getTypeList())) {
				String typelist = "";
				String colName;
				String colType = "s";
				for (int i = 0; i < impl.getColumns().getGridColumnArr().size(); i++) {
					colName = impl.getColumns().getGridColumnArr().get(i).getName();
					typelist = typelist + colName + ":" + colType;
					if (i < impl.getColumns().getGridColumnArr().size() - 1) {
						typelist = typelist + ",";
					}
				}
				if (typelist != null && !"".equals(typelist)) {
					ds.setTypeList(typelist);
				}
			}

			// Pads each row so that it has a key, null when absent, for every dropdown and
			// text-input column; other column kinds are left untouched.
			for (int i = 0; i < ds.rowCount(); i++) {
				for (int j = 0; j < impl.getColumns().getGridColumnArr().size(); j++) {
					MGridColumnI curCol = impl.getColumns().getGridColumnArr().get(j);
					if (curCol instanceof MGridDropdownTagImpl || curCol instanceof MGridTextInputTagImpl) {
						String colName = curCol.getName();
						if (!ds.getRow(i).containsKey(colName)) {
							ds.put(i, colName, null);
						}
					}
				}
			}
		} catch (JspException ex) {
			// JspException from column access is converted so that callers deal only with
			// AppException.
			throw new AppException(ex);
		}
		return ds;
	}

	/**
	 * Builds a store with no rows whose type list marks each dropdown and text-input column as
	 * "s". The comma is placed by the column's position in the full column list, not among the
	 * matched columns only. If no column matches, the type list is left unset.
	 */
	private DataStore genEmptyDS() throws JspException, AppException {
		DataStore ds = new DataStore();
		MGridColumnI curCol;
		String colName;
		String colType = "s";
		String typelist = "";
		for (int i = 0; i < impl.getColumns().getGridColumnArr().size(); i++) {
			curCol = impl.getColumns().getGridColumnArr().get(i);
			if (curCol instanceof MGridDropdownTagImpl || curCol instanceof MGridTextInputTagImpl) {
				colName = curCol.getName();
				typelist = typelist + colName + ":" + colType;
				if (i < impl.getColumns().getGridColumnArr().size() - 1) {
					typelist = typelist + ",";
				}
			}
		}
		if (typelist != null && !"".equals(typelist)) {
			ds.setTypeList(typelist);
		}
		return ds;
	}

	@Override
	public void release() {
		super.release();
		domID = null;
		gridSessionID = null;
		impl = null;

		name = null;

		dataSource = null;

		height = "fit";
		minHeight = 160;// 高度不能低于xxx 单位px
		minWidth = 150;// 宽度不能低于xxx 单位px
		readonly = true;

		selectionMode = "single";

		showLineNumbers = true;

		adjustColumnOrderMenu = false;// 调整列顺序菜单
		appendRowMenu = false;
		deleteRowMenu = false;
		insertRowMenu = false;
		exportMenu = true;

		sortMenu = true;// 排序菜单
		rowMoveMenu = false;// 行上移下移菜单
		dataFilterMenu = false;// 数据筛选菜单

		onClickRow = null;

		onDblClickRow = null;

		onCheck = null;

		onCheckAll = null;

		onUncheckAll = null;

		onUncheck = null;

		onCurrentRowChanged = null;

		actionAfterMultiBatchSet = null;

		onInsertRow = null;
		onAppendRow = null;
		onDeleteRow = null;
		onRowMove = null;

		autoAppendBlank = false;

		margin = 3;
		marginTop = MTagConstants.NOT_SETTED;
		marginRight = MTagConstants.NOT_SETTED;
		marginBottom = MTagConstants.NOT_SETTED;
		marginLeft = MTagConstants.NOT_SETTED;

		isHalfWake = false;

		hidden = false;

		allRowsUrl = null;
		pageMode = false;
		rowCountUrl = null;
		pageRowsUrl = null;
		pageModeSortableColumn = null;

		summaryDescription = null;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	/**
	 * Called by nested tags during the body, when impl exists.
	 */
	public void addGridColumns(MGridColumnsTagImpl columns) {
		this.impl.addGridColumns(columns);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setSelectionMode(String selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setShowLineNumbers(boolean showLineNumbers) {
		this.showLineNumbers = showLineNumbers;
	}

	public void setAppendRowMenu(boolean appendRowMenu) {
		this.appendRowMenu = appendRowMenu;
	}

	public void setDeleteRowMenu(boolean deleteRowMenu) {
		this.deleteRowMenu = deleteRowMenu;
	}

	public void setInsertRowMenu(boolean insertRowMenu) {
		this.insertRowMenu = insertRowMenu;
	}

	public void setExportMenu(boolean exportMenu) {
		this.exportMenu = exportMenu;
	}

	public void setOnClickRow(String onClickRow) {
		this.onClickRow = onClickRow;
	}

	public void setOnDblClickRow(String onDblClickRow) {
		this.onDblClickRow = onDblClickRow;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * doStartTag replaces impl with a new instance, so a value set before the tag starts does not
	 * survive.
	 */
	public void setImpl(MGridTagImpl impl) {
		this.impl = impl;
	}

	public void setSortMenu(boolean sortMenu) {
		this.sortMenu = sortMenu;
	}

	public void setRowMoveMenu(boolean rowMoveMenu) {
		this.rowMoveMenu = rowMoveMenu;
	}

	public void setDataFilterMenu(boolean dataFilterMenu) {
		this.dataFilterMenu = dataFilterMenu;
	}

	public void setOnCheck(String onCheck) {
		this.onCheck = onCheck;
	}

	public void setOnCheckAll(String onCheckAll) {
		this.onCheckAll = onCheckAll;
	}

	public void setOnUncheckAll(String onUncheckAll) {
		this.onUncheckAll = onUncheckAll;
	}

	public void setOnUncheck(String onUncheck) {
		this.onUncheck = onUncheck;
	}

	/**
	 * Delegates to impl, so it only works between doStartTag and release.
	 */
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setAllRowsUrl(String allRowsUrl) {
		this.allRowsUrl = allRowsUrl;
	}

	public void setPageMode(boolean pageMode) {
		this.pageMode = pageMode;
	}

	public void setRowCountUrl(String rowCountUrl) {
		this.rowCountUrl = rowCountUrl;
	}

	public void setPageRowsUrl(String pageRowsUrl) {
		this.pageRowsUrl = pageRowsUrl;
	}

	public void setPageModeSortableColumn(String pageModeSortableColumn) {
		this.pageModeSortableColumn = pageModeSortableColumn;
	}

	public void setSummaryDescription(String summaryDescription) {
		this.summaryDescription = summaryDescription;
	}

	public void setExportFile(String exportFile) {
		this.exportFile = exportFile;
	}

	public void setLov(boolean isLov) {
		this.isLov = isLov;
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

	public void setOnCurrentRowChanged(String onCurrentRowChanged) {
		this.onCurrentRowChanged = onCurrentRowChanged;
	}

	public void setActionAfterMultiBatchSet(String actionAfterMultiBatchSet) {
		this.actionAfterMultiBatchSet = actionAfterMultiBatchSet;
	}

	public MGridTagImpl getImpl() {
		return impl;
	}

	public void setAdjustColumnOrderMenu(boolean adjustColumnOrderMenu) {
		this.adjustColumnOrderMenu = adjustColumnOrderMenu;
	}

	public void setAutoAppendBlank(boolean autoAppendBlank) {
		this.autoAppendBlank = autoAppendBlank;
	}

	public void setOnAppendRow(String onAppendRow) {
		this.onAppendRow = onAppendRow;
	}

	public void setOnInsertRow(String onInsertRow) {
		this.onInsertRow = onInsertRow;
	}

	public void setOnDeleteRow(String onDeleteRow) {
		this.onDeleteRow = onDeleteRow;
	}

	public void setOnRowMove(String onRowMove) {
		this.onRowMove = onRowMove;
	}

	/**
	 * Lets nested tags treat this grid as their MTagI parent by forwarding their impl objects into
	 * the grid's impl.
	 */
	public void addChild(MImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	/**
	 * Forwards the nested title into impl, so it must be called while the body runs.
	 */
	public void setTitle(MGridTitleTagImpl titleTag) {
		impl.setTitle(titleTag);
	}

}
