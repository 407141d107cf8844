/*
 * Holds the settings of a grid tag and turns them into page output: setters and the add methods
 * collect attribute values, a nested title, a nested columns object and pop-up menu items. genHTML
 * writes nested div containers sized from the content height. genJS emits a JavaScript expression
 * that builds a client Grid from toJSON's configuration plus the title, columns and menu scripts.
 * init marks the text, select and checkbox columns read-only for a read-only grid, and initSum,
 * initAverage, initMax and initMin compute aggregates for number columns from a GridDataSource.
 * Columns must be attached before init or any aggregate method runs, and setOrignDS must be called
 * before toJSON, which reads its row count.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SImpl, whose toJSON, margin, content-size, display-type, hidden and parent accessors
 * this class uses in its layout and script output.
 */
public class GridTagImpl extends SImpl
{
	/**
	 * Height in pixels reported by calculateHeight when the grid is visible and the height mode is
	 * not 0.
	 */
	private final int MIN_HEIGHT=100;	
	private String name;//Grid组件名称，唯一
	private String domID;//Grid组件HTML-ID，唯一
	private String dataSource;//标签属性，【必输】数据源变量
	private String height;//标签属性，【必输】Grid组件的高度，单位px
	private String selectionMode;//标签属性，【必输】Grid的行选择模式。可选值：""[如果不指定，系统默认为:"单选"],multi[多选],single[单选]
	private boolean readonly;//标签属性，【必输】组件是否只读，true只读，false不是只读。如果组件是只读的，则不显示弹出菜单。
	private boolean showLineNumbers;//标签属性，【必输】Grid组件是否显示行号,true显示，false不显示
	private boolean appendRowMenu;//标签属性，【必输】Grid弹出菜单中是否显示添加行操作项,true显示,false不显示
	private boolean deleteRowMenu;//标签属性，【必输】Grid弹出菜单中是否显示删除行操作项,true显示,false不显示
	private boolean insertRowMenu;//标签属性，【必输】Grid弹出菜单中是否显示插入行操作项,true显示,false不显示
	private boolean exportMenu;//标签属性，【必输】Grid弹出菜单中是否显示导出操作项,true显示,false不显示
	private boolean printMenu;//标签属性，打印菜单显示配置，true显示，false不显示
	private boolean sortMenu;//标签属性，【必输】Grid弹出菜单中是否显示行排序操作项,true显示,false不显示
	private boolean rowMoveMenu;//标签属性，【必输】Grid弹出菜单中是否显示行移动操作项,true显示,false不显示
	private boolean dataFilterMenu;//标签属性，显不显示比较筛选菜单项
	private boolean isHalfWake;//半唤醒
	private String onClickRow;//标签属性，单击行事件，响应行数据点击事件，格式如:["ACtion", name]
	private String onDblClickRow;//标签属性，双击行事件，响应行数据双击事件，格式如:["ACtion", name]
	
	private String onCheck;//标签属性，单个分工选中事件,格式如：["Action",name]
	private String onCheckAll;//标签属性，分工全选事件，格式如：["Action",name]
	
	private String onUncheckAll;//标签属性，分工全取消选择事件，格式如：["Action",name]
	private String onUncheck;//标签属性，单个分工取消选中事件，格式如：["Action",name]
	private String onCurrentRowChanged;//当前行变化事件，格式如:["ACtion", name]
	private String onInsertRow;//插入行事件
	private String onAppendRow;//添加行事件
	private String onDeleteRow;//删除行事件
	private String onRowMove;//移动行事件
	
	private String actionAfterMultiBatchSet;//批量设置以后事件
    private boolean autoAppendBlank;//是否自动添加空行
	/**
	 * Pop-up menu items in the order addPopMenu received them; genJS passes them to GridMenu in
	 * that order. The list is created here and only ever appended to, so genJS always emits a
	 * GridMenu, with no arguments when no item was added.
	 */
	private ArrayList<GridPopMenuI> gridPopMenu=new ArrayList<GridPopMenuI>();//前台弹出菜单集合
	private GridTitleTagImpl title;//标签体包括一个Title标签，作为读取Title属性
	private GridColumnsTagImpl columns;//标签体嵌套的Columns标签，作为读取Columns属性
	private String gridSessionID;
	/**
	 * Data store whose rowCount() toJSON writes as rowCount; toJSON dereferences it
	 * unconditionally, so it must be set through setOrignDS first.
	 */
	private DataStore orignDS;
	
	private String allRowsUrl;//标签属性，【非必输】获取所有数据Url
	private boolean pageMode;//标签属性，【必输】是否为分页模式（翻页），如果为true表示启用分页模式，否则采用通用模式
	private String rowCountUrl;//标签属性，【非必输】行数获取Url
	private String pageRowsUrl;//标签属性，【非必输】分页数据获取Url
	private String pageModeSortableColumn;//标签属性，【必输】分页模式下排好序的列
	private String exportFile;//标签属性，【必输】分页模式下导出的文件位置
	private String summaryDescription;//标签属性，【非必输】分页模式下左下角统计数据
	private boolean isLov;//标签属性，是否为Lov
	/**
	 * Grid data source kept only through getGds and setGds; the aggregate methods take their
	 * source as a parameter rather than reading this field.
	 */
	private GridDataSource gds;

    /**
     * Read only by the ext theme's non-paged layouts, where it takes 43px from the grid area for
     * the export button bar; toJSON also passes it to the client.
     */
    private boolean showExportMenuInBottom;//控制在grid的下面是否显示【导出全部】【导出选取】按钮
	
	public GridTagImpl()
	{
	}
	/*
	 * 解析标签属性：只读Grid下把所有列设为只读
     */
	public void init() throws JspException 
	{
		// The loop runs only for a read-only grid. Each column must be a GridColumnElement or the
		// cast fails, and only text, select and checkbox columns get the read-only flag; other
		// element kinds are left as they were.
		ArrayList<GridColumnI> gridColumnArr=columns.getGridColumnArr();		
		if(readonly==true)//【只读grid】
		{
			for(int i=0;i<gridColumnArr.size();i++)//把所有列都变成只读
			{
				GridColumnElement gridColumn=(GridColumnElement)gridColumnArr.get(i);
				if(gridColumn instanceof GridTextElement)
				{
					((GridTextElement)gridColumn).setReadonly(true); 
				}else if(gridColumn instanceof GridSelectElement)
				{
					((GridSelectElement)gridColumn).setReadonly(true); 
				}else if(gridColumn instanceof GridCheckboxTagImpl)
				{
					((GridCheckboxTagImpl)gridColumn).setReadonly(true); 
				}				
			}
		}		
	}
	//初始化计算列的合值
	public void initSum(GridDataSource gridSource) throws JspException, AppException
	{
		// Walks every column and totals only text-input columns whose tail and data type qualify.
		// The sum comes from the data source using the lowercased column name and is stored on the
		// column object with setSum.
		for(int i=0;i<columns.getGridColumnArr().size();i++)
		{
			if(columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl)
			{
				GridTextInputTagImpl column=(GridTextInputTagImpl)columns.getGridColumnArr().get(i);  
				String columnName=column.getName().toLowerCase();
				String tail=column.getTail();
				// The tail must contain "sum" at any position, including the start (",sum" and
				// "sum" both count). Any substring match counts, and only columns whose data type
				// is exactly "number" are totalled.
				if(tail==null||!(tail.indexOf("sum")>=0)||!("number".equals(column.getDataType()))){//只要执行某个函数，否则直接跳过
				continue;
			    }
				double sum = 0.0;
		
				// In multi selection mode only the selected rows are totalled: values 2, 3 and 5
				// with only the first two selected give 5.0 instead of 10.0. Any other mode,
				// including null, totals all rows.
				if("multi".equals(this.selectionMode))
					sum=gridSource.calculateSelectedSum(columnName);//只对选中的那些行计算和
				else
				sum=gridSource.calculateSum(columnName);
				
				column.setSum(sum);
			}
		}
	}
	//初始化计算列的平均数
	
	public void initAverage(GridDataSource gridSource) throws JspException, AppException
	{
		
		// Same flow as initSum, but calls the average calculations and stores the result with
		// setAverage.
		for(int i=0;i<columns.getGridColumnArr().size();i++)
		{
			if(columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl)
			{
				GridTextInputTagImpl column=(GridTextInputTagImpl)columns.getGridColumnArr().get(i);  
				String columnName=column.getName().toLowerCase();
				
				String tail=column.getTail();
				
				// Same rule as the sum: "average" must appear anywhere in the
				// tail, and the column type must be "number".
				if(tail==null||!(tail.indexOf("average")>=0)||!("number".equals(column.getDataType()))){//只要执行某个函数，否则直接跳过
					continue;
				    }
				double average = 0.0;
				// Multi selection mode averages only the selected rows: values 2, 4 and 9 with the
				// first two selected give 3.0, while other modes give 5.0 over all three.
				if("multi".equals(this.selectionMode))
					average=gridSource.calculateSelectedAverage(columnName);
				else
				average = gridSource.calculateAverage(columnName);
				column.setAverage(average);
			}
		}
	}
	//初始化计算列的max值
	
    public  void initMax(GridDataSource gridSource) throws JspException, AppException
   {
		
		// Same flow as initSum, storing the maximum with setMax; multi selection mode restricts it
		// to the selected rows.
		for(int i=0;i<columns.getGridColumnArr().size();i++)
		{
			if(columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl)
			{
				GridTextInputTagImpl column=(GridTextInputTagImpl)columns.getGridColumnArr().get(i);  
				String columnName=column.getName().toLowerCase();
				String tail=column.getTail();
				// Same rule as the sum: "max" must appear anywhere in the tail,
				// and the column type must be "number".
				if(tail==null||!(tail.indexOf("max")>=0)||!("number".equals(column.getDataType()))){//只要执行某个函数，否则直接跳过
					continue;
				    }
				double max = 0.0;
				if("multi".equals(this.selectionMode))
					max=gridSource.calculateSelectedMax(columnName);
				else
					 max = gridSource.calculateMax(columnName);
				column.setMax(max);
			}
		}
   }
	//初始化计算列的min的值
	public  void initMin(GridDataSource gridSource) throws JspException, AppException
	{
		
		// Same flow as initSum, storing the minimum with setMin. Multi selection mode restricts it
		// to the selected rows, so values 7, 2 and 5 with only 7 and 5 selected give 5.0 instead
		// of 2.0.
		for(int i=0;i<columns.getGridColumnArr().size();i++)
		{                                                                                  		
			if (columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl)
			{
				GridTextInputTagImpl column = (GridTextInputTagImpl) columns.getGridColumnArr().get(
						i);
				String columnName = column.getName().toLowerCase();
				String tail = column.getTail();
				// Same rule as the sum: "min" must appear anywhere in the tail,
				// and the column type must be "number".
				if (tail == null || !(tail.indexOf("min") >= 0) || !("number".equals(column.getDataType()))) {// 只要执行某个函数，否则直接跳过
					continue;
				}
				double min = 0.0;
				if ("multi".equals(this.selectionMode) ) {
					min = gridSource.calculateSelectedMin(columnName);
				} else
					min = gridSource.calculateMin(columnName);
				column.setMin(min);
			}
		}
	}	
	
	/*
	 * 生成HTML页面。在标签体的genHTML方法中，引入此方法，完成HTML标签生成
	 */
	public String genHTML() throws JspException
	{
		// The theme choice is global, read from ThemeNames.THEME_TYPE and matched ignoring case,
		// so "EXT" picks the ext layout. Any value other than default or ext stops rendering with
		// a JspException.
		String html;
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			html=genHTMLWithDefaultTheme();
		}
		else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			html=genHTMLWithExtTheme();
		}
		else
		{
			throw new JspException("系统风格【ThemeNames.THEME_TYPE】变量配置错误！请检查！可选值为【default】或【ext】");
		}
		return html;
	}
	
	public String genHTMLWithDefaultTheme() throws JspException
	{
		StringBuffer sb=new StringBuffer();
		if(pageMode)
		{
			// The outer container takes the content size and margins. Display type 0 adds
			// inline-block styling with extra declarations for older browser engines, and a hidden
			// grid gets display:none. All element ids derive from domID, so domID must be unique
			// on the page.
			sb.append("<div style=\"position:relative;height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;margin-top:"+getMarginTop()+"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+"px;"+(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+(isHidden()?"display:none;":"")+"\" id=\""+domID+"_container1\">");
			// The paged layout reserves 80px below the grid for the page bar: a content height of
			// 400 gives a grid area of 320, and the same number goes into the _height attribute so
			// the two agree.
			sb.append("		<div style=\""+"width:"+getContentWidth()+"px;height:"+(getContentHeight()-80)+"px;overflow:hidden;\" id=\""+domID+"_container2\">");
			sb.append("			<div id=\""+domID+"\" name=\""+name+"\" _height=\""+(getContentHeight()-80)+"\"></div>");
			sb.append("		</div>");
			sb.append("		<div class=\"dw-sgrid-pageBar\" style=\"width:"+getContentWidth()+"px;overflow:auto;\" id=\"pageBar_"+domID+"\">");
			sb.append("		</div>");
			sb.append("		<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_"+domID+"\"></div>");
			sb.append("</div>");
		}
		else
		{
			sb.append("<div style=\"position:relative;height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;margin-top:"+getMarginTop()+"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+"px;"+(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+(isHidden()?"display:none;":"")+"\"  id=\""+domID+"_container1\">");
			if("multi".equals(this.selectionMode))
			{
				// Multi selection reserves 33px for the footer div written after this container,
				// so 400 becomes 367.
				sb.append("		<div style=\""+"width:"+getContentWidth()+"px;height:"+(getContentHeight()-33)+"px;overflow:hidden;\" id=\""+domID+"_container2\">");
				sb.append("			<div id=\""+domID+"\" name=\""+name+"\"  _height=\""+(getContentHeight()-33)+"\"></div>");
				sb.append("		</div>");
				sb.append("<div class=\"dw-sgrid-multiModeFooter\" id=\""+this.domID+"_multiModeFooter\" name= \"multiModeFooter\">            这是多选模式下的grid底部组件</div>");
			}
			else
			{
				// Single selection gives the grid the whole content height with no footer.
				sb.append("		<div style=\""+"width:"+getContentWidth()+"px;height:"+getContentHeight()+"px;overflow:hidden;\" id=\""+domID+"_container2\">");
				sb.append("			<div id=\""+domID+"\" name=\""+name+"\"  _height=\""+getContentHeight()+"\"></div>");
				sb.append("		</div>");
			}
			sb.append("<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_"+domID+"\"></div>");
			sb.append("</div>");
		}			
		return sb.toString();
	}
	
	public String genHTMLWithExtTheme() throws JspException
	{
		StringBuffer sb=new StringBuffer();
		if(pageMode)
		{
			// Same outer container as the default theme. The ext paged layout adds a
			// description-info div after the page bar, while the grid area is still the content
			// height minus 80.
			sb.append("<div style=\"position:relative;height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;margin-top:"+getMarginTop()+"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+"px;"+(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+(isHidden()?"display:none;":"")+"\" id=\""+domID+"_container1\">");
			sb.append("		<div style=\""+"width:"+getContentWidth()+"px;height:"+(getContentHeight()-80)+"px;overflow:hidden;\" id=\""+domID+"_container2\">");
			sb.append("			<div id=\""+domID+"\" name=\""+name+"\" _height=\""+(getContentHeight()-80)+"\"></div>");
			sb.append("		</div>");
			sb.append("		<div class=\"dw-sgrid-ext-pageBar\" style=\"width:"+getContentWidth()+"px;overflow:auto;\" id=\"pageBar_"+domID+"\"></div>");
			sb.append("		<div class=\"dw-sgrid-ext-descriptionInfo\" style=\"width:"+getContentWidth()+"px;overflow:auto;\" id=\"descriptionInfo_"+domID+"\"></div>");
			sb.append("		<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_"+domID+"\"></div>");
			sb.append("</div>");
		}
		else
		{
			sb.append("<div style=\"position:relative;height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;margin-top:"+getMarginTop()+"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+"px;"+(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+(isHidden()?"display:none;":"")+"\"  id=\""+domID+"_container1\">");
			if("multi".equals(this.selectionMode))
			{
				// Grid area height for multi selection: 33px comes off for the footer and another
				// 43px when the export buttons are shown, so a content height of 400 gives 324
				// with the buttons and 367 without.
				int actualHeight;
				if (showExportMenuInBottom){
					actualHeight=getContentHeight()-33-43;
				} else {
					actualHeight=getContentHeight()-33;
				}
				sb.append("		<div style=\""+"width:"+getContentWidth()+"px;height:"+actualHeight+"px;overflow:hidden;\" id=\""+domID+"_container2\">");
				sb.append("			<div id=\""+domID+"\" name=\""+name+"\"  _height=\""+actualHeight+"\"></div>");
				sb.append("		</div>");
				//写出下边的 div（导出Excel菜单部分外观）
				if (showExportMenuInBottom){
					sb.append("<div class=\"dw-sgrid-exportBtns\" id=\""+this.domID+"_exportBtns\" name= \"exportBtns\">");
                    sb.append("<table>");
                    sb.append("<tr>");
                    sb.append("<td>");
                    
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-all\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出全部</span>");
                    sb.append("</div>");
                    
                    
                    sb.append("</td>");
                    sb.append("<td style=\"padding-left:20px;\">");
                    
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-selected\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出选取</span>");
                    sb.append("</div>");
                    
                    
                    sb.append("</td>");
                    sb.append("</tr>");
                    sb.append("</table>");
                    sb.append("</div>");
				}
				sb.append("<div class=\"dw-sgrid-multiModeFooter\" id=\""+this.domID+"_multiModeFooter\" name= \"multiModeFooter\">这是多选模式下的grid底部组件</div>");
			}
			else
			{
				// Without multi selection there is no footer, so only the export bar can shrink
				// the grid: 400 becomes 357 with the buttons and stays 400 without.
				int actualHeight;
				if (showExportMenuInBottom){
					actualHeight=getContentHeight()-43;
				} else {
					actualHeight=getContentHeight();
				}
				sb.append("		<div style=\""+"width:"+getContentWidth()+"px;height:"+actualHeight+"px;overflow:hidden;\" id=\""+domID+"_container2\">");
				sb.append("			<div id=\""+domID+"\" name=\""+name+"\"  _height=\""+actualHeight+"\"></div>");
				sb.append("		</div>");
				//写出下边的 div（导出Excel菜单部分外观）
				if (showExportMenuInBottom) {
					sb.append("<div class=\"dw-sgrid-exportBtns\" id=\""+this.domID+"_exportBtns\" name= \"exportBtns\">");
                    sb.append("<table>");
                    sb.append("<tr>");
                    sb.append("<td>");
                    
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-all\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出全部</span>");
                    sb.append("</div>");
                    
                    
                    sb.append("</td>");
                    sb.append("<td style=\"padding-left:20px;\">");
                    
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-selected\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出选取</span>");
                    sb.append("</div>");
                    
                    
                    sb.append("</td>");
                    sb.append("</tr>");
                    sb.append("</table>");
                    sb.append("</div>");
				}
			}
			// The loading mask is written last inside the outer container in both non-paged
			// layouts, as it is in the paged ones.
			sb.append("<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_"+domID+"\"></div>");
			sb.append("</div>");
		}			
		return sb.toString();
	}
	
	/*
	 * 生成JS代码。在标签体的genJS方法中，引入此方法，完成JS脚本段生成
	 */
	public String genJS() throws JspException
	{
		//向父组件中写入初始化脚本
		StringBuffer afterJS=new StringBuffer();
		// This after-init script is handed to the parent rather than returned. At run time it
		// checks that the name resolves to a Grid before calling doActionAfterInit, and alerts on
		// a name clash or on any thrown error.
		afterJS.append("(function(){");
		afterJS.append("	try{");
		afterJS.append("		var o = getObject(\""+name+"\");");
		afterJS.append("		if(!(o instanceof Grid)){");
		afterJS.append("			alert(\"初始化GRID标签【"+name+"】时，在JSP中发现一个与GRID同名的对象，请检查!\");");
		afterJS.append("			return;");
		afterJS.append("		}");
		afterJS.append("		o.doActionAfterInit();");
		afterJS.append("	}catch(oE){ ");
		afterJS.append("		alert(\"Grid【"+name+"】初始化失败!\"+oE.message);");
		afterJS.append("	}");
		afterJS.append("}());");
		// Registered before the constructor script is built; addAfterInitJS throws a JspException
		// when there is no parent, so a grid without a parent component fails here.
		addAfterInitJS(afterJS.toString());

		StringBuffer sb=new StringBuffer();
		sb.append("(function(){");
		// The returned text is an immediately invoked function expression, with no trailing
		// semicolon, that evaluates to the new Grid. Arguments are positional: the config JSON
		// first, then title and columns when set, then the menu.
		sb.append("	 return		new Grid("+toJSON());
		if(title!=null)
		{
			sb.append("		," +title.genJS());
		}
		if(columns!=null)
		{
			sb.append("		," +columns.genJS());
		}
		
		
		if(gridPopMenu != null){
			sb.append("		, new GridMenu( 	");
			// Menu scripts are comma-separated, with the comma written before every item except
			// the first.
			for(int i=0;i<gridPopMenu.size();i++)
			{
				if(i == 0){
					sb.append(gridPopMenu.get(i).genJS());
				} else{
					sb.append("		," + gridPopMenu.get(i).genJS());
				}
			}
			sb.append("		)		");
		}
		sb.append("		);");
		sb.append("}())");
		return sb.toString();
	}
	 /*
     * 解析标签属性到json格式，形成JS对象的入参，即完成标签属性解析
     */
    public String toJSON()throws JspException
	{	
		try
		{
			// Starts from the parent class's JSON so inherited settings are kept, then adds this
			// grid's attributes. With org.json, putting a null value removes the key, so unset
			// string attributes are absent from the result rather than null.
			JSONObject jsonObject=new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("gridSessionID", gridSessionID);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("height", height);
			jsonObject.put("readonly", readonly);
			jsonObject.put("selectionMode", selectionMode);
			jsonObject.put("showLineNumbers", showLineNumbers);
			jsonObject.put("appendRowMenu", appendRowMenu);
			jsonObject.put("deleteRowMenu", deleteRowMenu);
			jsonObject.put("insertRowMenu", insertRowMenu);
			jsonObject.put("exportMenu", exportMenu);
			jsonObject.put("printMenu", printMenu);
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
			
			//分页
			jsonObject.put("allRowsUrl",allRowsUrl);
			jsonObject.put("pageMode",pageMode);
			jsonObject.put("rowCountUrl",rowCountUrl);
			jsonObject.put("pageRowsUrl",pageRowsUrl);
			
			jsonObject.put("pageModeSortableColumn", this.pageModeSortableColumn);
			jsonObject.put("summaryDescription", this.summaryDescription);
			jsonObject.put("exportFile", this.exportFile);
			jsonObject.put("isLov", this.isLov);
			// Debug mode, page size and row count come from outside the tag attributes: a global
			// debug flag, the GridParas page size constant and the original data store's current
			// row count.
			jsonObject.put("debugMode",DebugModeConfig.getDebugMode());
			jsonObject.put("adjustColumnOrderMenu", adjustColumnOrderMenu);
			jsonObject.put("pageSize", GridParas.GRID_PAGE_SIZE);
			// rowCount() may throw AppException, which, like a JSON error, is rethrown as a
			// JspException naming the grid.
			jsonObject.put("rowCount", orignDS.rowCount());
			
			//是否显示导出全部和导出选取两个按钮
			jsonObject.put("showExportMenuInBottom", showExportMenuInBottom);

			return jsonObject.toString();
		}
		catch(JSONException e)
		{
			throw new JspException("解析Grid标签【"+name+"】的属性时出错，请检查！",e);
		} catch (AppException e) {
			throw new JspException("解析Grid标签【"+name+"】的属性时出错，请检查！",e);
		}
	}
    
    /**
     * Converts a data store into an array of row objects, one per row, each keyed by the
     * lowercased name of every column. A null or empty store yields an empty array, while a
     * non-empty store requires columns to be set.
     */
    private JSONArray genJSONData(DataStore data)throws JspException
    {
    	try
    	{
	    	ArrayList<GridColumnI> gridColumnArr=null;
	    	if(columns!=null)
			{
	    		gridColumnArr=columns.getGridColumnArr();
			}
	    	JSONArray jArrData=new JSONArray();
	    	if(data!=null&&data.size()>0)
	    	{
		    	for(int i=0;i<data.size();i++)
		    	{
		    		JSONObject jObj=new JSONObject();	
		    		for(int k=0;k<gridColumnArr.size();k++)
		    		{
		    			
		    			GridColumnI colI=gridColumnArr.get(k);
		    			String columnName=colI.getName();
		    			Object o="";
		    			// Cells the store does not contain, and null cells, become empty strings,
		    			// so every row object has a key for every column.
		    			if(data.containsItem(i, columnName))
		    			{
		    				o=data.getObject(i,columnName);
		    				if(o instanceof Double)
		    				{
		    					o=((Double)o).doubleValue();
		    				}
		    				else if(o instanceof Date)
		    				{
		    					// Dates are sent as digit strings in the yyyyMMddHHmmss pattern
		    					// rather than as objects.
		    					o=DateUtil.FormatDate((Date)o,"yyyyMMddHHmmss");
		    				}
		    				else if(o==null)
		    				{
		    					o="";
		    				}
		    			}
		    			
		    			jObj.put(columnName.toLowerCase(), o);
		    		}			    				
		    		jArrData.put(jObj);
		    	}
	    	}
	    	return jArrData;
    	}
    	catch(Exception e)
    	{
    		throw new JspException("解析Grid标签【"+name+"】时,生成JSON数据时出错!",e);
    	}
    }
    
	/**
	 * Attaches the columns object. It writes the same field as setColumns, so whichever runs last
	 * wins.
	 */
	public void addGridColumns(GridColumnsTagImpl columns)
	{
		this.columns=columns;
	}
	
	/**
	 * Appends one menu item; its position in the list is its position in the generated GridMenu
	 * call.
	 */
	public  void addPopMenu(GridPopMenuI columns)
	{
		this.gridPopMenu.add(columns);
	}
	public void setName(String name)
	{
		this.name=name;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource=dataSource;
	}
	
	public void setHeight(String height)
	{
		this.height=height;
	}
	
	public void setReadonly(boolean readonly)
	{
		this.readonly=readonly;
	}
	
	public void setSelectionMode(String selectionMode)
	{
		this.selectionMode=selectionMode;
	}
	
	public void setShowLineNumbers(boolean showLineNumbers)
	{
		this.showLineNumbers=showLineNumbers;
	}
	
	public void setAppendRowMenu(boolean appendRowMenu)
	{
		this.appendRowMenu=appendRowMenu;
	}
	
	public void setDeleteRowMenu(boolean deleteRowMenu)
	{
		this.deleteRowMenu=deleteRowMenu;
	}
	
	public void setInsertRowMenu(boolean insertRowMenu)
	{
		this.insertRowMenu=insertRowMenu;
	}
	
	public void setExportMenu(boolean exportMenu)
	{
		this.exportMenu=exportMenu;
	}
	
	public void setPrintMenu(boolean printMenu)
	{
		this.printMenu=printMenu;
	}
	
	public void setOnClickRow(String onClickRow)
	{
		this.onClickRow=onClickRow;
	}
	
	public void setOnDblClickRow(String onDblClickRow)
	{
		this.onDblClickRow=onDblClickRow;
	}
	
	public void setTitle(GridTitleTagImpl title)
	{
		this.title=title;
	}

	public void setColumns(GridColumnsTagImpl columns)
	{
		this.columns=columns;
	}
	
	public GridColumnsTagImpl getColumns()
	{
		return this.columns;
	}
	
	public void setDomID(String domID)
	{
		this.domID=domID;
	}
	
	public void setSortMenu(boolean sortMenu)
	{
		this.sortMenu=sortMenu;
	}
	
	public void setRowMoveMenu(boolean rowMoveMenu)
	{
		this.rowMoveMenu=rowMoveMenu;
	}
	
	public void setOnCheck(String onCheck)
	{
		this.onCheck=onCheck;
	}
	
	public void setOnCheckAll(String onCheckAll)
	{
		this.onCheckAll=onCheckAll;
	}
	
	public void setOnUncheckAll(String onUncheckAll)
	{
		this.onUncheckAll=onUncheckAll;
	}
	
	
	public void setOnUncheck(String onUncheck)
	{
		this.onUncheck=onUncheck;
	}
	
	
	
	public void setGridSessionID(String gridSessionID)
	{
		this.gridSessionID=gridSessionID;
	}
	
	public void setOrignDS(DataStore orignDS)
	{
		this.orignDS=orignDS;
	}
	
	public void setDataFilterMenu(boolean dataFilterMenu)
	{
		this.dataFilterMenu=dataFilterMenu;
	}
	
	public void setHalfWake(boolean isHalfWake)
	{
		this.isHalfWake=isHalfWake;
	}
    
	/**
	 * Hidden grids report 0. Height mode 0 parses the height attribute as a decimal integer, so
	 * "300" gives 300 and the attribute must then be set and numeric or parsing fails. Other modes
	 * report MIN_HEIGHT.
	 */
	@Override
	public int calculateHeight() throws JspException
	{
		int i;
		if(isHidden())
		{
			i=0;
		}
		else
		{
			int heightMode=getHeightMode();
			if(heightMode==0)
			{
				i= Integer.parseInt(this.height);
			}
			else
			{
				i=MIN_HEIGHT;//自动布局模式下最小高度定义为100px
			}
		}
		return i;
	}
	/**
	 * The reported width is a fixed 350 regardless of attributes.
	 */
	@Override
	public int calculateWidth() throws JspException
	{
		return 350;
	}
	public void setAllRowsUrl(String allRowsUrl)
	{
		this.allRowsUrl=allRowsUrl;
	}
	public void setPageMode(boolean pageMode)
	{
		this.pageMode=pageMode;
	}
	public void setRowCountUrl(String rowCountUrl)
	{
		this.rowCountUrl=rowCountUrl;
	}
	public void setPageRowsUrl(String pageRowsUrl)
	{
		this.pageRowsUrl=pageRowsUrl;
	}
		
	public void setPageModeSortableColumn(String pageModeSortableColumn)
	{
		this.pageModeSortableColumn=pageModeSortableColumn;
	}
	

	public String getSummaryDescription()
	{
		return summaryDescription;
	}
	public void setSummaryDescription(String summaryDescription)
	{
		this.summaryDescription=summaryDescription;
	}
	
	public void setExportFile(String exportFile)
	{
		this.exportFile=exportFile;
	}
	
	public void setLov(boolean isLov)
	{
		this.isLov=isLov;
	}
	
	/**
	 * Forwards after-init scripts to the parent, which collects them; with no parent it throws
	 * instead of dropping the script.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		SImpl parent=getParent();
		if(parent==null)
		{
			throw new JspException("解析【GridTagImpl】时，找不到父元素。");
		}
		else
		{
			parent.addAfterInitJS(afterInitJS);
		}
	}
	public GridTitleTagImpl getTitle()
	{
		return title;
	}
	public String getOnCurrentRowChanged()
	{
		return onCurrentRowChanged;
	}
	public void setOnCurrentRowChanged(String onCurrentRowChanged)
	{
		this.onCurrentRowChanged=onCurrentRowChanged;
	}
	public void setActionAfterMultiBatchSet(String actionAfterMultiBatchSet) {
		this.actionAfterMultiBatchSet = actionAfterMultiBatchSet;
	}
	public GridDataSource getGds()
	{
		return gds;
	}
	public void setGds(GridDataSource gds)
	{
		this.gds=gds;
	}
	
	
	/**
	 * Declared here rather than with the other fields; toJSON sends it as adjustColumnOrderMenu.
	 */
	private boolean adjustColumnOrderMenu;
	public boolean isAdjustColumnOrderMenu() {
		return adjustColumnOrderMenu;
	}
	public void setAdjustColumnOrderMenu(boolean adjustColumnOrderMenu) {
		this.adjustColumnOrderMenu = adjustColumnOrderMenu;
	}
	public String getOnInsertRow() {
		return onInsertRow;
	}
	public void setOnInsertRow(String onInsertRow) {
		this.onInsertRow = onInsertRow;
	}
	public String getOnAppendRow() {
		return onAppendRow;
	}
	public void setOnAppendRow(String onAppendRow) {
		this.onAppendRow = onAppendRow;
	}
	public String getOnDeleteRow() {
		return onDeleteRow;
	}
	public void setOnDeleteRow(String onDeleteRow) {
		this.onDeleteRow = onDeleteRow;
	}
	public String getOnRowMove() {
		return onRowMove;
	}
	public void setOnRowMove(String onRowMove) {
		this.onRowMove = onRowMove;
	}
	public boolean isAutoAppendBlank() {
		return autoAppendBlank;
	}
	public void setAutoAppendBlank(boolean autoAppendBlank) {
		this.autoAppendBlank = autoAppendBlank;
	}
	
	// 是否在grid下面显示导出全部和导出选取两个按钮
	public void setShowExportMenuInBottom(boolean showExportMenuInBottom) {
		this.showExportMenuInBottom = showExportMenuInBottom;
	}


}
