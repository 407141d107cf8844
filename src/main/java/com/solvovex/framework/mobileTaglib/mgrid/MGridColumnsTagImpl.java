/*
 * Holds a grid's column settings and its ordered column models, and renders them as one
 * MGridColumns constructor call for the client grid.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MGridColumnsTagImpl {
	private String frozenToColumn;
	private String widthConfig;
	/**
	 * Columns are kept in the order the nested tags added them, which is their order in the page.
	 */
	private ArrayList<MGridColumnI> gridColumnArr = new ArrayList<MGridColumnI>();

	public MGridColumnsTagImpl() {
		super();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Output is two tabs followed by new MGridColumns({settings},col1,col2), with each
			// column's genJS fragment following the settings JSON.
			sb.append("\t\tnew MGridColumns(");
			sb.append(toJSON());

			if (gridColumnArr != null) {
				for (int i = 0; i < gridColumnArr.size(); i++) {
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
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("frozenToColumn", frozenToColumn);
		jsonObject.put("widthConfig", widthConfig);
		return jsonObject.toString();
	}
	
	/**
	 * Returns the live list, so changes made by a caller affect later genJS output.
	 */
	public ArrayList<MGridColumnI> getGridColumnArr() {
		return gridColumnArr;
	}

	public void addColumn(MGridColumnI tag) {
		gridColumnArr.add(tag);
	}

	public void setFrozenToColumn(String frozenToColumn) {
		this.frozenToColumn = frozenToColumn;
	}

	public void setWidthConfig(String widthConfig) {
		this.widthConfig = widthConfig;
	}

}
