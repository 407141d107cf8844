/*
 * Holds one grid's column settings and its ordered list of column objects, and renders them as a
 * JavaScript constructor call. GridColumnsTag fills it through the setters and addColumn, then
 * calls attachBizSceneTagInfo. genJS later serialises the settings via toJSON and appends each
 * column's own genJS output.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class GridColumnsTagImpl {

	private String frozenToColumn; //冻结列名称
	private String widthConfig;
	/**
	 * Column objects in the order their tags closed; genJS emits them as constructor arguments in
	 * this same order.
	 */
	private ArrayList<GridColumnI> gridColumnArr=new ArrayList<GridColumnI>();
	
	private String bizSceneTagName;//标签类名称
	private JSONObject bizSceneTagAttrs;//被标签类注解标注为业务场景相关的属性集合
	private String bizSceneDataRefreshType;//标签的业务场景数据刷新方式

	public GridColumnsTagImpl() {
		bizSceneTagAttrs=new JSONObject();
	}
	
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("\t\tnew GridColumns(");
			sb.append(toJSON());
			if (gridColumnArr != null) {
				for (int i = 0; i < gridColumnArr.size(); i++) {
					// For two columns the result is \t\tnew GridColumns({...},colA,colB): the
					// settings JSON comes first, and each column's script follows after a comma.
					sb.append("," + gridColumnArr.get(i).genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public String toJSON() throws JSONException {
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("frozenToColumn", this.frozenToColumn);
		jsonObject.put("widthConfig", this.widthConfig);
		
		// The three biz-scene entries are written only when biz-scene logging is enabled;
		// otherwise they never reach the client.
		if(BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE){
			//二次开发相关参数
			jsonObject.put("bizSceneTagName", this.bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs", this.bizSceneTagAttrs);
			jsonObject.put("bizSceneDataRefreshType", this.bizSceneDataRefreshType);
		}
		
		return jsonObject.toString();
	}
	
	public ArrayList<GridColumnI> getGridColumnArr() {
		return gridColumnArr;
	}

	public void addColumn(GridColumnI tag) {
		gridColumnArr.add(tag);
	}
	
	public void setFrozenToColumn(String frozenToColumn) {
		this.frozenToColumn=frozenToColumn;
	}
	
	public void setWidthConfig(String widthConfig) {
		this.widthConfig=widthConfig;
	}
	
	public void attachBizSceneTagInfo(TagSupport tag){
		try {
			bizSceneTagAttrs = BizSceneUtil.genBizsceneTagAttrsByTagInstance(tag);
			bizSceneTagName = BizSceneUtil.genBizSceneTagNameByTagInstance(tag);
			bizSceneDataRefreshType = BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		} catch (AppException e) {
			// Failures are printed and swallowed. Fields assigned before the failing call keep
			// their new values, and the rest stay as they were, starting from an empty JSONObject
			// and null strings.
			e.printStackTrace();
		}
	}
}
