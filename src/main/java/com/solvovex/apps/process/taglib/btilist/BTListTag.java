/*
 * JSP tag for a business-status list. It resolves margins in doStartTag, before the body runs, and
 * nested BTItemTag columns and other child impls register into its BTListTagImpl while the body
 * runs. In doEndTag it pushes every attribute into that impl, attaches the impl to the parent tag
 * and resets itself to defaults.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * BTListTag标签类
 *功能：
 *    1、接收标签的各种属性，包括名称、列数、高度、刷新间隔、外边距等，并传递给BTListTagImpl。
 *    2、如果没有设置名称，则默认为空字符串；如果没有设置列数，则默认只有1列。
 *
 */
public  class  BTListTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	private String name="";//该标签的名称，页面内唯一，否则数据将被覆盖;
	private String columnCount="1";//栏目列数
	private String refreshInterval="10";//该标签的刷新时间间隔（单位：秒）
	private String refreshIconVisible="true";//是否显示刷新图标
	private String refreshCallBackFn=null;//标签刷新完成后调用的js回调函数
	
	/**
	 * Regenerated on every release, so each use of a reused instance gets a distinct DOM id.
	 */
	private String domID=StringUtil.getUUID();
	
	/**
	 * Collects columns and children during the body. It is replaced in release, so a reused
	 * instance starts empty.
	 */
	private  BTListTagImpl impl=new BTListTagImpl();
	
	private int margin=STagConstants.NOT_SETTED;
	private int marginTop=STagConstants.NOT_SETTED;//四个方向的外边距，-1表示未设置
	private int marginRight=STagConstants.NOT_SETTED;
	private int marginBottom	=STagConstants.NOT_SETTED;
	private int marginLeft=STagConstants.NOT_SETTED;
	
	private String  height;//固定的或自适应高度
	
	@Override
	public int doStartTag() throws JspException {
		// Each side falls back to the shared margin, or to 0 when neither is set. For example,
		// margin=5 with marginTop=10 gives a top of 10 and 5 on the other three sides.
		if(marginTop==STagConstants.NOT_SETTED){
			if(margin==STagConstants.NOT_SETTED){
				marginTop=0;
			}else{
				marginTop=margin;
			}
		}
		if(marginRight==STagConstants.NOT_SETTED){
			if(margin==STagConstants.NOT_SETTED){
				marginRight=0;
			}else{
				marginRight=margin;
			}
		}
		if(marginBottom==STagConstants.NOT_SETTED){
			if(margin==STagConstants.NOT_SETTED){
				marginBottom=0;
			}else{
				marginBottom=margin;
			}
		}
		if(marginLeft==STagConstants.NOT_SETTED){
			if(margin==STagConstants.NOT_SETTED){
				marginLeft=0;
			}else{
				marginLeft=margin;
			}
		}
		// Checked after the fallback, so a negative shared margin is rejected too.
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0){
			throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】" +
					"指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doAfterBody() throws JspException {
		return SKIP_BODY;//不再重复处理标签体
	}
	
	@Override
	public int doEndTag() throws JspException {
		//impl初始化，属性设置
		impl.setName(name);
		impl.setColumnCount(columnCount);
		impl.setHeight(this.height);
		impl.setRefreshInterval(refreshInterval);
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		impl.setDomID(domID);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		// Both "fit" and an empty or missing height select mode 2, for which calculateHeight in
		// the impl returns its 40px minimum.
		if("fit".equals(height)){
			impl.setHeightMode(2);
		}else if(height==null||"".equals(height)){
			impl.setHeightMode(2);
		}else{
			//如果高度配置了单位px，去掉
			if(height.indexOf("px")>-1){
				// Drops the last two characters whenever "px" occurs, so "300px" becomes "300".
				height=height.substring(0, height.length()-2);
			}
			impl.setHeightMode(0);
			// Mode 0 is a fixed height. A non-numeric value such as "auto" makes parseInt throw
			// NumberFormatException.
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		impl.setTagType(1);
		impl.setWidthMode(2);
		//将该标签的impl加入上级标签实现
		STagI parent=(STagI)this.getParent();
		// Only a missing parent is reported here. The parent is cast to STagI and receives this
		// impl as a child.
		if(parent==null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// The registered impl stays with the parent, because release replaces the field with a new
		// impl instead of clearing the old one.
		this.release();
		return EVAL_PAGE;
	}
	
	public void release(){
		/**
		 * 还原默认属性
		 */
		super.release();
		name="";
		columnCount="1";
		refreshIconVisible="true";
		refreshInterval="10";
		domID=StringUtil.getUUID();
		impl=new BTListTagImpl();
		marginTop=STagConstants.NOT_SETTED;//四个方向的外边距
		marginRight=STagConstants.NOT_SETTED;
		marginBottom=STagConstants.NOT_SETTED;
		marginLeft=STagConstants.NOT_SETTED;
		margin=STagConstants.NOT_SETTED;
	}
	
	
	//添加栏目tag
	public void addColumn(AlarmTypeI tag){
		//在BTItemTag的doEndTag（）方法里面已经判断过父标签，不用在这里重复判断
		//将每一个栏目添加到BTListTagImpl中，最后在genJS方法中生成每个栏目的JS
		impl.addColumn(tag);
	}
	
	//设置该标签名称
	public void setName(String name){
		this.name=name;
	}
	//设置该标签高度
	public void setHeight(String height){
		this.height=height;
	}
	//设置该标签栏目列数
	public void setColumnCount(String columnCount){
		this.columnCount=columnCount;
	}
	//设置是否显示刷新图标
	public void setRefreshIconVisible(String refreshIconVisible){
		this.refreshIconVisible=refreshIconVisible;
	}
	//设置刷新时间间隔
	public void setRefreshInterval(String refreshInterval){
		this.refreshInterval=refreshInterval;
	}
	public void setRefreshCallBackFn(String refreshCallBackFn){
		this.refreshCallBackFn=refreshCallBackFn;
	}
	
	public void setMarginTop(int marginTop){
		this.marginTop=marginTop;
	}
	
	public void setMarginRight(int marginRight){
		this.marginRight=marginRight;
	}
	
	public void setMarginBottom(int marginBottom){
		this.marginBottom=marginBottom;
	}
	
	public void setMarginLeft(int marginLeft){
		this.marginLeft=marginLeft;
	}
	
	public void setMargin(int margin){
		this.margin=margin;
	}
	
	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);
	}
	@Override
	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
	
}
