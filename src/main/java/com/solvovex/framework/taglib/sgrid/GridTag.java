/*
 * Renders a data grid from a JSP body tag. doStartTag resolves and checks the attributes, creates
 * a fresh GridTagImpl and lets the body run, so child tags can register columns, a title, pop
 * menus and children through the delegating methods. doEndTag builds the initial DataStore from
 * the grid's columns and picks the size modes. It then attaches impl, or a generated field set
 * wrapping it under the ext theme, to the enclosing STagI parent, and stores a GridDataSource
 * describing the columns and rows in the session. Delegating calls work only between doStartTag,
 * which creates impl, and release, which nulls it; doEndTag calls release itself as its last step
 * before returning.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class GridTag extends BodyTagSupport implements STagI
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Replaced with a new UUID on every doStartTag and handed to impl in doEndTag.
	 */
	private String				domID				= null;
	/**
	 * Session key for the GridDataSource stored at the end of doEndTag; the same value goes to
	 * impl, which ties the rendered grid to that session object.
	 */
	private String				gridSessionID		= null;
	/**
	 * Created in doStartTag and nulled in release, so the delegating methods below only work while
	 * the tag body and end tag run.
	 */
	private GridTagImpl			impl;

	/**
	 * Comma-separated entries, each of exactly three colon-separated parts, for example
	 * "amount:Amount:12"; doEndTag rejects any other shape.
	 */
	@BizSceneTagAttr
	private String				exportFile;	

	@BizSceneTagAttr
	private String				name				= null;

	// 是否是lov
	@BizSceneTagAttr
	private boolean				isLov;
	
	//数据源
	@BizSceneTagAttr
	private String				dataSource			= null;

	/**
	 * Either "fit" or a whole number, optionally ending in "px"; doEndTag raises a number below
	 * minHeight to minHeight.
	 */
	@BizSceneTagAttr
	private String				height				= "fit";

	@BizSceneTagAttr
	private int					minHeight			= 150;

	@BizSceneTagAttr
	private int					minWidth			= 150;

	@BizSceneTagAttr
	private boolean				readonly			= true;

	@BizSceneTagAttr
	private String				selectionMode		= "single";

	@BizSceneTagAttr
	private boolean				showLineNumbers		= true;

	@BizSceneTagAttr
	private boolean				adjustColumnOrderMenu	= false; // 调整列顺序

	@BizSceneTagAttr
	private boolean				appendRowMenu		= false;  // 追加行菜单

	@BizSceneTagAttr
	private boolean				deleteRowMenu		= false;


	@BizSceneTagAttr
	private boolean				insertRowMenu		= false;


	@BizSceneTagAttr
	private boolean				exportMenu			= true;
	
	@BizSceneTagAttr
	private boolean				sortMenu			= true;

	@BizSceneTagAttr
	private boolean				printMenu			= false;
	@BizSceneTagAttr
	private boolean				rowMoveMenu			= false;
	
	// 是否显示grid数据过滤器
	@BizSceneTagAttr
	private boolean				dataFilterMenu		= false;

	@BizSceneTagAttr
	private String				onClickRow			= null;

	@BizSceneTagAttr
	private String				onDblClickRow		= null;

	@BizSceneTagAttr
	private String				onCheck				= null;

	@BizSceneTagAttr
	private String				onCheckAll			= null;

	@BizSceneTagAttr
	private String				onUncheckAll		= null;

	@BizSceneTagAttr
	private String				onUncheck			= null;

	@BizSceneTagAttr
	private String				onCurrentRowChanged	= null; 
	
	@BizSceneTagAttr
	private String				actionAfterMultiBatchSet	= null;

	@BizSceneTagAttr
	private String				onInsertRow			= null;

	@BizSceneTagAttr
	private String				onAppendRow			= null;

	@BizSceneTagAttr
	private String				onDeleteRow			= null;

	@BizSceneTagAttr
	private String				onRowMove			= null;
	
	/**
	 * Forced to false in doEndTag whenever the grid ends up readonly, including readonly forced by
	 * pageMode.
	 */
	@BizSceneTagAttr
	private boolean				autoAppendBlank		= false; // 填写最后一行是否自动添加一空行

	/**
	 * Fallback for each side margin still at NOT_SETTED; if margin itself is NOT_SETTED, those
	 * sides become 0.
	 */
	@BizSceneTagAttr
	private int					margin				= 10;

	@BizSceneTagAttr
	private int					marginTop			= STagConstants.NOT_SETTED;

	@BizSceneTagAttr
	private int					marginRight			= STagConstants.NOT_SETTED;

	@BizSceneTagAttr
	private int					marginBottom		= STagConstants.NOT_SETTED;

	
	@BizSceneTagAttr
	private int					marginLeft			= STagConstants.NOT_SETTED;

	/**
	 * Not a tag attribute; doEndTag sets it when the grid is hidden or sits anywhere inside a
	 * TabPageTag.
	 */
	private boolean				isHalfWake			= false;

	/**
	 * doStartTag also forces this to true when any ancestor PanelTag reports itself hidden.
	 */
	@BizSceneTagAttr
	private boolean				hidden				= false;
	@BizSceneTagAttr
	private String 				allRowsUrl 			= null;
	/**
	 * Cannot be combined with dataSource; when true, doEndTag forces readonly and turns off the
	 * row-move and data-filter menus.
	 */
	@BizSceneTagAttr
	private boolean 			pageMode 			= false;			//是否有分页
	@BizSceneTagAttr
	private String 				rowCountUrl			= null;
	@BizSceneTagAttr
	private String 				pageRowsUrl 		= null;
	@BizSceneTagAttr
	private String 				pageModeSortableColumn = null;
	@BizSceneTagAttr
	private String 				summaryDescription 	= null;
	
	/**
	 * Not a tag attribute; used only for the field set that doEndTag generates around a titled
	 * grid under the ext theme.
	 */
	private boolean			     expandable		    = true; //控制FIELDSET收起和展开
	
	/*
	 * 是否将导出excel菜单显示在grid的尾行，默认为false
	 */
	@BizSceneTagAttr
	private boolean 			showExportMenuInBottom = false;

	public String getName()
	{
		return name;
	}

	public String getOnClickRow()
	{
		return onClickRow;
	}

	public String getOnDblClickRow()
	{
		return onDblClickRow;
	}

	/**
	 * Any exception thrown here is first reported through JspExceptionHandler and then rethrown
	 * wrapped in a JspException, including the validation JspExceptions thrown inside the try.
	 */
	@Override
	public int doStartTag() throws JspException
	{
		try
		{
			domID = StringUtil.getUUID();
			gridSessionID = StringUtil.getUUID();

			// Must exist before the body runs, because child tags call addGridColumns, setTitle
			// and addChild on it during EVAL_BODY_INCLUDE.
			impl = new GridTagImpl();
			
			// 分页模式下不能通过【dataSource】属性配置grid的数据源
			if (this.pageMode == true 
				&& this.dataSource != null)
				throw new JspException("Grid在分页模式下【pageMode=true】，不能通过【dataSource】属性初始化GRID数据源!");
			// Each side resolves on its own, for example margin=10 with marginTop unset and
			// marginLeft=4 gives top 10 and left 4.
			if (marginTop == STagConstants.NOT_SETTED)
			{
				if (margin == STagConstants.NOT_SETTED)
					marginTop = 0;
				else
					marginTop = margin;
			}
			if (marginRight == STagConstants.NOT_SETTED)
			{
				if (margin == STagConstants.NOT_SETTED)
					marginRight = 0;
				else
					marginRight = margin;
			}
			if (marginBottom == STagConstants.NOT_SETTED)
			{
				if (margin == STagConstants.NOT_SETTED)
					marginBottom = 0;
				else
					marginBottom = margin;
			}
			if (marginLeft == STagConstants.NOT_SETTED)
			{
				if (margin == STagConstants.NOT_SETTED)
					marginLeft = 0;
				else
					marginLeft = margin;
			}
			// Checked after fallback resolution, so a negative shared margin is caught through
			// whichever sides inherited it.
			if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0)
			{
				throw new JspException("对名为【" + this.name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}
			
			// The value must be a bare function name: "afterSet" passes, "afterSet()" is rejected.
			if (this.actionAfterMultiBatchSet != null 
					&& this.actionAfterMultiBatchSet.indexOf("(") != -1){
				throw new JspException("grid标签actionAfterMultiBatchSet配置的事件应该是函数名,"+
						"不应该带括号,请改正！");
			}
			
			// 如果上层的panel是隐藏的，就隐藏自己
			Tag pTag = this.getParent();
			// Walks every ancestor up to the root; only a hidden PanelTag stops the walk early,
			// while visible panels and other tags are passed over.
			for (;;)
			{
				if (pTag == null)
					break;
				if (pTag instanceof PanelTag && ((PanelTag) pTag).isHidden())
				{
					hidden = true;
					break;
				}
				pTag = pTag.getParent();
			}

			// Child tags are evaluated and fill impl before doEndTag runs.
			return (EVAL_BODY_INCLUDE);
		} catch (Exception ex)
		{
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}


	/**
	 * Returns the nearest TabPageTag ancestor, or null when there is none.
	 */
	private TabPageTag inWhichTabPage() // 获取当前Grid所在的TAB页签
	{
		TabPageTag t = null;
		Tag p = this;
		for (;;)
		{
			p = p.getParent();
			if (p == null)
			{
				t = null;
				break;
			}
			if (p instanceof TabPageTag)
			{
				t = (TabPageTag) p;
				break;
			}
		}
		return t;
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			// Runs first and depends on the columns that child tags added to impl while the body
			// was evaluated.
			DataStore orignDS = genDataSource();
			
			if (hidden)
			{
				isHalfWake = true;
			}

			TabPageTag t = inWhichTabPage();

			// Every grid inside a tab page is marked half-wake, but only a visible one registers
			// its name with that tab page.
			if (t != null)
			{
				isHalfWake = true;
				if (!hidden)
				{
					t.addGrid(this.name);
				}
			}
			
			// Clamps a fixed height to minHeight, for example "80px" with minHeight 150 becomes
			// "150" and loses its suffix, while "200px" stays unchanged; a value that is neither
			// "fit" nor a number with or without "px" makes parseInt throw.
			if (height != null && !"".equals(height))
			{
				if (!"fit".equals(height))
				{
					int gridSettedHeight;
					if (height.indexOf("px") > -1)
					{
						gridSettedHeight = Integer.parseInt(height.substring(0, height.length() - 2));
					} else
					{
						gridSettedHeight = Integer.parseInt(height);
					}
					if (gridSettedHeight < minHeight)
					{
						height = String.valueOf(minHeight);
					}
				}
			}
			// Applied after the tab-page and height steps and before autoAppendBlank is cleared,
			// so a paged grid never auto-appends rows.
			if(pageMode){
				readonly = true ;	//grid分页模式下只读，且不能移动行、过滤数据
				rowMoveMenu = false;
				dataFilterMenu = false;
			}
			if(readonly)
				autoAppendBlank = false;			//如果设置了只读属性，则自动增行应该为False
			// Checks the shape only: "amt:Amount:12,qty:Qty" fails on the second entry because it
			// splits into two parts.
			if(exportFile != null && ! exportFile.equals("")){
				String[] exportColInfo = exportFile.split(",");
				String[] exportColName = new String[exportColInfo.length];
				for(int i = 0;i < exportColInfo.length;i ++){
					//获取grid导出到输出文件信息
					exportColName[i] = exportColInfo[i].split(":")[0];
					if(exportColInfo[i].split(":").length != 3)
						throw new JspException("Grid导出信息相关属性【exportFile】格式配置错误，现配置为【" + exportFile + "】，正确格式为【(Grid列name):(导出列显示标题):(导出列长度)】，导出多列用【,】分隔！请检查！");
					}
			}
			// All resolved values are copied into impl before impl.init() is called; the size
			// modes and the tag type are set after init.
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
			impl.setDataFilterMenu(dataFilterMenu);//设置是否显示grid数据过滤器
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
			impl.setShowExportMenuInBottom(this.showExportMenuInBottom);
			impl.setPrintMenu(this.printMenu);
			impl.init();

			// 尺寸模式：0 固定，1 相关适应，2 适应
			if (hidden)
			{
				// A hidden grid gets fixed modes with zero content size in both directions.
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else
			{
				// "fit" or an empty height gives height mode 2; a numeric height gives mode 0 with
				// "px" stripped, for example "300px" sets a fixed content height of 300.
				if ("fit".equals(height))
				{
					impl.setHeightMode(2);
				} else
				{
					if (height != null && !"".equals(height))
					{
						if (height.indexOf("px") > -1)
						{
							height = height.substring(0, height.length() - 2);
						}
						impl.setHeightMode(0);
						impl.setFixContentHeight(Integer.parseInt(height));
					}
					else
						impl.setHeightMode(2);
				}

				impl.setWidthMode(2);
			}

			impl.setTagType(1);

			// A parent that is not an STagI fails this cast; a null parent means the grid has no
			// enclosing tag.
			STagI parent = (STagI) this.getParent();

			// 如果标签所在的jsp页面中没有body，视为错误，不装载控件
			if (parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}

			// The level is looked up only when the grid has a title; the nearest FieldSetTag,
			// PanelTag or BodyTag ancestor supplies it, whichever comes first.
			int parentLevel = 0;
			
			//先判断是不是在fieldSet、panel或body下面，如果是，直接获取它的层次
			Tag pTag = this.getParent();

			while (pTag != null && impl.getTitle() != null)
			{
				if(pTag instanceof FieldSetTag){
					parentLevel = ((FieldSetTag)pTag).getLevel();
					break;
				}else if(pTag instanceof PanelTag){
					parentLevel = ((PanelTag)pTag).getLevel();
					break;
				}else if(pTag instanceof BodyTag){
					parentLevel = ((BodyTag)pTag).getLevel();
					break;
				}
				pTag = pTag.getParent();
			}
			
			pTag = this.getParent();
			// Still 0 after that search, including when the ancestor found reports level 0, a
			// titled grid anywhere inside a TabPageTag gets level 1.
			if(parentLevel == 0){
				while (pTag != null && impl.getTitle() != null)
				{
					if (pTag instanceof TabPageTag)
					{
						// 处于TAB标签里的，level置为1
						parentLevel = 1;
						break;
					}
					pTag = pTag.getParent();
				}
			}
			// An untitled grid keeps parentLevel 0, so under the ext theme it falls through to the
			// direct add in the else branch.
			if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")
					|| (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") 
							&& parentLevel == 2)) // default主题下，或者EXT主题下父级层次为2时，直接添加Grid
			{
				parent.addChild(impl);
			}
			else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
			{
				// A titled grid is wrapped in a new field set labelled with the title, with border
				// 1, margins 10 and level parentLevel+1, for example parent level 1 gives a level
				// 2 field set.
				if (impl.getTitle() != null) 
				{
					String labelValue = impl.getTitle().getValue();
					//生成一个fieldSet
					FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl(); 
					
					// The random id serves as both the field set's name and its DOM id, so each
					// wrapper is distinct.
					String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
					
					fieldSetImpl.setBorderLeft(1);
					fieldSetImpl.setBorderRight(1);
					fieldSetImpl.setBorderTop(1);
					fieldSetImpl.setBorderBottom(1);
					
					fieldSetImpl.setName(fieldSetImplDomID);
					fieldSetImpl.setDomID(fieldSetImplDomID);
					
					fieldSetImpl.setMarginBottom(10);
					fieldSetImpl.setMarginLeft(10);
					fieldSetImpl.setMarginRight(10);
					fieldSetImpl.setMarginTop(10);
					fieldSetImpl.setHidden(hidden);
					fieldSetImpl.setExpandable(expandable);
					fieldSetImpl.setLevel(parentLevel + 1);
					fieldSetImpl.setLabelValue(labelValue);
					fieldSetImpl.setMinHeight(40);
					fieldSetImpl.setHasTag(false);
					
					if(hidden){
						fieldSetImpl.setHeightMode(0);
						fieldSetImpl.setFixContentHeight(0);
						fieldSetImpl.setWidthMode(0);
						fieldSetImpl.setFixContentWidth(0);
					}else{
						//FieldSet的高度尺寸的大小模式与其下的Grid的高度尺寸的大小模式保持一致
						if(impl.getHeightMode() != 2)
							fieldSetImpl.setHeightMode(1);
						else
							fieldSetImpl.setHeightMode(2);
						fieldSetImpl.setWidthMode(2);
					}
					
					// Only a direct TabPageTag parent zeroes the side margins; deeper nesting in a
					// tab page keeps them at 10.
					if(this.getParent() instanceof TabPageTag){
						//直接位于TAB页签下时，左右边距置为0
						fieldSetImpl.setMarginLeft(0);
						fieldSetImpl.setMarginRight(0);
					}
					
					fieldSetImpl.setTagType(6);
					
					// The grid becomes the field set's child, and only the field set is handed to
					// the parent.
					fieldSetImpl.addChild(impl); 
					
					/**
					 * EXT主题下，有标题的GRID外面包一个fieldSet，
					 * 生成的fieldSet的level比parentLevel多一级。
					 */
					parent.addChild(fieldSetImpl); 
				}
				else
				{
					parent.addChild(impl);
				}
			}
			
			/*
			 * 获取Grid的各列信息，给GridDataSource对象赋值，
			 * 并放入session中。
			 */
			GridColumnsTagImpl gridColumns = impl.getColumns();
			
			// The column list drives all of the maps and lists that make up the session-side
			// GridDataSource.
			ArrayList<GridColumnI> columnsArr = gridColumns.getGridColumnArr();
			
			HashMap<String,String> columConfig = new HashMap<String,String>();
			
			HashMap<String,String> columNames = new HashMap<String,String>();
			
			ArrayList<String> requriedColumn = new ArrayList<String>();
			
			ArrayList<String> sumColumn = new ArrayList<String>();
			
			ArrayList<String> maxColumn = new ArrayList<String>();
			
			ArrayList<String> minColumn = new ArrayList<String>();
			
			ArrayList<String> averageColumn = new ArrayList<String>();
			
			//各列的数据类型
			HashMap<String,String> columnType = new HashMap<String,String>();
			
			//日期列的源格式
			HashMap<String,String> dateColumnSourceMask = new HashMap<String,String>();
			
			//遍历Grid所有列并添加信息
			for(int i = 0;i < columnsArr.size();i ++){
				
				GridColumnI gridColumn = columnsArr.get(i);
				
				// Names are lowercased before use as keys, so "Amt" and "amt" share one map entry,
				// although each still adds its own list entries.
				String name = gridColumn.getName().toLowerCase();
				
				String head = gridColumn.getHead();
				
				boolean isRequired = gridColumn.getRequired();
				
				columNames.put(name, head);
				
				if(isRequired)
					requriedColumn.add(name);
				
				// Only text input columns contribute a data type to columConfig and sum, max, min
				// or average flags.
				if(gridColumn instanceof GridTextInputTagImpl){
					
					String type = ((GridTextInputTagImpl)gridColumn).getDataType();
					
					boolean hasSum = ((GridTextInputTagImpl)gridColumn).hasSum();
					
					boolean hasMax = ((GridTextInputTagImpl)gridColumn).hasMax();
					
					boolean hasMin = ((GridTextInputTagImpl)gridColumn).hasMin();
					
					boolean hasAverage = ((GridTextInputTagImpl)gridColumn).hasAverage();
					
					if(hasSum){
						sumColumn.add(name);
					}
					if(hasMax){
						maxColumn.add(name);
					}
					if(hasMin){
						minColumn.add(name);
					}
					if(hasAverage){
						averageColumn.add(name);
					}
					columConfig.put(name,type);
				}
				
				//此处仅标识列的基本类型
				if(gridColumn instanceof GridCheckboxTagImpl){
					columnType.put(name,"checkbox");
				}else if(gridColumn instanceof GridDropdownTagImpl){
					columnType.put(name,"string");
				}else if(gridColumn instanceof GridMultiSelectTagImpl){
					columnType.put(name,"string");
				}else if(gridColumn instanceof GridLovInputTagImpl){
					columnType.put(name,"string");
				}else if(gridColumn instanceof GridTextInputTagImpl){
					String type = ((GridTextInputTagImpl)gridColumn).getDataType();
					String sourceMask = ((GridTextInputTagImpl)gridColumn).getSourceMask();
					// The type is compared without regard to case but stored in lowercase; a date
					// column also records its source mask.
					if("string".equalsIgnoreCase(type)){
						columnType.put(name,"string");
					}else if("date".equalsIgnoreCase(type)){
						columnType.put(name,"date");
						dateColumnSourceMask.put(name, sourceMask);
					}else if("number".equalsIgnoreCase(type)){
						columnType.put(name,"number");
					}else{
						throw new JspException("Grid【" + this.name + "】中定义的列【" 
								+ name + "】数据类型为【" + type + "】，不是【date、string、number】中的一种，请检查!");
					}
				}else if(gridColumn instanceof GridMultiEditTypeTagImpl){
					columnType.put(name,"string");
				}else if(gridColumn instanceof GridHyperlinkTagImpl){
					columnType.put(name,"string");
				}else if(gridColumn instanceof GridDropdownGridTagImpl){
					columnType.put(name,"string");
				}
			}
			
			// The nine collections are passed in this positional order, so the argument order must
			// match the constructor.
			GridDataSource gridSource = new GridDataSource(columConfig,columNames,requriedColumn,sumColumn,maxColumn,minColumn,averageColumn,columnType,dateColumnSourceMask);
			
			// The title is copied only when it exists and is not empty.
			if(impl.getTitle() != null && impl.getTitle().getValue() != null && ! "".equals(impl.getTitle().getValue()))
				gridSource.setTitle(impl.getTitle().getValue());
			
			//设置grid的名字
			gridSource.setName(this.name);
			// Filled with the DataStore built at the start, after which the four aggregate
			// initializers read the filled source.
			gridSource.fillData(orignDS);
			
			impl.initSum(gridSource);
			impl.initAverage(gridSource);
			impl.initMax(gridSource);
			impl.initMin(gridSource);
			impl.setGds(gridSource);
			// Stored under gridSessionID, the same key already handed to impl.
			SessionUtil.putObjectAlone((HttpServletRequest)pageContext.getRequest(), gridSessionID, gridSource);

			// Attaching must come before release, because release nulls impl.
			impl.attachBizSceneTagInfo(this);
			release();
			return super.doEndTag();
		} catch (AppException ex)
		{
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * A blank dataSource, or a name that findAttribute resolves to nothing or to something other
	 * than a DataStore, yields an empty store. A store without a type list gets one with every
	 * column typed "s", for example "a:s,b:s". Each row then receives a null value for every
	 * missing column of the listed kinds, so a row {a:1} with text columns a and b becomes {a:1,
	 * b:null}.
	 */
	protected DataStore genDataSource() throws AppException
	{
		try
		{
			DataStore ds;
			if (dataSource == null || "".equals(dataSource))
			{
				ds = genEmptyDS();
			}
			else
			{

				Object o = pageContext.findAttribute(dataSource);
				if (o instanceof DataStore)
				{
					ds = (DataStore) o;
				} else
				{
					ds = genEmptyDS();
				}
			}
			if(ds.getTypeList() == null||"".equals(ds.getTypeList())){
				String typelist = "";
				String colType = "s";
				// Every column kind is included here, unlike in genEmptyDS, which skips kinds
				// outside its list.
				for(int i=0;i<impl.getColumns().getGridColumnArr().size();i++){
					String colName = impl.getColumns().getGridColumnArr().get(i).getName();
					typelist += colName + ":" + colType;
					if(i<impl.getColumns().getGridColumnArr().size()-1)
						typelist += ",";
				}
				if(typelist != null && ! "".equals(typelist)){
					ds.setTypeList(typelist);
				}
			}
			// Rows only gain keys; existing values are never overwritten.
			for(int i=0;i<ds.rowCount();i++){
				for(int j =0;j<impl.getColumns().getGridColumnArr().size();j++){
					GridColumnI curCol =  impl.getColumns().getGridColumnArr().get(j);
					if(curCol instanceof GridCheckboxTagImpl || curCol instanceof GridDropdownTagImpl 
							||  curCol instanceof GridMultiSelectTagImpl || curCol instanceof GridLovInputTagImpl
							|| curCol instanceof GridTextInputTagImpl || curCol instanceof GridMultiEditTypeTagImpl || curCol instanceof GridHyperlinkTagImpl){
						String colName = curCol.getName();
						if(!ds.getRow(i).containsKey(colName)){
							ds.put(i, colName, null);
						}
						
					}
				}
			}
			return ds;
		} catch (JspException ex)
		{
			throw new AppException(ex);
		}
		
		
	}

	/**
	 * Builds a rowless store whose type list names only the listed column kinds, each typed "s";
	 * the comma after an entry is placed by that column's position in the full column list. No
	 * type list is set when no column qualifies.
	 */
	private DataStore genEmptyDS() throws JspException, AppException{
		DataStore ds = new DataStore();
		String typelist = "";
		String colType = "s";
		for(int i=0;i<impl.getColumns().getGridColumnArr().size();i++){
			GridColumnI curCol =  impl.getColumns().getGridColumnArr().get(i);
			if(curCol instanceof GridCheckboxTagImpl || curCol instanceof GridDropdownTagImpl 
					|| curCol instanceof GridMultiSelectTagImpl || curCol instanceof GridLovInputTagImpl
					|| curCol instanceof GridTextInputTagImpl || curCol instanceof GridMultiEditTypeTagImpl || curCol instanceof GridHyperlinkTagImpl){
				String colName = curCol.getName();
				typelist += colName + ":" + colType;
				if(i<impl.getColumns().getGridColumnArr().size()-1)
					typelist += ",";
			}
		}
		if(typelist != null && ! "".equals(typelist)){
			ds.setTypeList(typelist);
		}
		return ds;
	}
	/**
	 * Release all allocated resources.
	 */
	@Override
	public void release()
	{
		super.release();
		domID = null;

		gridSessionID = null;

		impl = null;

		name = null;

		dataSource = null;

		height = "fit";

		minHeight = 150;

		minWidth = 150;

		readonly = true;

		selectionMode = "single";

		showLineNumbers = true;
		
		adjustColumnOrderMenu = false; // 调整列顺序

		appendRowMenu = false;

		deleteRowMenu = false;

		insertRowMenu = false;

		exportMenu = true;

		sortMenu = true;

		printMenu =false;

		rowMoveMenu		= false;

		dataFilterMenu	= false;
		
		onClickRow = null;

		onDblClickRow = null;

		onCheck = null;

		onCheckAll = null;

		onUncheckAll = null;

		onUncheck = null;

		onCurrentRowChanged = null; 
		
		actionAfterMultiBatchSet	= null;

		onInsertRow = null;

		onAppendRow = null;

		onDeleteRow = null;

		onRowMove = null;
		
		autoAppendBlank = false; // 填写最后一行是否自动添加一空行

		margin = 10;

		marginTop = STagConstants.NOT_SETTED;

		marginRight = STagConstants.NOT_SETTED;

		marginBottom = STagConstants.NOT_SETTED;

		marginLeft = STagConstants.NOT_SETTED;

		isHalfWake = false;

		hidden = false;

		allRowsUrl=null;

		pageMode=false;

		rowCountUrl=null;

		pageRowsUrl=null;

		pageModeSortableColumn=null;

		summaryDescription=null;
		expandable = true;
		
		showExportMenuInBottom = false;
	}

	/**
	 * @param minWidth
	 *            the minWidth to set
	 */
	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}

	/**
	 * @param minHeight the minHeight to set
	 */
	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}

	/**
	 * Valid only while impl exists, which is from doStartTag until release; the delegating methods
	 * below share this rule.
	 */
	public void addGridColumns(GridColumnsTagImpl columns)
	{
		impl.addGridColumns(columns);
	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}

	/**
	 * A title set here makes doEndTag compute the parent level and, under the ext theme, wrap the
	 * grid in a field set.
	 */
	public void setTitle(GridTitleTagImpl titleTag)
	{
		impl.setTitle(titleTag);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setSelectionMode(String selectionMode)
	{
		this.selectionMode = selectionMode;
	}

	public void setShowLineNumbers(boolean showLineNumbers)
	{
		this.showLineNumbers = showLineNumbers;
	}

	public void setAppendRowMenu(boolean appendRowMenu)
	{
		this.appendRowMenu = appendRowMenu;
	}

	public void setDeleteRowMenu(boolean deleteRowMenu)
	{
		this.deleteRowMenu = deleteRowMenu;
	}

	public void setInsertRowMenu(boolean insertRowMenu)
	{
		this.insertRowMenu = insertRowMenu;
	}

	public void setExportMenu(boolean exportMenu)
	{
		this.exportMenu = exportMenu;
	}

	public void setOnClickRow(String onClickRow)
	{
		this.onClickRow = onClickRow;
	}

	public void setOnDblClickRow(String onDblClickRow)
	{
		this.onDblClickRow = onDblClickRow;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	/**
	 * doStartTag always replaces impl with a new instance, so a value set before the start tag
	 * does not survive.
	 */
	public void setImpl(GridTagImpl impl)
	{
		this.impl = impl;
	}

	public void setSortMenu(boolean sortMenu)
	{
		this.sortMenu = sortMenu;
	}

	public void setPrintMenu(boolean printMenu)
	{
		this.printMenu = printMenu;
	}

	public void setRowMoveMenu(boolean rowMoveMenu)
	{
		this.rowMoveMenu = rowMoveMenu;
	}

	public void setDataFilterMenu(boolean dataFilterMenu)
	{
		this.dataFilterMenu = dataFilterMenu;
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

	/**
	 * Delegates to impl, so children attach to the grid implementation rather than to this
	 * handler.
	 */
	@Override
	public void addChild(SImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden)
	{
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

	
	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	
	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}
	/**
	 * Grid当前行改变事件
	 * @param onCurrentRowChanged
	 */
	public void setOnCurrentRowChanged(String onCurrentRowChanged) 
	{
		this.onCurrentRowChanged = onCurrentRowChanged;
	}

	/**
	 * grid标签actionAfterMultiBatchSet事件的定义
	 * @param actionAfterMultiBatchSet
	 */
	public void setActionAfterMultiBatchSet(String actionAfterMultiBatchSet) {
		this.actionAfterMultiBatchSet = actionAfterMultiBatchSet;
	}
	/**
	 * Returns null before doStartTag and after release.
	 */
	public GridTagImpl getImpl() {
		return impl;
	}
	//调整列顺序
	public void setAdjustColumnOrderMenu(boolean adjustColumnOrderMenu) {
		this.adjustColumnOrderMenu = adjustColumnOrderMenu;
	}

	//填写最后一行是否自动添加一空行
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
	 * Read only as a handler property; doEndTag passes the field directly to the generated field
	 * set.
	 */
	public boolean isExpandable() {
		return expandable;
	}


	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}


	public void setShowExportMenuInBottom(boolean showExportMenuInBottom) {
		this.showExportMenuInBottom = showExportMenuInBottom;
	}

}
