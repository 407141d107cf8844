/*
 * Stores, clears, checks and reads follow-up process parameters for a process instance, each time
 * keyed by the piid taken from the incoming DataObject and handled through ProcessUtil.
 */
package com.solvovex.apps.process.component.followedProcess;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

public class FollowedProcessBPO extends BPO {
	public DataObject setFollowedProcess(DataObject para) throws AppException {
		String piid=para.getString("piid");
		String pdid=para.getString("pdid");
		// Removing piid and pdid leaves only the real parameters to pass on; this changes the
		// caller's own DataObject.
		para.remove("piid");
		para.remove("pdid");
		ProcessUtil.setFollowedProcess(piid, pdid, para);
		return null;
	}

	public DataObject clearFollowedProcess(DataObject para) throws AppException {
		String piid=para.getString("piid");
		ProcessUtil.clearFollowedProcess(piid);
		return null;
	}
	
	public DataObject isHaveFollowedProcess(DataObject para) throws AppException {
		String piid=para.getString("piid");
		String flag="0";
		// The check and the read both use the TEE variable "_process_followedprocess_para"; the
		// result is "1" when it exists, otherwise "0".
		if(ProcessUtil.containsTEEVarByPiid(piid, "_process_followedprocess_para")){
			flag="1";
		}else{
			flag="0";
		}
		DataObject result=new DataObject();
		result.put("flag",flag);
		return result;
	}

	public DataObject getFollowedProcess(DataObject para) throws AppException {
		return (DataObject) ProcessUtil.getTEEVarByPiid(para.getString("piid"), "_process_followedprocess_para");
	}
}
