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
		radio.setCountPerRow(2);
		start(radio, form, pc);
		radio.doEndTag();

		MRadioTag hiddenRadio = new MRadioTag();
		hiddenRadio.setName("hid");
		hiddenRadio.setArrayCode("1:a");
		hiddenRadio.setHidden(true);
		start(hiddenRadio, form, pc);
		hiddenRadio.doEndTag();

		form.doEndTag();
		body.doEndTag();

		String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		// text input row 3+3+40+1+1 = 48, radio 2 rows of 30 -> 3+3+60+1+1 = 68, hidden radio 0
		assertTrue(out, out.contains("height:116px;"));
		assertTrue(out, out.contains("<input name=\"aac004\" type=\"radio\" tabIndex=-1 value=\"2\"/>female</label></td></tr><tr>"));
		assertTrue(out.contains("<td style=\"display:none;\"><table class=\"dw-mform-mradio\""));
		assertTrue(out.contains("new MForm("));
		assertTrue(out.contains("new MTextInput("));
		assertTrue(out.contains("new MRadio("));
	}
}
