/*
 * Collects what a process step hands back to the client: one task id to open, or worklist rows of
 * tid and label, plus a message text, message detail rows, a callback pair and a JSON object of
 * callback variables. Callers fill it through the setters and add methods, then getTokenDo packs
 * every field into one DataObject. convertWlToTidWhenSingleWi can first turn a one-row worklist
 * into a direct tid. Debug details are stored only while DebugModeConfig reports debug mode.
 */
package com.solvovex.apps.process.component.flowToken;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowTokenBean {
	private String tidToOpen="";
	private DataStore worklist=new DataStore();
	private String msgText="";
	private DataStore msgDetail=new DataStore();
	private String desktopadjustjsp="";
	private String desktopadjustjs="";
	private JSONObject desktopadjustjsVarObj=new JSONObject();
	/**
	 * Starts at "0"; its setter does no null check, so a null can reach the output.
	 */
	private String tzFlowTokenStatus="0";
	public DataObject getTokenDo() throws AppException {
		// When there is no message text but detail rows exist, a fixed notice pointing to the
		// details is written into msgText itself, so later calls also see it as set.
		if("".equals(msgText) && 0!=msgDetail.rowCount())
		{
			msgText="有debug信息，请查阅。";
		}
		DataObject vDO = new DataObject();
		vDO.put("tidToOpen", tidToOpen);
		vDO.put("worklist", worklist);
		vDO.put("msgText", msgText);
		vDO.put("msgDetail", msgDetail);
		vDO.put("desktopadjustjsp", desktopadjustjsp);
		vDO.put("desktopadjustjs", desktopadjustjs);
		// The variables go out as a serialized JSON string, not as an object.
		vDO.put("desktopadjustjsvar", desktopadjustjsVarObj.toString());
		vDO.put("tzFlowTokenStatus",tzFlowTokenStatus);
		return vDO;
	}
	public void setTidToOpen(String pTid) throws AppException {
		if(pTid==null){
			throw new AppException("setTidToOpen的入参tid为空，请检查");
		}
		tidToOpen=pTid;
	}
	public void addWorklistItem(String pTid,String pLabel) throws AppException {
		if(pTid==null){
			throw new AppException("addWorklistItem的入参tid为空，请检查");
		}
		if(pLabel==null){
			throw new AppException("addWorklistItem的入参label为空，请检查");
		}
		// Writing at index rowCount() opens a new row; the label then goes to rowCount()-1, which
		// is that same new row. On an empty worklist, tid lands in row 0, the count becomes 1, and
		// the label also lands in row 0.
		worklist.put(worklist.rowCount(),"tid",pTid);
		worklist.put(worklist.rowCount()-1,"label",pLabel);
	}
	public void setCallBack(String pDesktopadjustjsp,String pDesktopadjustjs) throws AppException{
		if(pDesktopadjustjsp == null || "".equals(pDesktopadjustjsp)){
			throw new AppException("setCallBack方法入参【desktopadjustjsp】为空，请检查");
		}
		if(pDesktopadjustjs == null || "".equals(pDesktopadjustjs)){
			throw new AppException("setCallBack方法入参【desktopadjustjs】为空，请检查");
		}
		// NONE in either argument clears the callback
		if(pDesktopadjustjsp.toUpperCase().equals("NONE") || pDesktopadjustjs.toUpperCase().equals("NONE")){
			this.desktopadjustjsp = "";
			this.desktopadjustjs = "";
		}else{
			this.desktopadjustjsp = pDesktopadjustjsp;
			this.desktopadjustjs = pDesktopadjustjs;
		}
	}
	public void addDesktopadjustjsVar(String pVarname ,Object pVarvalue) throws AppException{
		if(pVarname == null || "".equals(pVarname)){
			throw new AppException("addDesktopadjustjsVar方法入参【varname】为空，请检查");
		}
		
		try {
			desktopadjustjsVarObj.put(pVarname,pVarvalue);
		} catch (JSONException je) {
			// If the JSON library wrapped an AppException, it is rethrown unwrapped. Any other
			// JSON failure becomes a new AppException carrying the library's message.
			Throwable cause=je.getCause();
			if(cause instanceof AppException){
				throw (AppException) cause;
			}
			throw new AppException("addDesktopadjustjsVar方法入参【varvalue】无法放入JSON："+je.getMessage());
		}
	}
	public void setMsgText(String pMsgText) throws AppException {
		if(pMsgText==null){
			throw new AppException("setMsgText方法入参为null，请检查");
		}
		msgText=pMsgText ;
	}
	public void addMsgDetail(String pMsg) throws AppException {
		if(pMsg==null){
			throw new AppException("setMsgTsxt方法入参为null，请检查");
		}
		DataObject vDo=new DataObject();
		vDo.put("msgDetail",pMsg);
		// Adds a row under the column "msgDetail", the same column that addDebugMsgDetail writes
		// to.
		msgDetail.addRow(vDo);
	}
	public void addDebugMsgDetail(String debugMsg) throws AppException {
		// The debug check comes before the null check, so a null message is silently ignored when
		// debug mode is off.
		if(DebugModeConfig.getDebugMode()==true){
			if(debugMsg==null){
				throw new AppException("addDebugMsgDetail方法入参为null，请检查");
			}
			msgDetail.put(msgDetail.rowCount(),"msgDetail",debugMsg);		
		}
	}
	public String getTidToOpen(){
		return tidToOpen;
	}
	public int getWorklistCount(){
		return worklist.rowCount();
	}
	public String getMsgText(){
		return msgText;
	}
	public void convertWlToTidWhenSingleWi() throws AppException{
		// Only exactly one row is converted; zero or several rows are left as a list. Swapping in
		// an empty store means the output carries only tidToOpen. setTidToOpen throws if that
		// row's tid is null.
		if(worklist.rowCount()==1){
			String tid=worklist.getString(0,"tid");
			setTidToOpen(tid);
			worklist=new DataStore();
		}
	}
	public void setTZFlowTokenStatus(String pTZFlowTokenStatus){
		tzFlowTokenStatus=pTZFlowTokenStatus;
	}
}
