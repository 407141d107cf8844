/*
 * Drives the mobile JSP tag classes by hand on a Spring MockPageContext and checks the HTML and
 * script they write, then tests MGridDataSource sums and its required check. Tags are started
 * parent first and ended child first, as a JSP container would run them. Each child is given its
 * enclosing tag as parent, and the form's height is the sum of its children's rows.
 */
package com.solvovex.framework.mobileTaglib;

import static org.junit.Assert.assertTrue;

import com.solvovex.framework.mobileTaglib.mbody.MBodyTag;
import com.solvovex.framework.mobileTaglib.mform.MFormTag;
import com.solvovex.framework.mobileTaglib.mform.widgets.MRadioTag;
import com.solvovex.framework.mobileTaglib.mform.widgets.MTextInputTag;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Renders mbody > mform > (text input, radio, hidden radio) through the tag classes.
 */
public class MTaglibTest
{
	/**
	 * Sets the page context and parent before doStartTag, so the tag sees the page and its
	 * enclosing tag when it starts.
	 */
	private static void start(Tag tag, Tag parent, MockPageContext pc) throws Exception
	{
		tag.setPageContext(pc);
		tag.setParent(parent);
		tag.doStartTag();
	}

	@Test
	public void formRowsAddUpAndHiddenRadioTakesNoRow() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The page size the tags lay out in comes from these request parameters.
		request.setParameter("_width", "400");
		request.setParameter("_height", "700");
		MockPageContext pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());

		MBodyTag body = new MBodyTag();
		start(body, null, pc);
		MFormTag form = new MFormTag();
		form.setName("mf");
		start(form, body, pc);

		MTextInputTag text = new MTextInputTag();
		text.setName("aac003");
		text.setDataType("string");
		start(text, form, pc);
		text.doEndTag();

		MRadioTag radio = new MRadioTag();
		radio.setName("aac004");
		radio.setArrayCode("1:male,2:female,9:unknown");
		// Three options at two per row give two radio rows: male and female, then unknown.
		radio.setCountPerRow(2);
		start(radio, form, pc);
		radio.doEndTag();

		MRadioTag hiddenRadio = new MRadioTag();
		hiddenRadio.setName("hid");
		hiddenRadio.setArrayCode("1:a");
		// Hidden, so it renders in a hidden cell and adds nothing to the form's height.
		hiddenRadio.setHidden(true);
		start(hiddenRadio, form, pc);
		hiddenRadio.doEndTag();

		// Ends run innermost first: every widget, then the form, then the body.
		form.doEndTag();
		body.doEndTag();

		String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		// text input row 3+3+40+1+1 = 48, radio 2 rows of 30 -> 3+3+60+1+1 = 68, hidden radio 0
		assertTrue(out, out.contains("height:116px;"));
		// The first row closes right after the second option, showing countPerRow splitting the
		// three options.
		assertTrue(out, out.contains("<input name=\"aac004\" type=\"radio\" tabIndex=-1 value=\"2\"/>female</label></td></tr><tr>"));
		assertTrue(out.contains("<td style=\"display:none;\"><table class=\"dw-mform-mradio\""));
		// Each tag also emits a script that builds its client-side object.
		assertTrue(out.contains("new MForm("));
		assertTrue(out.contains("new MTextInput("));
		assertTrue(out.contains("new MRadio("));
	}

	@Test
	public void gridSumsTenthsAndReportsBlankRequiredNumber() throws Exception
	{
		java.util.HashMap<String, String> types = new java.util.HashMap<String, String>();
		types.put("amt", "number");
		java.util.HashMap<String, String> heads = new java.util.HashMap<String, String>();
		heads.put("amt", "amount");
		java.util.ArrayList<String> amt = new java.util.ArrayList<String>(java.util.Arrays.asList("amt"));
		// Column amt is typed number and both lists hold only amt; the row data is filled
		// afterwards.
		com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource grid =
				new com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource(types, heads, amt, amt, types, new java.util.HashMap<String, String>());
		com.solvovex.framework.util.DataStore rows = new com.solvovex.framework.util.DataStore();
		rows.put(0, "amt", 0.1);
		rows.put(1, "amt", 0.2);
		grid.fillData(rows);
		// Delta 0 demands exactly 0.3, while plain double addition of 0.1 and 0.2 gives
		// 0.30000000000000004, so the grid's sum must avoid that error.
		org.junit.Assert.assertEquals(0.3, grid.calculateAllSum().getDouble("amt"), 0);

		// a blank row's amount, with zero shown as empty, counts as missing
		grid.appendRow();
		// Check every row, treating a zero amt as empty, so the appended row's missing amount
		// fails.
		com.solvovex.framework.util.DataObject para = new com.solvovex.framework.util.DataObject();
		para.put("scope", "all");
		para.put("columnZeroDisplayAsEmptyInfo", "{\"amt\":true}");
		try
		{
			grid.checkRequired(para);
			org.junit.Assert.fail("blank required amount passed");
		}
		catch (com.solvovex.framework.exception.BusinessException e)
		{
			// Two filled rows come before the appended one, so the error names the third row.
			assertTrue(e.getMessage(), e.getMessage().contains("第3行"));
		}
	}
}
