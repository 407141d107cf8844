/*
 * Suffix component model that renders as a div holding its children's HTML. It also renders as a
 * JavaScript expression that constructs a MUISuffix from its own JSON followed by each child's
 * script. It contributes no height or width of its own and ignores after-init scripts.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

public class MUISuffixTagImpl extends MUISImpl{

	private String domID;
	@Override
	public void init() throws JspException {
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("<div id=\""+domID+"\" class=\"dw-mui-suffix-container\">");
		// Children that return null or empty HTML are skipped, so they add nothing inside the
		// container.
		for(int i=0;i<getChildren().size();i++){
			String html=getChildren().get(i).genHTML();
			if(html!=null&&!"".equals(html)){
				sb.append(html);
			}
		}
		sb.append("</div>");
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		// The output is an immediately invoked function, e.g. (function(){ return new
		// MUISuffix({...},childA,childB); }()), so it can sit as one argument in a parent's
		// constructor call.
		sb.append("(function(){");
		sb.append("		return new MUISuffix(");
		sb.append(toJSON());
		for(int i=0;i<getChildren().size();i++){
			MUISImpl tag=getChildren().get(i);
			String tagJS=tag.genJS();
			// Empty child scripts are left out, so no empty argument or stray comma appears in the
			// call.
			if(tagJS!=null&&!"".equals(tagJS)){
				sb.append(","+tag.genJS());
			}
		}
		sb.append("		);");
		sb.append("}())");
		return sb.toString();
	}

	public void setDomID(String domID){
		this.domID=domID;
	}
	
	public String getDomID(){
		return domID;
	}
}
