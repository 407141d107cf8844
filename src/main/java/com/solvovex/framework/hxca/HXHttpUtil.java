/*
 * Performs one HTTP GET and returns the response body only when the status is 200; any other
 * status returns null, which the filter treats like an empty reply. I/O failures, including on
 * close, are wrapped in ServletException.
 */
package com.solvovex.framework.hxca;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HXHttpUtil {
	public static String request(String url) throws ServletException {
		org.apache.http.impl.client.CloseableHttpClient httpClient = null;
		String resultJson = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				resultJson = EntityUtils.toString(entity);
			}
		} catch (IOException e) {
			throw new ServletException(e);
		} finally {
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (IOException e) {
					throw new ServletException(e);
				}
			}
		}
		return resultJson;
	}
}
