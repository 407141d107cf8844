/*
 * Drives services of this application through the local service bus by name with
 * LocalServiceClient.invokeService, after a one-time start that sets the application id and builds
 * the Spring data source context. The DUKey tests check that importing the same key twice answers
 * impflag "2" then "1", and that a blank key fails with the service's own AppException. The AFS
 * tests check that a service under another application's prefix is refused, and that the named WSO
 * class answers getPolabel and doSTM. The debug-service tests feed nested classes by full name:
 * NotANode counts its constructions, and EchoSAPO echoes its input back.
 */
package com.solvovex.apps.dwService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.dukey.DUKeyService;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.SAPO;
import com.solvovex.framework.workFlow.WSO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Calls through the service bus to the service objects this application hosts. */
public class ServiceBusCallTest {
	/** The bus finds these by name (lesb.properties); named here so that webt.sh compiles them. */
	static final Class<?>[] HOSTED = { AFSService.class, DUKeyService.class };

	@BeforeClass
	public static void startDatabase() {
		// Set before any service call; the AFS tests below reach this application's service as
		// SEF_AFSService, while OTHERAPP_AFSService is refused.
		BusinessNames.APPID = "SEF";
		// The context is built only for what its creation sets up and is never kept in a field.
		new ClassPathXmlApplicationContext("spring/dataSource.xml");
	}

	@Test
	public void hostedServiceImportsKeyOnceThenFindsIt() throws Exception {
		DataObject para = new DataObject();
		para.put("dukeyid", "BUSTESTKEY");
		para.put("dukimpsql", "insert into sep.dukey_info (dukeyid) values ('BUSTESTKEY')");

		// The same para goes in both times: the first call runs dukimpsql and answers "2", and the
		// second, with the BUSTESTKEY row now present, answers "1".
		DataObject first = LocalServiceClient.invokeService("DUKeyService", "importDUKeyToSep", para);
		assertEquals("2", first.getString("impflag"));
		DataObject second = LocalServiceClient.invokeService("DUKeyService", "importDUKeyToSep", para);
		assertEquals("1", second.getString("impflag"));
	}

	@Test
	public void serviceErrorReachesCallerAsItsAppException() throws Exception {
		DataObject para = new DataObject();
		// A single space counts as an empty key, and the service's message comes back unchanged in
		// the caught AppException.
		para.put("dukeyid", " ");
		try {
			LocalServiceClient.invokeService("DUKeyService", "importDUKeyToSep", para);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("DUKEYID为空"));
		}
	}

	/** Only this application's own AFS service is hosted here. */
	@Test
	public void otherApplicationsServiceIsRefused() throws Exception {
		try {
			// The name lacks this application's "SEF_" prefix, so the bus refuses the call with a
			// BusinessException that names the service.
			LocalServiceClient.invokeService("OTHERAPP_AFSService", "getPolabel", new DataObject());
			fail();
		} catch (BusinessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("OTHERAPP_AFSService"));
		}
	}

	@Test
	public void afsServiceGetPolabelAsksTheNamedWSO() throws Exception {
		DataObject para = new DataObject();
		// wsoFullName picks the class the service asks, so LabelWSO.getPolabel("PO7") gives "label
		// of PO7".
		para.put("wsoFullName", LabelWSO.class.getName());
		para.put("poid", "PO7");

		DataObject result = LocalServiceClient.invokeService("SEF_AFSService", "getPolabel", para);
		assertEquals("label of PO7", result.getString("polabel"));
	}

	/** doSTM takes the bko names and answers jzbz/result, as ExecuteBTClass reads them. */
	@Test
	public void afsServiceDoSTMRunsTheWSOMethodAndAnswersJzbz() throws Exception {
		DataObject para = new DataObject();
		para.put("tid", "");
		para.put("eid", "E1");
		para.put("piid", "PI1");
		para.put("bkoFullName", LabelWSO.class.getName());
		// finish answers setReport("1", "finished " + piid), which comes back as jzbz "1" and
		// result "finished PI1".
		para.put("bkoMethodName", "finish");

		DataObject result = LocalServiceClient.invokeService("SEF_AFSService", "doSTM", para);
		assertEquals("1", result.getString("jzbz"));
		assertEquals("finished PI1", result.getString("result"));
	}

	/** The debug services run a process node (SACO, SAPO) by name; a class that is none is never built. */
	@Test
	public void debugServicesBuildNoClassButANode() throws Exception {
		DataObject para = new DataObject();
		// NotANode is neither a SACO nor a SAPO, so if either service called its constructor,
		// built would become non-zero.
		para.put("asofullname", NotANode.class.getName());
		para.put("inparado", XMLUtil.DataObjectToXmlString(new DataObject()));

		LocalServiceClient.invokeService("SACODebugService", "dSACOMethod", para);
		LocalServiceClient.invokeService("SAPODebugService", "dSAPOMethod", para);
		assertEquals(0, NotANode.built);
	}

	/** The SAPO debug service answers the node's own output as outparado. */
	@Test
	public void sapoDebugServiceAnswersTheNodesOutput() throws Exception {
		DataObject in = new DataObject();
		in.put("x", "42");
		DataObject para = new DataObject();
		para.put("asofullname", EchoSAPO.class.getName());
		// inparado travels as XML; EchoSAPO copies x into its output, which returns as outparado
		// XML and parses back to "42".
		para.put("inparado", XMLUtil.DataObjectToXmlString(in));

		DataObject result = LocalServiceClient.invokeService("SAPODebugService", "dSAPOMethod", para);
		assertEquals("42", XMLUtil.xmlStringToDataObject(result.getString("outparado")).getString("x"));
	}

	public static class EchoSAPO extends SAPO {
		public DataObject entry(DataObject para) throws Exception {
			DataObject out = new DataObject();
			out.put("x", para.getString("x"));
			return out;
		}
	}

	public static class NotANode {
		/**
		 * Static, so one count covers every construction in the test run; only the constructor
		 * raises it.
		 */
		static int built;

		public NotANode() {
			built++;
		}
	}

	public static class LabelWSO extends WSO {
		public String getPolabel(String poid) {
			return "label of " + poid;
		}

		public PRBean finish(DataObject para) throws AppException {
			return setReport("1", "finished " + para.getString("piid"));
		}

		public DataObject getProcessVarFromWS(DataObject para) {
			return new DataObject();
		}

		public DataObject getWSData(DataObject para) {
			return new DataObject();
		}
	}
}
