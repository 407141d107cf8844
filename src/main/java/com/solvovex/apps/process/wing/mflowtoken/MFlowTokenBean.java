/*
 * Holds a result to hand back: either one task id to open or a worklist of tid/label rows, plus a
 * message text and message details, all flattened into one DataObject by getTokenDo. Every mutator
 * except setURL rejects null, so the other fields never hold null. convertWlToTidWhenSingleWi
 * changes what getTokenDo returns only if it is called before it.
 */
package com.solvovex.apps.process.wing.mflowtoken;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;

public class MFlowTokenBean {

	private String tidToOpen = "";
	private DataStore worklist = new DataStore();
	private String msgText = "";
	/**
	 * Each entry is a one-key object, so adding "a" then "b" gives
	 * [{"msgDetail":"a"},{"msgDetail":"b"}].
	 */
	private JSONArray msgDetail = new JSONArray();
	private String url = "";

	/**
	 * msgDetail goes in as its JSON text, while worklist goes in as the DataStore object itself.
	 */
	public DataObject getTokenDo() throws AppException {
		DataObject vdo = new DataObject();
		vdo.put("tidToOpen", this.tidToOpen);
		vdo.put("worklist", this.worklist);
		vdo.put("msgText", this.msgText);
		vdo.put("msgDetail", msgDetail.toString());
		vdo.put("url", url);
		return vdo;
	}

	public void setTidToOpen(String tid) throws AppException {
		if (tid == null) {
			throw new AppException("setTidToOpen的入参tid为空，请检查");
		}
		this.tidToOpen = tid;
	}

	public void addWorklistItem(String tid, String label) throws AppException {
		if (tid == null) {
			throw new AppException("addWorklistItem的入参tid为空，请检查");
		}
		if (label == null) {
			throw new AppException("addWorklistItem的入参label为空，请检查");
		}
		// rowCount() is read again for the label so that it hits the row the tid put just created.
		// With 2 rows, the tid goes to row 2 and the label to 3 - 1 = 2.
		worklist.put(worklist.rowCount(), "tid", tid);
		worklist.put(worklist.rowCount() - 1, "label", label);
	}

	public void setMsgText(String msgText) throws AppException {
		if (msgText == null) {
			throw new AppException("setMsgText方法入参为null，请检查");
		}
		this.msgText = msgText;
	}

	public void addMsgDetail(String msg) throws AppException {
		if (msg == null) {
			throw new AppException("addMsgDetail方法入参为null，请检查");
		}
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("msgDetail", msg);
		} catch (JSONException e) {
			throw new AppException(e);
		}
		msgDetail.put(jobj);
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getTidToOpen() {
		return this.tidToOpen;
	}

	public int getWorklistCount() {
		return this.worklist.rowCount();
	}

	public String getMsgText() {
		return this.msgText;
	}

	// 如果工作列表里只有一条时，直接把tidToOpen设置为worklist的tid，并清空worklist
	public void convertWlToTidWhenSingleWi() throws AppException {
		if (this.worklist.rowCount() == 1) {
			String tid = this.worklist.getString(0, "tid");
			setTidToOpen(tid);
			// After this, getWorklistCount returns 0.
			this.worklist = new DataStore();
		}
	}

}
