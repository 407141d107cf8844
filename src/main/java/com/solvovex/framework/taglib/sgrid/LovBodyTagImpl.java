/*
 * Renders the body of a list-of-values popup and chooses between two outcomes. When the data store
 * holds exactly one row that matches the query parameters under the fill-back mapping, genHTML
 * returns an empty string. In that case genJS queues a script that closes the popup with that row
 * as a map, and genAfterInitJS later emits the queued scripts. Otherwise genHTML emits a container
 * div with hidden JSP-path and call-stack info plus the children's HTML. genJS then defines the
 * window-level return action and builds a LayoutPanel from this tag's JSON and the children's
 * scripts. Both render methods call isSingleBack, so the fields it reads must be set before either
 * runs.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LovBodyTagImpl extends SImpl {
	
	public LovBodyTagImpl() {		
	}
	
	/**
	 * 执行afterInitJS的数组对象
	 */
	private ArrayList<String> afterInitFun = new ArrayList<String>();	
	
	/**
	 * lov子表的domID
	 */
	private String domID;

	/**
	 * lov子表的名字
	 */
	private String dataWindowName;

	/**
	 * returnAction
	 */
	private String returnAction;
	
	/** lov子表中是否有按钮 */
	private boolean haveLovButtons;
	
	/** 触发lov的组件的执行栈 */
	private String callStackJson;
	
	/** 触发lov的jsp路径 */
	private String jspPath;
	
	/**
	 * 查询参数
	 */
	private DataObject queryParamsDO;

	/**
	 * 展示 数据源
	 */
	private DataStore lovDS;
	
	/**
	 * lov配置文件中，存储单行回填映射关系的字符串 形如：key1:col1,key2:col2,key3:col3..
	 * 注意:每一组关系之间以逗号分割，组内以冒号分割
	 */
	private String autoFillCondition;
	
	/**
	 * lov 表格标签的java实现 
	 */
	private GridTagImpl lovImpl;

	/**
	 * @throws JspException
	 */
	@Override
	public void init() throws JspException {		
	}

	/**
	 * 判断是否弹出Lov页面（单行回填的）
	 * @throws AppException
	 */
	private boolean isSingleBack() throws AppException{
		// Returns true as soon as any one mapping pair matches, not only when all of them do.
		// Example: with autoFillCondition "code:CODE,name:NAME", a query parameter code of "A01"
		// and row 0 holding CODE "A01", the first pair matches, the loop breaks and the result is
		// true; if no pair matches, the last comparison (false) is returned.
		boolean isBackToParent = false;		
		if(lovDS != null && lovDS.rowCount()==1 && queryParamsDO != null && 
				autoFillCondition != null && !"".equals(autoFillCondition)){//仅有一行数据可以回填，并且存在回填条件
			
			// Each comma-separated pair is split on the colon: the left part names a query
			// parameter, the right part a column of row 0.
			String [] cdnPairs = autoFillCondition.split(",");
			for (int i=0; i<cdnPairs.length; i++) {
				String cdnKey = cdnPairs[i].split(":")[0];  
				String cdnValue = cdnPairs[i].split(":")[1];  
				
				// A key missing from the query parameters is reported as a configuration error
				// rather than counted as a non-match.
				if(!queryParamsDO.containsKey(cdnKey)){
					throw new AppException("单行回填出错：openLOV的请求中，不包含关键字为【"+cdnKey+"】的参数，请检查!");
				}
				try {
					// Compares as strings against row 0, which is the only row given the
					// rowCount()==1 check above.
					isBackToParent = queryParamsDO.getString(cdnKey).equals(lovDS.getString(0, cdnValue));
				} catch (AppException e) {
					throw new AppException("单行回填解析出错", e);
				}
				if(isBackToParent){
					break;
				}
			}
		}else{
			isBackToParent = false;
		}	
		return isBackToParent;
	}
	
	/**
	 *  @see com.solvovex.framework.taglib.SImpl#genHTML()
	 * 
	 *  1.如果允许lov框，则在<body>里生成DIV，将dataWindow生成器生成的内容加入进来
	 */
	@Override
	public String genHTML() throws JspException {
		// Errors from the single-row check surface as a JspException.
		try {
			//如果弹出Lov页面（单行回填的），则后面不做HTML生成
			if(isSingleBack()){
				// Nothing is rendered in the single-row case; genJS queues the script that returns
				// the row instead.
				return "";
			}
		} catch (AppException e) {
			throw new JspException(e);
		}
		StringBuffer sb = new StringBuffer();
		// The outer div is sized from the content width and height computed by the base class;
		// _frame_refreshable is written as a bare attribute.
		sb.append("<div id=\""+domID+"\" class=\"dw-body\" style=\"width:" + getContentWidth()+"px; height:"+ getContentHeight() +"px;\"_frame_refreshable>");
		//记录jsp路径和组建栈信息
		sb.append("<div id=\"callStackTraceInfo_"+domID+"\" style=\"display:none;\">");
		sb.append("<div id=\"jspPath\">"+getJspPath()+"</div>");
		sb.append("<div id=\"callStack\">"+getCallStackJson()+"</div>");
		sb.append("</div>");
		
		
		for(int i = 0; i < getChildren().size(); i++){
			String html = getChildren().get(i).genHTML();
			// Children that render null or an empty string are skipped.
			if(html != null && !"".equals(html)){
				sb.append(html);
			}
		}
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * 生成 关于该页面的JS 代码,
	 * 单行回填时将回填代码加入初始化后JS代码并返回空串
	 * 
	 * @return JS
	 */
	@Override
	public String genJS() throws JspException {
		try{
			String result;
			// Same decision as genHTML, so both methods must see the same lovDS, query parameters
			// and condition.
			if(isSingleBack()){/*不弹出Lov页面，datastore仅有一行则直接返回结果*/
				// The whole store is serialized, but the generated script reads only element 0,
				// the single row.
				String vdoString = lovDS.toJSON();
				
				StringBuffer sbai = new StringBuffer();
				sbai.append("(function(){\t\t");	
				sbai.append("\t\tvar rawObj = "+vdoString+";\t\t\t ");
				sbai.append("\t\tvar map = new HashMap();\t\t\t");
				sbai.append("\t\tfor(var key in rawObj[0]){\t\t\t");
				sbai.append("\t\t\tmap.put(key, rawObj[0][key]);\t");
				sbai.append("\t\t}\t\t\t\t\t\t\t\t\t");
				sbai.append("\t\tgetRES().closeRES(map);\t\t\t\t");
				sbai.append("}());");
				
				// Queued rather than returned, so it runs only when the output of genAfterInitJS
				// is executed.
				addAfterInitJS(sbai.toString());
				result = "";
			}else{/*弹出LOV页面，多行时*/				
				StringBuffer sb = new StringBuffer();
				sb.append("(function(){");
				sb.append("\t\t;(function(){");
				// Defines a global function named by returnAction; LovTableTag wires the grid's
				// row double-click to this name. With no selected row it closes the popup without
				// a value; if the grid object is not found it returns null.
				sb.append("\t\t\twindow." + returnAction + " = function(){");
				sb.append("\t\t\t\ttry{");
				sb.append("\t\t\t\t\tvar lovTableObj = getObject('" + dataWindowName + "');");	
				sb.append("\t\t\t\t\tif(!lovTableObj){");//===没有找到对应的lov子表的处理======
				sb.append("\t\t\t\t\t\treturn null;");
				sb.append("\t\t\t\t\t}");//===没有找到对应的lov子表的处理======
				sb.append("\t\t\t\t\tvar curRowNum = lovTableObj.getCurrentRow();");
				sb.append("\t\t\t\t\tif(!curRowNum){");//===没有选定行	处理======
				sb.append("\t\t\t\t\t\tgetRES().closeRES();");
				sb.append("\t\t\t\t\t\treturn;");
				sb.append("\t\t\t\t\t}");//===没有选定行的处理======
				sb.append("\t\t\t\t\tvar curRowData = lovTableObj.getRowData(curRowNum);");
				sb.append("\t\t\t\t\tvar key = null;");
				sb.append("\t\t\t\t\tvar map = new HashMap();");
				sb.append("\t\t\t\t\tfor(key in curRowData){");
				sb.append("\t\t\t\t\t\tmap.put(key, curRowData[key]);");
				sb.append("\t\t\t\t\t}");
				sb.append("\t\t\t\t\tgetRES().closeRES(map);");
				sb.append("\t\t\t\t}catch(oE){");
				sb.append("\t\t\t\t\tException.handler('LovBody处理回填时出错', oE);");
				sb.append("\t\t\t\t}");
				sb.append("\t\t\t} ");
				sb.append("\t\t}());");
				
				//从this.children去获取子标签的javascript对象代码
				sb.append("\t\treturn new LayoutPanel(");
				sb.append(toJSON());
				
				for(int i = 0; i < getChildren().size(); i++){
					String tagJS = getChildren().get(i).genJS();
					if(tagJS != null && !"".equals(tagJS)){
						sb.append(","+tagJS);
					}
				}
				sb.append("\t\t);");
				sb.append("}())");
				
				result = sb.toString();
			}
			//返回待查询LOV
			return result;
		}catch(Exception ex){
			// Any failure, including the AppException raised by isSingleBack, is wrapped in a
			// JspException.
			throw new JspException(ex);
		}
	}
	
	/**
	 * 封装为 JSON
	 * 生成本页面JS代码的核心方法 
	 * @return
	 */
	@Override
	public String toJSON() throws JspException{
		try {
			String jsonStr = super.toJSON();
			// Re-parses the base class's JSON text and adds domID, so the base output must be a
			// JSON object.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 高度返回 0
	 */
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	/**
	 * 宽度定为10
	 */
	@Override
	public int calculateWidth() throws JspException {
		return 10;
	}
	
	/**
	 * 生成该标签的初始化后JS代码
	 * 依次拼接afterInitFun中登记的代码
	 */
	public String genAfterInitJS() throws JspException{
		// An empty queue still yields a valid no-op wrapper; each snippet is preceded by a
		// semicolon so one lacking a trailing semicolon cannot merge with the next.
		StringBuffer sb = new StringBuffer();

		sb.append(";(function(){");
		for(int i=0; i<afterInitFun.size();i++){
			sb.append(";"+afterInitFun.get(i));
		}
		sb.append("}());");
		return sb.toString();
	}

	/**
	 * lov子表标签中是否有按钮标签
	 * @return
	 */
	public boolean isHaveLovButtons() {
		return haveLovButtons;
	}

	/**
	 * 设置是否有按钮
	 * @param haveLovButtons
	 */
	public void setHaveLovButtons(boolean haveLovButtons) {
		this.haveLovButtons = haveLovButtons;
	}

	/**
	 * 获取LovBody标签的returnAction
	 * @return
	 */
	public String getReturnAction() {
		return returnAction;
	}

	/**
	 * 设置LovBody标签的returnAction
	 * @param returnAction
	 */
	public void setReturnAction(String returnAction) {
		this.returnAction = returnAction;
	}

	/**
	 * 获取LovBody标签的dataWindowName
	 * @return
	 */
	public String getDataWindowName() {
		return dataWindowName;
	}

	/**
	 * 设置LovBody标签的dataWindowName
	 * @param dataWindowName
	 */
	
	public void setDataWindowName(String dataWindowName) {
		this.dataWindowName = dataWindowName;
	}

	/**
	 * 设置或者获取LovBody标签的domID
	 * @return
	 */
	public String getDomID() {
		return domID;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	/**
	 * <p>添加 初始化后JS代码</p>
	 * @param afterInitJS
	 * @throws JspException
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Kept in this tag's own list instead of being forwarded to a parent, so genAfterInitJS
		// must be called on this instance for queued code to run.
		afterInitFun.add(afterInitJS);		
	}

	/**
	 * 获取存储lov联动条件的字符串 
	 * @return
	 */
	public String getAutoFillCondition() {
		return autoFillCondition;
	}
	
	/**
	 * 设置存储lov联动条件的字符串
	 * @param autoFillCondition
	 */
	public void setAutoFillCondition(String autoFillCondition) {
		this.autoFillCondition = autoFillCondition;
	}

	public void setQueryParamsDO(DataObject queryParamsDO) {
		this.queryParamsDO = queryParamsDO;
	}

	public void setLovDS(DataStore lovDS) {
		this.lovDS = lovDS;
	}

	public void setLovImpl(GridTagImpl lovImpl) {
		this.lovImpl = lovImpl;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setCallStackJson(String callStackJson) {
		this.callStackJson = callStackJson;
	}

	public String getCallStackJson() {
		return callStackJson;
	}
}
