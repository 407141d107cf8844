/*
 * Performs one GET through a client built for this call, whose https sockets use a TLS context
 * initialised with the JVM's default key managers, trust managers and random source. It returns
 * the body of whatever response arrives, since the status code is not checked, so an error page
 * comes back as the result. The connection pool is created and closed on every call, and failures
 * while closing are only printed.
 */
package com.solvovex.framework.hxca;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;

import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class HXHttpsUtil {

	public static String request(String url) throws ServletException {
		CloseableHttpClient chc = null;
		CloseableHttpResponse chr = null;
		String result = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// 使用默认的证书信任和主机名校验
			sslContext.init(null, null, null);
			SSLConnectionSocketFactory scsf = new SSLConnectionSocketFactory(sslContext);
			// The authentication scheme preferences take effect only if the server or a proxy
			// challenges the request.
			RequestConfig requestConfig = RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD_STRICT)
					.setExpectContinueEnabled(true).setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.DIGEST))
					.setProxyPreferredAuthSchemes(Arrays.asList(AuthSchemes.BASIC)).build();
			Registry<ConnectionSocketFactory> registryBuilder = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.INSTANCE).register("https", scsf).build();
			// The registry maps http to plain sockets and https to the TLS factory, so this method
			// can handle either scheme, though the filter sends only https URLs here.
			PoolingHttpClientConnectionManager pcm = new PoolingHttpClientConnectionManager(registryBuilder);
			chc = HttpClients.custom().setConnectionManager(pcm).setDefaultRequestConfig(requestConfig).build();
			chr = chc.execute(new HttpGet(url));
			result = EntityUtils.toString(chr.getEntity());
		} catch (IOException e) {
			throw new ServletException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new ServletException(e);
		} catch (KeyManagementException e) {
			throw new ServletException(e);
		} finally {
			try {
				if (null != chc) {
					chc.close();
				}
				if (null != chr) {
					chr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
