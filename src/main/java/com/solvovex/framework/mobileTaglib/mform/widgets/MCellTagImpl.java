/*
 * Renders a cell row. genHTML first copies values from the single row of its DataStore into the
 * named child elements, then wraps each child's HTML in its own table cell. genJS emits a
 * constructor call with this cell's JSON followed by each non-empty child script as further
 * arguments. The data step runs before any child's genHTML, so children are rendered after their
 * values are set.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

/**
 *MCell标签，MCell标签主要用于多个元素放到同一行中显示。   在一行中排列标签个数有mformTag标签的columnCount控制
 */
public class MCellTagImpl extends MAdjustableColspanContainerElement implements MFormElementImplI{

	//用于初始化表单元素,包算表单元素赋值
	private DataStore data=new DataStore();
	
	public void init() throws JspException {}

	public String genHTML() throws JspException {
		ArrayList<MImpl> childTagList=(ArrayList<MImpl>)this.getChildren();
		//表单元素取值处理
		if(data!=null){
			try {
				//数据源最多只允许一行
				if(data.rowCount()>1){
					throw new JspException("Cell标签【"+this.name+"】的数据源格式错误！");
				}else if(data.rowCount()>0){
					DataObject dataObj=data.getRow(0);
					for(int i=0;i<childTagList.size();i++){
						// Each child is cast to MFormElementImplI. A child of another type makes
						// the cast fail, and that failure surfaces as the parse error below.
						MFormElementImplI tag = (MFormElementImplI)childTagList.get(i);
						String tagName=tag.getName();
						if(tagName!=null&&!"".equals(tagName)){
							
							// Only names present in the row are set. A name whose value is null or
							// empty sets the child's value to null.
							if (dataObj.containsKey(tag.getName())) {
								Object valueObj = dataObj.getObject(tag.getName());
								String value = null;
								if (valueObj != null && !"".equals(valueObj)) {
									if (valueObj instanceof Date) {
										// Dates are formatted with the pattern yyyyMMddHHmmss, a
										// 14-character string running from year down to seconds.
										value = DataFormat.formatValue(valueObj, "yyyyMMddHHmmss");
									} else if (valueObj instanceof Integer) {
										value = "" + valueObj;
									} else {
										value = valueObj.toString();
									}
								}
								tag.setValue(value);
							} 							
						}
					}

				}
				
			} catch (Exception e) {
				
				throw new JspException("解析Cell标签【"+this.name+"】的数据源出错！",e);
			}
		}
		StringBuffer sb = new StringBuffer();
		
		sb.append("<table id=\"" + this.domID + "\" name=\"" + this.name + "\" class=\"dw-mform-cell\" >");

		
		for (int i = 0; i < childTagList.size(); i++) {
			MImpl o = childTagList.get(i);
			// Hidden children are still rendered, inside a cell styled display:none, so their
			// markup stays in the page.
			if (o.isHidden()) {
				sb.append("<td class=\"dw-mform-cell-item\" style=\"vertical-align:middle;display:none;\">");
				String html = o.genHTML();
				if (html != null && !"".equals(html)) {
					sb.append(html);
				}
				sb.append("</td>");
			} else {
				sb.append("<td class=\"dw-mform-cell-item\" style=\"vertical-align:middle;\">");
				String html = o.genHTML();
				if (html != null && !"".equals(html)) {
					sb.append(html);
				}
				sb.append("</td>");
			}
		}
		sb.append("</table>");
		
		return sb.toString();
	}

	/**
	 * 生成Cell标签的js代码，JS代码的结构如下：new MCell(jsonObj,[])<br>
	 * 其中，[]的值是表单元素的JS
	 */
	public String genJS() throws JspException {
		try {
			
			ArrayList<MImpl> childTagList = (ArrayList<MImpl>) this.getChildren();
			StringBuffer sb = new StringBuffer();
			sb.append("new MCell(");
			sb.append(toJSON());
			
			// Children whose script is null or empty are skipped, so no empty argument or stray
			// comma is added.
			for (int i = 0; i < childTagList.size(); i++) {
				MImpl tag = childTagList.get(i);
				String tagJS=tag.genJS();
				if (tagJS!=null&&!"".equals(tagJS)){
					sb.append("," + tag.genJS());
				}
				
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【"+"cell:"+this.name+"】属性JSON数据时出错！",e);
		}
	}

	public int getItemColspan() {
		return this.colspan;
	}

	public boolean getNextFollowed() {
		return this.nextTagFollowed;
	}

	public String getName() {
		return this.name;
	}

	public void setValue(String str) {
		
	}

	public void setItemColspan(int colspan) {
		this.colspan=colspan;
	}

	
	public void setData(DataStore data) {
		this.data = data;
	}

	@Override
	public int calculateElementHeight(int columnWidth) throws JspException {
		// Fixed height, whatever the column width or the children.
		return 42;
	}

}
