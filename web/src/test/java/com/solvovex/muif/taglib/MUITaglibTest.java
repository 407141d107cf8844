/*
 * Tests the mobile UI tag library by driving tag handlers by hand against Spring mock servlet
 * objects, as a JSP container would. Each tag gets the shared page context and its parent, then
 * doStartTag, and children call doEndTag before their parent does. One test builds a body holding
 * a hidden panel, a form with four widgets and a diy block, then checks the markup and script
 * calls written to the response. The other test checks only the start code of a frame tag.
 */
package com.solvovex.muif.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.muif.taglib.body.MUIBodyTag;
import com.solvovex.muif.taglib.diy.MUIDiyTag;
import com.solvovex.muif.taglib.mFrame.MUIMFrameTag;
import com.solvovex.muif.taglib.mform.MUIFormTag;
import com.solvovex.muif.taglib.mform.widgets.MUIRadioTag;
import com.solvovex.muif.taglib.mform.widgets.MUISingleDropdownTag;
import com.solvovex.muif.taglib.mform.widgets.MUIStringBoxTag;
import com.solvovex.muif.taglib.panel.MUIPanelTag;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Renders muibody > (hidden panel, muiform > string box, dropdown, vertical radio, hidden radio).
 */
public class MUITaglibTest
{
	/**
	 * Sets the page context and parent before doStartTag, as a container does; the code doStartTag
	 * returns is ignored.
	 */
	private static void start(Tag tag, Tag parent, MockPageContext pc) throws Exception
	{
		tag.setPageContext(pc);
		tag.setParent(parent);
		tag.doStartTag();
	}

	@Test
	public void formStacksWidgetsAndHiddenOnesTakeNoSpace() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The form width checked below comes from this value: 360 minus 1px left and right margins
		// gives 358px.
		request.setParameter("_width", "360");
		request.setParameter("_height", "640");
		MockPageContext pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());

		MUIBodyTag body = new MUIBodyTag();
		// The body is the root, so its parent is null.
		start(body, null, pc);

		MUIPanelTag panel = new MUIPanelTag();
		panel.setName("hiddenPanel");
		panel.setHeight("100");
		panel.setHidden(true);
		panel.setBackgroundColor("#fff");
		start(panel, body, pc);
		// The panel ends before the form starts, so the two are siblings under the body.
		panel.doEndTag();

		MUIFormTag form = new MUIFormTag();
		form.setName("uf");
		start(form, body, pc);

		MUIStringBoxTag text = new MUIStringBoxTag();
		text.setName("aac003");
		start(text, form, pc);
		text.doEndTag();

		MUISingleDropdownTag dropdown = new MUISingleDropdownTag();
		dropdown.setName("aac005");
		dropdown.setArrayCode("01:a,02:b");
		start(dropdown, form, pc);
		dropdown.doEndTag();

		MUIRadioTag radio = new MUIRadioTag();
		radio.setName("aac004");
		radio.setArrayCode("1:male,2:female");
		radio.setValueLayout("vertical");
		start(radio, form, pc);
		radio.doEndTag();

		MUIRadioTag hiddenRadio = new MUIRadioTag();
		hiddenRadio.setName("hid");
		hiddenRadio.setArrayCode("1:a");
		// Hidden, so it adds no height: the form stays at 40 + 40 + 2 × 30 = 140px.
		hiddenRadio.setHidden(true);
		start(hiddenRadio, form, pc);
		hiddenRadio.doEndTag();

		// The form ends only after all four widgets have ended.
		form.doEndTag();

		MUIDiyTag diy = new MUIDiyTag();
		diy.setInnerHTML("<b>hi</b>");
		start(diy, body, pc);
		diy.doEndTag();
		body.doEndTag();

		// Output written through the page context is read back from the mock response as one
		// string.
		String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		// hidden panel: no size and display:none; (the ';' keeps the background rule apart)
		assertTrue(out, out.contains("height:0px; width:0px;"));
		assertTrue(out, out.contains("display:none;  background-color:#fff;"));
		// string box 40 + dropdown 40 + radio 2 rows of 30; form margins left/right 1
		assertTrue(out, out.contains("class=\"dw-mui-mform\" style=\"width:358px; height:140px;"));
		// In "1:male", the part before the colon becomes the input value and the part after
		// becomes the label text.
		assertTrue(out, out.contains("<input name=\"aac004\" type=\"radio\" value=\"1\"/>male</label>"));
		assertTrue(out, out.contains("new MUIForm("));
		assertTrue(out, out.contains("new MUIStringBox("));
		assertTrue(out, out.contains("new MUISingleDropdown("));
		assertTrue(out, out.contains("new MUIRadio("));
		// a diy block shows the HTML given in its innerHTML attribute
		assertTrue(out, out.contains("<b>hi</b></div>"));
	}

	@Test
	public void frameIncludesItsBody() throws Exception
	{
		MUIMFrameTag frame = new MUIMFrameTag();
		frame.setPageContext(new MockPageContext());
		// EVAL_BODY_INCLUDE means the frame's body is written straight into the current output; a
		// default mock page context is enough for this check.
		assertEquals(Tag.EVAL_BODY_INCLUDE, frame.doStartTag());
	}
}
