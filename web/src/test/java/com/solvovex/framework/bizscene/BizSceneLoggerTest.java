package com.solvovex.framework.bizscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solvovex.framework.bizscene.controller.BizSceneLoggerController;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.taglib.sform.widgets.ButtonTag;
import com.solvovex.framework.taglib.sgrid.GridTag;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The business-scene log: a page's scene is saved to MongoDB (an in-process server here) with the
 * grid's rows taken from the session, and restored with its events switched off.
 */
public class BizSceneLoggerTest {

	private static MongoServer server;

	@BeforeClass
	public static void startMongo() throws Exception {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		BizSceneMongoDBUtil.resetMongoDBUtil("127.0.0.1:" + address.getPort(), BizSceneLoggerConstant.MOGODB_DBNAME);
		// the session checks (SerializeUtil) read the plug-in flags
		FormalRunDB.setFormalRunDB(false);
		DebugModeConfig.setDebugMode(false);
	}

	@AfterClass
	public static void stopMongo() {
		server.shutdownNow();
		FormalRunDB.setFormalRunDB(null);
		DebugModeConfig.setDebugMode(null);
	}

	private static DataObject tid(String tid) throws Exception {
		DataObject para = new DataObject();
		para.put("tid", tid);
		return para;
	}

	@Test
	public void loggedSceneIsFoundAndRestoredWithGridRowsAndEventsOff() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		HashMap<String, String> columns = new HashMap<String, String>();
		columns.put("name", "姓名");
		GridDataSource grid = new GridDataSource(new HashMap<String, String>(), columns, null, null, null, null, null,
				new HashMap<String, String>(), new HashMap<String, String>());
		DataStore rows = new DataStore();
		rows.put(0, "name", "张三");
		grid.fillData(rows);
		SessionUtil.putObjectAlone(request, "g1", grid);

		DataObject para = tid("T1");
		para.put("biz_scene", "{\"bizSceneTagName\":\"form\",\"bizSceneChildren\":["
				+ "{\"bizSceneTagName\":\"" + ButtonTag.class.getName() + "\",\"bizSceneTagAttrs\":{\"name\":\"save\",\"onclick\":\"save()\"}},"
				+ "{\"bizSceneTagName\":\"" + GridTag.class.getName() + "\",\"bizSceneDataRefreshType\":\"dataSource\","
				+ "\"bizSceneTagAttrs\":{\"name\":\"grdEmp\"},\"bizSceneData\":{\"gridSessionID\":\"g1\",\"dataScope\":\"all\"}}]}");
		BizSceneLoggerController controller = new BizSceneLoggerController();
		controller.log(request, new MockHttpServletResponse(), para);

		MockHttpServletResponse exists = new MockHttpServletResponse();
		controller.isLogExist(new MockHttpServletRequest(), exists, tid("T1"));
		assertEquals("true", exists.getContentAsString());
		MockHttpServletResponse missing = new MockHttpServletResponse();
		controller.isLogExist(new MockHttpServletRequest(), missing, tid("T2"));
		assertEquals("false", missing.getContentAsString());

		MockHttpServletRequest restoreRequest = new MockHttpServletRequest();
		assertNotNull(controller.restore(restoreRequest, new MockHttpServletResponse(), tid("T1")));
		JSONObject scene = new JSONObject((String) restoreRequest.getAttribute("bizScene"));
		JSONObject button = scene.getJSONArray("bizSceneChildren").getJSONObject(0).getJSONObject("bizSceneTagAttrs");
		assertEquals("", button.getString("onclick"));
		assertEquals(true, button.getBoolean("disabled"));
		JSONObject gridScene = scene.getJSONArray("bizSceneChildren").getJSONObject(1);
		assertEquals("张三", gridScene.getJSONArray("bizSceneData").getJSONObject(0).getString("name"));
	}
}
