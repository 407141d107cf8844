package com.solvovex.apps.process.component.bizscene;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * Collects one scene for display: a message, detail lines and menu items. All three start
 * non-null, so getBizsceneObj always returns every key.
 */
public class BizsceneBean {
	private String msg = ""; //展示信息
	private DataStore msg_detail_ds = new DataStore(); //展示信息的补充说明
	private DataStore menu_ds = new DataStore();//提供多个办理场景时，显示菜单
	
	public BizsceneBean(){
	}
	/**
	 * <h1>方法功能说明:提供给业务场景显示组件的对象</h1>
	 * @return:
	 * DataObject
	 */
	public DataObject getBizsceneObj()throws AppException{
		DataObject result = new DataObject();
		result.put("msg",msg);
		result.put("msg_detail_ds",msg_detail_ds);
		result.put("menu_ds",menu_ds);
		return result;
	}
	
	/**
	 * <h1>方法功能说明:设置场景显示的提示信息</h1>
	 * @param pmsg 提示信息字符串
	 * @return:
	 * void
	 */
	public void setMsg(String pmsg){
		// This replaces any earlier message. The add methods append instead.
		this.msg = pmsg;		
	}
	
	/**
	 * <h1>方法功能说明:设置场景显示提示信息的补充说明。</h1>
	 * @param pmsg_detail 提示信息的补充说明
	 * @return:
	 * void
	 */
	public void addMsgDetail(String pmsg_detail)throws AppException{
		DataObject msgdo = new DataObject();
		msgdo.put("msg_detail", pmsg_detail);
		// Details are shown as one row each, in call order.
		msg_detail_ds.addRow(msgdo);
	}
	
	/**
	 * <h1>方法功能说明:添加场景显示的菜单项。</h1>
	 * @param menu_id 菜单项ID
	 * @param menu_label 菜单项显示文字
	 * @return:
	 * void
	 */
	public void addMenuItem(String menu_id,String menu_label)throws AppException{
		DataObject msgdo = new DataObject();
		msgdo.put("menu_id", menu_id);
		msgdo.put("menu_label", menu_label);
		menu_ds.addRow(msgdo);
	}
}
