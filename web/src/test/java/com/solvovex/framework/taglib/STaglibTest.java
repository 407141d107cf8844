/*
 * Runs the tag classes outside a container on Spring's mock page context and checks the HTML,
 * styles and scripts they write. Each tag gets its page context and parent and is started, and
 * children are ended before their parents, as a JSP would do. Other tests check prompt lookup
 * across a request's end, button and radio rendering, and the layout arithmetic of SImpl through
 * FixedImpl. Tests that change statics (theme, debug and formal-run flags) restore them in
 * finally.
 */
package com.solvovex.framework.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.mobileTaglib.mmenuBar.MMenuBarTag;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.menubar.MenuBarTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.sform.widgets.ButtonTagImpl;
import com.solvovex.framework.taglib.sform.widgets.FormTitleTag;
import com.solvovex.framework.taglib.sform.widgets.PasswordTag;
import com.solvovex.framework.taglib.sform.widgets.RadioTag;
import com.solvovex.framework.taglib.sform.widgets.RadioTagImpl;
import com.solvovex.framework.taglib.sform.widgets.TextInputTag;
import com.solvovex.framework.taglib.sprompt.SPromptObject;
import com.solvovex.framework.taglib.sprompt.SPromptUtil;
import com.solvovex.muif.taglib.menubar.MUIMenuBarTag;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Renders body > (hidden panel, panel > form > text input + hidden password + hidden radio) through the tag classes.
 */
public class STaglibTest
{
	private MockPageContext pageContext()
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		// These request parameters give the body its size: the output shows width 800px and height
		// 600px.
		request.setParameter("_width", "800");
		request.setParameter("_height", "600");
		return new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
	}

	/**
	 * Page context and parent are set before doStartTag, because the tag is started with them in
	 * place.
	 */
	private static void start(Tag tag, Tag parent, MockPageContext pc) throws Exception
	{
		tag.setPageContext(pc);
		tag.setParent(parent);
		tag.doStartTag();
	}

	/** the style of the element with the given name attribute */
	private static String styleOf(String html, String name)
	{
		// Captures the style attribute of the first tag whose name attribute matches. [^>] keeps
		// the search inside that one tag.
		Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*?style=\"([^\"]*)\"").matcher(html);
		assertTrue("no element named " + name, m.find());
		return m.group(1);
	}

	@Test
	public void bodyLaysOutAndRendersFormWidgets() throws Exception
	{
		MockPageContext pc = pageContext();
		BodyTag body = new BodyTag();
		start(body, null, pc);

		PanelTag hiddenPanel = new PanelTag();
		hiddenPanel.setName("hiddenPanel");
		hiddenPanel.setHeight("100");
		// Although it is given height 100, the hidden panel is closed before the main panel opens
		// and ends up with height 0.
		hiddenPanel.setHidden(true);
		start(hiddenPanel, body, pc);
		hiddenPanel.doEndTag();

		PanelTag panel = new PanelTag();
		panel.setName("mainPanel");
		start(panel, body, pc);

		FormTag form = new FormTag();
		form.setName("f1");
		// Four columns, yet the single labelled text input fills one row of 45px.
		form.setColCount(4);
		start(form, panel, pc);

		TextInputTag text = new TextInputTag();
		text.setName("aac003");
		text.setLabelValue("姓名");
		text.setDataType("string");
		start(text, form, pc);
		text.doEndTag();

		PasswordTag password = new PasswordTag();
		password.setName("pwd");
		password.setHidden(true);
		start(password, form, pc);
		password.doEndTag();

		RadioTag radio = new RadioTag();
		radio.setName("aac004");
		radio.setArrayCode("1:male,2:female");
		radio.setHidden(true);
		start(radio, form, pc);
		radio.doEndTag();

		// Ended inner to outer: form, then panel, then body.
		form.doEndTag();
		panel.doEndTag();
		body.doEndTag();

		String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		// Everything is read from the mock response once the body has ended.
		assertTrue(out.contains("class=\"dw-body\" style=\"width:800px; height:600px;"));
		// the hidden panel takes no space: the other panel gets the whole body
		assertTrue(styleOf(out, "hiddenPanel").contains("height:0px"));
		assertTrue(styleOf(out, "hiddenPanel").contains("display:none;"));
		// The main panel alone takes the full 800 × 600.
		assertTrue(styleOf(out, "mainPanel").startsWith("height:600px; width:800px;"));
		// form: margins 0/10/0/10, one row of a labelled text input (9+25+9+2 = 45px)
		assertTrue(out.contains("style=\"width:780px; height:45px; margin-top:0px; margin-right:10px;"));
		assertTrue(out.contains("<input name=\"aac003\" type=\"text\""));
		assertTrue(out.contains("<td style=\"display:none;\"><table class=\"dw-sform-password\""));
		assertTrue(out.contains("new LayoutPanel("));
		assertTrue(out.contains("new SForm("));
		assertTrue(out.contains("new STextInput("));
		assertTrue(out.contains("new SPassword("));
		assertTrue(out.contains("<td style=\"display:none;\"><table class=\"dw-sform-radio\""));
		assertTrue(out.contains("new SRadio("));
		assertTrue(out.contains("<script type=\"text/javascript\" defer=\"defer\">;(function(){}());</script>"));
	}

	@Test
	public void menuBarsWithoutEnclosingTagWriteTheirOwnScript() throws Exception
	{
		// what the plug-ins set at start-up
		FormalRunDB.setFormalRunDB(false);
		DebugModeConfig.setDebugMode(false);
		try
		{
			MenuBarTag bar = new MenuBarTag();
			bar.setName("mb");
			MMenuBarTag mbar = new MMenuBarTag();
			mbar.setName("mb");
			MUIMenuBarTag muibar = new MUIMenuBarTag();
			muibar.setName("mb");
			// The same check runs on the three menu bar classes, each started with no parent.
			for (Tag tag : new Tag[] { bar, mbar, muibar })
			{
				// A fresh page context for each tag, so one tag's output doesn't run into the
				// next.
				MockPageContext pc = pageContext();
				start(tag, null, pc);
				tag.doEndTag();
				String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
				assertTrue(out, out.contains("MenuBar({"));
				assertTrue(out, out.contains("getObject(\"mb\").doActionAfterInit();"));
			}
		}
		finally
		{
			// null puts the flags back to unset for the tests after this one.
			FormalRunDB.setFormalRunDB(null);
			DebugModeConfig.setDebugMode(null);
		}
	}

	@Test
	public void promptOfARequestIsGoneOnceTheRequestEnds() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		SPromptObject prompt = new SPromptObject();
		request.getSession().setAttribute("p1", prompt);
		ServletRequestAttributes attributes = new ServletRequestAttributes(request);
		// Binds the request to this thread, as a servlet request would be.
		RequestContextHolder.setRequestAttributes(attributes);
		try
		{
			SPromptUtil.init(request, new MockHttpServletResponse(), "p1");
			assertSame(prompt, SPromptUtil.getSPrompt());
		}
		finally
		{
			// requestCompleted is Spring's end-of-request signal and runs first; the holder is
			// then reset, as at the end of a real request.
			attributes.requestCompleted();
			RequestContextHolder.resetRequestAttributes();
		}
		// the next request on this (pooled) thread calls no init
		assertNull(SPromptUtil.getSPrompt());
	}

	@Test
	public void extThemeWrapsTitledFormInFieldSet() throws Exception
	{
		String theme = ThemeNames.THEME_TYPE;
		// THEME_TYPE is a shared static, so it is saved and restored in finally.
		ThemeNames.THEME_TYPE = "ext";
		try
		{
			MockPageContext pc = pageContext();
			BodyTag body = new BodyTag();
			start(body, null, pc);
			FormTag form = new FormTag();
			form.setName("f2");
			// The titled form sits straight in the body, with no panel, so the field set takes the
			// body's width.
			start(form, body, pc);
			FormTitleTag title = new FormTitleTag();
			title.setValue("Base info");
			start(title, form, pc);
			title.doEndTag();
			TextInputTag text = new TextInputTag();
			text.setName("aac003");
			text.setLabelValue("Name");
			text.setDataType("string");
			start(text, form, pc);
			text.doEndTag();
			form.doEndTag();
			body.doEndTag();

			String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
			// field set: margins 10, border 1, title bar 40; one ext text input row of 38px
			assertTrue(out, out.contains("style=\" width:778px; height:78px; margin-top:10px;"));
			// The field set's content is one 38px ext text input row; adding the 40px title bar
			// gives the 78px height above, and 800 − 2×10 − 2×1 = 778 gives the width.
			assertTrue(out.contains("class='dw-fieldSet-content' style='width:100%;height:38px;"));
			// The inner form is 778 − 2×10 = 758px wide.
			assertTrue(out.contains("style=\"width:758px; height:38px; margin-top:0px; margin-right:10px;"));
			// label 2 columns, value 4 (form widthScale 1:2 over colspan 2)
			assertTrue(out.contains("<td colspan=\"2\">\t\t\t\t\t\t\t\t<div class=\"dw-sform-textinput-label-ext\">"));
			assertTrue(out.contains("new FieldSet("));
			assertTrue(out.contains("new SForm("));
		}
		finally
		{
			ThemeNames.THEME_TYPE = theme;
		}
	}

	@Test
	public void extThemeNarrowLabelWidthGivesLineHeights() throws Exception
	{
		// The height depends on the theme, so ext is set for this test and restored afterwards.
		String theme = ThemeNames.THEME_TYPE;
		ThemeNames.THEME_TYPE = "ext";
		try
		{
			// "Name" needs 4 * 6 = 24px: 3 lines of 14px in 10px
			assertEquals(42, FormUtil.calcTextContentHeight("Name", 10));
		}
		finally
		{
			ThemeNames.THEME_TYPE = theme;
		}
	}

	@Test
	public void assistKeyWithSpacesAroundPlus() throws Exception
	{
		ButtonTagImpl button = new ButtonTagImpl();
		// The spaces around + are ignored, so S gives key code 83.
		button.setAssistKey("Ctrl + S");
		// assistKeyObject is a JSON string inside the JSON: its quotes are escaped
		assertTrue(button.toJSON().contains("\\\"keyCodes\\\":[83]"));
	}

	@Test
	public void radioWithZeroCountPerRowPutsOneOptionPerRow() throws Exception
	{
		RadioTagImpl radio = new RadioTagImpl();
		radio.setName("aac004");
		// 0 per row is handled like 1: each option ends its table row.
		radio.setCountPerRow(0);
		LinkedHashMap<String, String> codes = new LinkedHashMap<String, String>();
		codes.put("1", "male");
		codes.put("2", "female");
		radio.setCodeMap(codes);
		assertTrue(radio.genHTML().contains("male</label></td></tr><tr><td>"));
	}

	@Test
	public void horizontalLayoutSharesWidthAmongFillChildren() throws Exception
	{
		FixedImpl root = new FixedImpl(0, 0);
		// With tag type 2 the children are laid side by side, as the widths below show.
		root.setTagType(2);
		FixedImpl fixed = new FixedImpl(0, 0);
		fixed.setFixContentWidth(100);
		fixed.setMarginLeft(10);
		FixedImpl fill1 = new FixedImpl(2, 2);
		FixedImpl fill2 = new FixedImpl(2, 2);
		fill2.setMinWidth(300);
		// Hidden and placed between the fill children, it still takes no width or height and no
		// share of the remainder.
		FixedImpl hidden = new FixedImpl(2, 2);
		hidden.setHidden(true);
		root.addChild(fixed);
		root.addChild(fill1);
		root.addChild(hidden);
		root.addChild(fill2);

		// Width is handed out before height.
		root.handleWidth(1000);
		root.handleHeight(50);

		assertEquals(110, fixed.getBoxWidth());
		assertEquals(100, fixed.getContentWidth());
		// 1000 - 110 = 890 left: fill1 needs 10, fill2 its minimum 300; the 580 left is shared
		assertEquals(10 + 290, fill1.getBoxWidth());
		assertEquals(300 + 290, fill2.getBoxWidth());
		assertEquals(0, hidden.getBoxWidth());
		assertEquals(0, hidden.getBoxHeight());
		// A fill child in this row takes the full height passed in.
		assertEquals(50, fill1.getBoxHeight());
	}

	@Test
	public void verticalLayoutGivesFillChildrenTheRest() throws Exception
	{
		FixedImpl root = new FixedImpl(2, 2);
		// With tag type 0 the children stack, and the content height is the box minus padding and
		// border: 200 − 5 − 1 = 194.
		root.setTagType(0);
		root.setPaddingTop(5);
		root.setBorderBottom(1);
		// Height mode 1 takes calculateHeight's 30 as content height; width mode 2 fills.
		FixedImpl auto = new FixedImpl(1, 2);
		auto.setMarginTop(4);
		FixedImpl fill = new FixedImpl(2, 2);
		fill.setMinHeight(20);
		root.addChild(auto);
		root.addChild(fill);

		root.handleWidth(300);
		root.handleHeight(200);

		assertEquals(194, root.getContentHeight());
		// auto: calculateHeight() 30 plus margin 4
		assertEquals(34, auto.getBoxHeight());
		assertEquals(30, auto.getContentHeight());
		// The fill child gets 194 − 34 = 160, more than its minimum of 20, and the root's full
		// 300px width.
		assertEquals(160, fill.getBoxHeight());
		assertEquals(300, fill.getBoxWidth());
		// toJSON carries the box height handed in.
		assertTrue(root.toJSON().contains("\"boxHeight\":200"));
	}

	/** an element with fixed answers for the hooks */
	private static class FixedImpl extends SImpl
	{
		private static final long serialVersionUID = 1L;

		FixedImpl(int heightMode, int widthMode)
		{
			// The first constructor argument is the height mode and the second the width mode.
			setHeightMode(heightMode);
			setWidthMode(widthMode);
		}

		public void init()
		{
		}

		public String genHTML()
		{
			return "";
		}

		public String genJS()
		{
			return "";
		}

		public int calculateHeight()
		{
			// Fixed content height: with the 4px margin, the auto child in the vertical test gets
			// box height 34.
			return 30;
		}

		public int calculateWidth()
		{
			// Fixed content width: it is fill1's 10px need in the horizontal test.
			return 10;
		}

		public void addAfterInitJS(String afterInitJS)
		{
		}
	}
}
