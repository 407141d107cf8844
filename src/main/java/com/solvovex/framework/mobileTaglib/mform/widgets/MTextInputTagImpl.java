/*
 * Model of one text input that renders itself as HTML markup and as a JavaScript constructor call.
 * Type-specific fields are declared here; the shared ones used in the markup (name, labelValue,
 * required, readonly, styling, domID, colspan) are inherited. MTextInputTag fills it through the
 * setters and passes it to a parent, which later calls genHTML and genJS. toJSON merges these
 * fields into the superclass JSON, and genJS wraps that object in "new MTextInput(...)".
 * calculateElementHeight estimates the pixel height of the row from the available width.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <strong> MTextInputTagImpl 标签实现类</strong>
 * </p>
 */
public class MTextInputTagImpl extends MTextElement implements MFormElementImplI{

	/**
	 * 数据类型
	 */
	private String dataType;
	
	/**
	 *	显示格式 (默认:date='yyyy-MM-dd'/'string=null'/number='###,###.00')
	 */
	private String mask;
	
	/**
	 * 	当数值为0时，该字段是否显示0，字段值为false时不显示，为true时显示
	 */
	private boolean zeroDisplayAs0;
	
	/**
	 *组件原始数据类型
	 */
	private String sourceType;
	
	/**
	 * 最大长度 
	 */
	private int maxLength;
	
	/**
	 *组件原始格式数据格式(当sourceType='string'且dataType='date'一般需要设置)
	 */
	private String sourceMask;
	
	/**
	 *  tab键执行函数。
	 */
	private String tabFn;
	
	/**
	 *  是否显示日期选择按钮（date类型有效）
	 */
	private boolean showDatePicBtn;
	
	/**
	 *  可选择的开始年份（date类型有效）
	 */
	private String beginYear;
	
	/**
	 *  可选择的结束年份（date类型有效）
	 */
	private String endYear;
	
	/**
	 * Nothing needs preparing; all state arrives through setters before rendering.
	 */
	@Override
	public void init() throws JspException {
		
	}

	/**
	 * Builds the label fragment and the content fragment separately, then places them in one of
	 * two table layouts depending on whether labelValue is null. The label fragment is built even
	 * when the unlabelled layout leaves it out.
	 */
	@Override
	public String genHTML() throws JspException {
		StringBuffer sbLabel=new StringBuffer();
		
		sbLabel.append("<div class=\"dw-mform-mtextinput-label\">");
		// The asterisk is always emitted and is hidden with an inline style when the field is not
		// required, so client code can toggle it without rebuilding markup.
		sbLabel.append("<span class=\"dw-mform-widget-required\" style=\""+(required?"":"display:none")+"\">*</span>");
		sbLabel.append("<span class=\"dw-mform-mtextinput-label-value\">"+labelValue+"</span>");
		sbLabel.append("</div>");
		
		StringBuffer sbContent=new StringBuffer();
		sbContent.append("<div style=\"position:relative; width:100%;\">    \t\t\t");
		// This second asterisk sits inside the content area and is shown only when the field is
		// required and has no label, because the label's own asterisk is then absent.
		sbContent.append("<span class=\"dw-mform-widget-required-withoutLabelValue\"style=\""+(required && labelValue==null?"":"display:none;")+"\">*</span>");
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("\t\t<tbody>");
		sbContent.append("\t\t\t\t<tr>");
		sbContent.append("\t\t\t\t\t\t<td>");
		// The input carries the name attribute and tabIndex -1, and is hidden with display:none
		// when isHidden() is true. Its styling is built from the inherited bold, underline,
		// oblique, colour and alignment fields.
		sbContent.append("\t\t\t\t\t\t\t<input name=\""+name+"\" type=\"text\" tabIndex=-1 class=\"dw-mform-mtextinput-widget\"style=\"font-weight:"+(bold?"bold":"normal")+";text-decoration:"+(underline?"underline":"none")+";font-style:"+(oblique?"oblique":"normal")+";background-color:"+(backgroundColor!=null?backgroundColor:"")+";text-align:"+(align!=null?align:"")+";color:"+fontColor+";"+(isHidden()?"display:none;":"")+"\"/>");
		// The picker icon appears only for a date input with showDatePicBtn set. Its id is domID
		// plus "_laydate_icon", so client script can find it from the container id.
		if(dataType!=null && "date".equalsIgnoreCase(dataType) && showDatePicBtn){
			sbContent.append("<span class=\"dw-mform-mtextinput-datePicBtn\" id=\""+domID+"_laydate_icon\"></span>");
		}		
		sbContent.append("\t\t\t\t\t\t</td>");
		// A mask containing "%", such as "#.00%", adds a 15px cell showing a percent sign after
		// the input.
		if(mask!=null && mask.indexOf("%")>-1){
			sbContent.append("\t\t\t\t\t<td style=\"width:15px;\">");
			sbContent.append("\t\t\t\t\t\t\t<div class=\"dw-mform-mtextinput-percentage\">%</div>");
			sbContent.append("\t\t\t\t\t</td>");
		}
		sbContent.append("\t\t\t    </tr>");
		sbContent.append("\t\t</tbody>");
		sbContent.append("</table>");
		// This overlay label is shown only when readonly is set. Its background falls back to #fff
		// when no background colour is given.
		sbContent.append("<label class=\"dw-mform-widget-readonlyMask\"style=\"font-weight:"+(bold?"bold":"normal")+";text-decoration:"+(underline?"underline":"none")+";font-style:"+(oblique?"oblique":"normal")+";background-color:"+(backgroundColor!=null?backgroundColor:"#fff")+";text-align:"+align+";color:"+fontColor+";"+(readonly?"":"display:none;")+"\"></label>");
		sbContent.append("</div>\t\t\t\t\t\t\t\t");

		StringBuffer sb=new StringBuffer();
		// Without a label, one cell with colspan 2 holds the content. With a label, a header row
		// of two classed th columns fixes the widths, and the body row places the label cell
		// beside the content cell.
		if(labelValue==null){
			sb.append("\t\t<table class=\"dw-mform-mtextinput\" id=\""+domID+"\">\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td colspan=\"2\">\t\t\t\t\t            ");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}else{
			sb.append("\t\t<table class=\"dw-mform-mtextinput\" id=\""+domID+"\"> ");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-lable-th\"></th> ");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-value-th\"></th>\t");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}
		return sb.toString();
	}

	/**
	 * Returns a JavaScript expression, for example "new MTextInput({...})". Any failure while
	 * building it is rethrown as a JspException naming the tag.
	 */
	@Override
	public String genJS() throws JspException {
		
		try {
			StringBuffer sb=new StringBuffer();
			sb.append("new MTextInput(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【Mtextinput:"+name+"】属性JSON数据时出错！",e);
		}
	}

	/**
	 * Parses the superclass JSON string back into an object and adds the text-input keys. With
	 * org.json, putting a null value removes the key, so a string input with no mask produces no
	 * "mask" entry.
	 */
	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject=new JSONObject(super.toJSON());
			jsonObject.put("dataType", dataType);	
			jsonObject.put("mask", mask);	
			jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);	
			jsonObject.put("sourceType", sourceType);	
			jsonObject.put("maxLength", maxLength);	
			jsonObject.put("sourceMask", sourceMask);	
			jsonObject.put("tabFn", tabFn);	
			jsonObject.put("beginYear", beginYear);	
			jsonObject.put("endYear", endYear);	
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	
	/**
	 * For inputs built by MTextInputTag this is 2 when visible and 0 when hidden.
	 */
	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setShowDatePicBtn(boolean showDatePicBtn) {
		this.showDatePicBtn = showDatePicBtn;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}
	/**
	 * Returns 0 when the width is not positive or the input is hidden. For a width of 400: the
	 * label width is floor(120) = 120 and the text width is 120-6-6-1 = 107. The widget height h
	 * is the larger of MFORM_TEXTINPUT_HEIGHT and the measured label height, and the result is
	 * 3+3+h+1+1 = h+8.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException {
		//获取屏幕宽度
		int totalWidth=width;
		int height=0;
		
		if(totalWidth>0 && !isHidden()){
			int widgetHeight=MFormElement.MFORM_TEXTINPUT_HEIGHT;
			
			int labelWidth=(int)Math.floor(totalWidth*0.3);//标签宽度 (30%width)
			int labelBorderWidth=6;
			int labelPadding=6;
			// The extra 1 accounts for the table's cell spacing on top of the label's border and
			// padding.
			int labelContentWidth=(int) Math.floor(labelWidth-labelBorderWidth-labelPadding-1);//标签文本宽度：标签宽度减去边框、padding与表格间距
			
			
			int labelHeight=MFormUtil.calcTextContentHeight(labelValue,labelContentWidth);		//文本占用高度。
			int tdBorderHeight=3;
			int tdPaddingHeight=3;
			int oddMarginHeight=1;
			int evenMarginHeight=1;
			
			// A long label that wraps onto several lines makes the row taller than the input
			// itself.
			widgetHeight=widgetHeight>labelHeight?widgetHeight:labelHeight;
			
			//高度为：边框 + 边距 + 控件与标签文本中较高者 + 间距
			height=tdBorderHeight+tdPaddingHeight+widgetHeight+oddMarginHeight+evenMarginHeight;
			
		}
		return height;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}
	
	

}
