/*
 * Builds the session monitor tree. init adds a root node and passes "enumSessionItems" to
 * addChildItem. enumSessionItems adds one child node for each attribute of the current thread's
 * request session, labelled with its short class name and linking to the leaf page.
 */
package com.solvovex.framework.sessionmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 专门的接口实现SESSION的监控
 */
public class SessionItemsEnumTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

public void init(DataObject para) throws Exception {
	addChildItem(null,"root","SESSION监控","","enumSessionItems",null);
}

public void enumSessionItems(String pBiz, DataObject para) throws AppException
{		
	HttpServletRequest req=RequestLocalUtil.getRequest();
	// The request comes from RequestLocalUtil. If none was set on this thread, the tree cannot be
	// built and an AppException is thrown.
	if(req==null){
		throw new AppException("树里面获取SESSION的接口已经删除(存在此接口时，SmartTree对象不能序列化)，SESSION监控功能停用!");
	}
	HttpSession ses=req.getSession();
	if(ses!=null){
		Enumeration e=ses.getAttributeNames();
		while(e.hasMoreElements()){
			String attrName=(String)e.nextElement();
			Object attrObj=ses.getAttribute(attrName);
			String attrClassName=null;
			// For a null value attrClassName stays null, so the label becomes "(null)name". A
			// java.util.HashMap stored under "cart" is labelled "(HashMap)cart".
			if(attrObj!=null){
				attrClassName=attrObj.getClass().getName();
				if(attrClassName!=null && !"".equals(attrClassName)){
					attrClassName=attrClassName.substring(attrClassName.lastIndexOf(".")+1);
				}
			}
			// The attribute name is appended to the URL as is, and it also serves as the node key.
			String nodeUrl="sessionMonitor.do?method=entreSessionMonitorLeaf&sessionattrid="+attrName;//节点的的请求
			String nodeLabelValue="("+attrClassName+")"+attrName;//节点的显示的值
			String nodeKey=attrName;//节点的主键
			this.addChildItem(null,nodeKey, nodeLabelValue, nodeUrl ,null,null);									
		}
	}
}

}
