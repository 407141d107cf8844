// Stands in for the business's own WSO of the seeded definitions (process_define_in_activiti.wso_fullname,
// task_fjsx executeclass, task_point.tpwatchdogclass), which a business application supplies and which is
// not in the tree: no process variables or business data of its own; T2 of demo may be recalled; its
// automatic steps do what a business's would: nothing (autodemo's AUT; also a background job that btdemo's
// start names), hand the called process its seed (calldemo), ask for an iPay order (ipaydemo); T1 of wddemo is
// answered with path p1.
package standin.process;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.WSO;

public class DemoWSO extends WSO {

	public DataObject getProcessVarFromWS(DataObject para) throws Exception {
		return new DataObject();
	}

	public DataObject getWSData(DataObject para) throws Exception {
		return new DataObject();
	}

	/** RecallTaskBPO: a recall of T2 (tid) is allowed. */
	public void assertRecallT2(String tid) {
	}

	/** autodemo's automatic task AUT; a background task of btdemo. */
	public PRBean autoSTM(DataObject para) throws Exception {
		return setReport(PRBean.ALLDONE, "done");
	}

	/** calldemo's SEED: the called process gets the caller's biz and bljgid. */
	public PRBean calleeSeedSTM(DataObject para) throws Exception {
		String eid = para.getString("eid");
		DataObject seed = new DataObject();
		seed.put("biz", ProcessUtil.getEVarByEid(eid, "biz"));
		seed.put("bljgid", ProcessUtil.getEVarByEid(eid, "bljgid"));
		ProcessUtil.setCalleeSeedByEid(eid, seed);
		return setReport(PRBean.ALLDONE, "seed set");
	}

	/** ipaydemo's SEED: an order of 1.00 (100 fen) for the instance, its biz the customer. */
	public PRBean ipaySeedSTM(DataObject para) throws Exception {
		String biz = (String) ProcessUtil.getEVarByEid(para.getString("eid"), "biz");
		iBankUtil.prepareIPayProcessSeed(para.getString("tid"), para.getString("piid"), "ORG1", "101", 100, "1", biz, biz,
				"ipaydemo " + biz, null, null);
		return setReport(PRBean.ALLDONE, "seed set");
	}

	/** wddemo's watchdog of T1. */
	public DataObject watchT1(DataObject para) throws Exception {
		DataObject result = new DataObject();
		result.put("pathkey", "p1");
		return result;
	}
}
