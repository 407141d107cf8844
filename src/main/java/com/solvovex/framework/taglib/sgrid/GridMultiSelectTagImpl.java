/*
 * Holds a multi-select column's settings and, through genJS, renders them as the JavaScript
 * constructor call that the grid script receives. The output adds the resolved option map as
 * codeArray, plus any pop-up menu items collected by addPopMenu.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridMultiSelectTagImpl extends GridSelectElement implements
		GridColumnI {

	private static final long serialVersionUID = 1L;
	private LinkedHashMap codeMap = null;
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	public LinkedHashMap getCodeMap() {
		return codeMap;
	}

	@Override
	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new GridMultiSelect(" + toJSON());

			// gridPopMenu is created with the field and is never null here, so a ColMenu argument
			// is always written, empty when no menus were added. Items are joined with tab-padded
			// commas.
			if (null != gridPopMenu) {
				sb.append("\t\t, new ColMenu( \t");
				for (int i = 0; i < gridPopMenu.size(); i++) {
					if (i == 0) {
						sb.append(gridPopMenu.get(i).genJS());
					} else {
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}

			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	@Override
	public String toJSON() throws Exception {
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray dpCodeArray = new JSONArray();
		// Each map entry becomes its own one-key object in LinkedHashMap order:
		// {"1"->"Yes","0"->"No"} gives [{"1":"Yes"},{"0":"No"}], and a null map gives []. Keys
		// must be Strings, or the iterator cast fails.
		if (codeMap != null) {
			Iterator<String> iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = codeMap.get(key);
				JSONObject jObj = new JSONObject();
				jObj.put(key, value);
				dpCodeArray.put(jObj);
			}

		}
		jsonObject.put("codeArray", dpCodeArray);
		return jsonObject.toString();
	}

	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		this.gridPopMenu.add(popMenu);
	}

	@Override
	public String getHead() throws JspException {
		return this.head;
	}

	@Override
	public String getName() throws JspException {
		return this.name;
	}

	@Override
	public int getWidth() throws JspException {
		// A null or non-numeric width throws NumberFormatException.
		return Integer.parseInt(this.width);
	}

	@Override
	public boolean getRequired() throws JspException {
		return this.required;
	}
}
