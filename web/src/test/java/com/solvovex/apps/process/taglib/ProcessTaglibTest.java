package com.solvovex.apps.process.taglib;

import static org.junit.Assert.assertTrue;

import com.solvovex.apps.process.taglib.btilist.BTItemTag;
import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.businessQuery.FinishedItemTag;
import com.solvovex.apps.process.taglib.businessQuery.NormalItemTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.taglib.body.BodyTag;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Renders body > btList > btItem through the tag classes.
 */
public class ProcessTaglibTest
{
	@Before
	public void setUp()
	{
		// what the plug-ins set at start-up; the list JSON carries the debug flag
		FormalRunDB.setFormalRunDB(false);
		DebugModeConfig.setDebugMode(true);
	}

	@After
	public void tearDown()
	{
		FormalRunDB.setFormalRunDB(null);
		DebugModeConfig.setDebugMode(null);
	}

	private static void start(Tag tag, Tag parent, MockPageContext pc) throws Exception
	{
		tag.setPageContext(pc);
		tag.setParent(parent);
		tag.doStartTag();
	}

	@Test
	public void btListFillsTheBody() throws Exception
	{
		BTListTag list = new BTListTag();
		list.setName("bt");
		list.setMargin(5);
		BTItemTag item = new BTItemTag();
		item.setFontColor("red");

		String out = render(list, item);
		assertTrue(out, out.contains("new BTList("));
		assertTrue(out, out.contains("new BTItem("));
		// height unset: the list fills the body less its 5px margins
		assertTrue(out, out.contains("\"contentHeight\":490"));
		assertTrue(out, out.contains("\"contentWidth\":790"));
		assertTrue(out, out.contains("\"debug\":true"));
	}

	/** Renders body > list > item on an 800x500 page. */
	private static String render(Tag list, Tag item) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("_width", "800");
		request.setParameter("_height", "500");
		MockPageContext pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
		BodyTag body = new BodyTag();
		start(body, null, pc);
		start(list, body, pc);
		start(item, list, pc);
		item.doEndTag();
		list.doEndTag();
		body.doEndTag();
		return ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
	}

	/** With columns but no list title, the items area gets the whole content height, in pixels. */
	@Test
	public void listsWithoutATitleGiveTheirItemsTheWholeHeight() throws Exception
	{
		WorklistTag worklist = new WorklistTag();
		worklist.setName("wl");
		worklist.setMargin(5);
		String out = render(worklist, new NormalItemTag());
		assertTrue(out, out.contains("overflow:hidden;height:490px;"));
		BTListTag btList = new BTListTag();
		btList.setName("bt");
		btList.setMargin(5);
		out = render(btList, new NormalItemTag());
		assertTrue(out, out.contains("overflow:hidden;height:490px;"));
	}

	/** With scene logging on, a finished-item column carries its scene info, as the other item columns do. */
	@Test
	public void finishedItemCarriesItsSceneInfo() throws Exception
	{
		BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE = true;
		try
		{
			WorklistTag worklist = new WorklistTag();
			worklist.setName("wl");
			String out = render(worklist, new FinishedItemTag());
			assertTrue(out, out.contains("\"bizSceneTagName\":\"" + FinishedItemTag.class.getName() + "\""));
		}
		finally
		{
			BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE = false;
		}
	}
}
