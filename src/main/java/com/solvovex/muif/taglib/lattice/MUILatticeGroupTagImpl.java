/*
 * Lays out a grid group. Titles are rendered first, then each lattice child goes inside a list
 * item whose width depends on the content width: three per row below 1000 px, four per row
 * otherwise. calculateHeight applies the same rule to count rows, so the two methods must change
 * together. genJS builds a client-side MUILatticeGroup from toJSON, followed by the scripts of all
 * children, including kinds that genHTML does not render.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MUILatticeGroup：网格集合
 */
public class MUILatticeGroupTagImpl extends MUISImpl {
	/**
	 * 网格高度
	 */
	private static final int LATICE_HEIGHT = 100;
	/**
	 * 网格分组标题高度
	 */
	private static final int LATTICE_TITLE_HEIGHT = 40;
	/**
	 * 区分宽度偏窄的阈值
	 */
	private static final int DIVIDE_SCREEN_WIDTH = 1000;
	
	/**
	 * 名称<br>
	 */
	private String name = null;
	/**
	 * 隐藏<br>
	 * 该组件是否可见
	 * <P>
	 * 默认false<br>
	 * <p>
	 */
	private boolean hidden = false;
	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-mui-lattice-group\" id=\"" + domID + "\" name=\"" + name
				+ "\" >");
		// Titles go first whatever their position among the children. Children that are neither
		// titles nor lattices get no HTML.
		List<MUISImpl> childs = this.getChildren();
		// 网格标题放在最上面
		for (MUISImpl child : childs) {
			if(child instanceof MUILatticeTitleTagImpl){
				sb.append(child.genHTML());
			}
		}
		// 根据组件宽度计算每个网格的宽度，偏窄时每行3个，否则每行4个
		int latticeGroupTagWidth = this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight()
				- this.getPaddingLeft() - this.getPaddingRight();
		int latticeTagWidth;
		// Uses integer division: a content width of 800 gives 266 px per lattice, and 1200 gives
		// 300.
		if (latticeGroupTagWidth < DIVIDE_SCREEN_WIDTH) {
			latticeTagWidth = latticeGroupTagWidth / 3;
		} else {
			latticeTagWidth = latticeGroupTagWidth / 4;
		}
		// 网格
		sb.append("	<div class=\"dw-mui-lattices-container\">");
		sb.append("		<ul class=\"dw-mui-lattices\">");
		for (MUISImpl child : childs) {
			// 网格
			if(child instanceof MUILatticeTagImpl){
				sb.append("<li class=\"dw-mui-lattice-container\" style=\"width: " + latticeTagWidth
						+ "px\" >");
				sb.append(child.genHTML());
				sb.append("</li>");
			}
		}
		sb.append("		</ul>");
		sb.append("	</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUILatticeGroup(");
		sb.append(toJSON());
		// 子组件
		for (int i = 0; i < this.getChildren().size(); i++) {
			String tagJS = this.getChildren().get(i).genJS();
			if (tagJS != null && !"".equals(tagJS)) {
				sb.append("," + tagJS);
			}
		}
		sb.append("		);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("hidden", hidden);
			jsonObject.put("domID", domID);
		} catch (JSONException e) {
			throw new JspException(e);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {

	}

	@Override
	public int calculateHeight() throws JspException {
		int height = 0;
		List<MUISImpl> childs = this.getChildren();
		// Starts with the count of all children and subtracts one per title. Only titles add fixed
		// height, at 40 px each.
		int latticeNum = childs.size();
		for (MUISImpl child : childs) {
			if(child instanceof MUILatticeTitleTagImpl){
				height += LATTICE_TITLE_HEIGHT;
				latticeNum--;
			}
		}

		int latticeRowNum;
		if (this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight() - this.getPaddingLeft()
				- this.getPaddingRight() < DIVIDE_SCREEN_WIDTH) {
			// Trace: one title and seven lattices at a content width of 800 give 7/3+1 = 3 rows,
			// so 40 + 300 = 340. At a width of 1200 they give 7/4+1 = 2 rows, so 240. With no
			// lattices there is still one row, worth 100.
			latticeRowNum = latticeNum / 3 + 1;
		} else {
			latticeRowNum = latticeNum / 4 + 1;
		}

		return height + latticeRowNum * LATICE_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		int width = this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight()
				- this.getPaddingLeft() - this.getPaddingRight();
		return width;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		// Keeps the local copy for toJSON and also passes the value on to the base class.
		super.setHidden(hidden);
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
}
