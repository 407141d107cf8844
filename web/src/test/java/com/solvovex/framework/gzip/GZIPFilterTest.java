/*
 * Runs GZIPFilter over Spring mock requests to check that a page is gzip-compressed only when the
 * request's Accept-Encoding names gzip. Each run builds and initialises a new filter and passes
 * the request to a chain that writes a fixed UTF-8 page. It returns the response so the test can
 * read its headers and body.
 */
package com.solvovex.framework.gzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class GZIPFilterTest {

	/**
	 * Ends the chain by writing non-ASCII text through getWriter, so the filter must handle writer
	 * output and its charset.
	 */
	private static final FilterChain PAGE = new FilterChain() {
		public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
			res.setCharacterEncoding("UTF-8");
			res.getWriter().write("<html>页面</html>");
		}
	};

	private static MockHttpServletResponse run(String acceptEncoding) throws Exception {
		GZIPFilter filter = new GZIPFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/a.do");
		// Null means the request carries no Accept-Encoding header at all.
		if (acceptEncoding != null)
			req.addHeader("Accept-Encoding", acceptEncoding);
		MockHttpServletResponse res = new MockHttpServletResponse();
		filter.doFilter(req, res, PAGE);
		return res;
	}

	@Test
	public void compressesWhenClientAcceptsGzip() throws Exception {
		// gzip comes second in the list, so the filter must find it among other encodings.
		MockHttpServletResponse res = run("deflate, gzip");
		assertEquals("gzip", res.getHeader("Content-Encoding"));
		// The body, once gunzipped and decoded as UTF-8, must give back the page exactly.
		byte[] body = IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(res.getContentAsByteArray())));
		assertEquals("<html>页面</html>", new String(body, "UTF-8"));
	}

	@Test
	public void passesThroughOtherwise() throws Exception {
		MockHttpServletResponse res = run(null);
		assertNull(res.getHeader("Content-Encoding"));
		assertEquals("<html>页面</html>", res.getContentAsString());
	}
}
