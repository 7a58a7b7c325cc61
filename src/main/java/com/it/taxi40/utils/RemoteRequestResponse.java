/*
 * Base class for HTTP POST calls: subclasses pass a URL and form parameters, which are URL-encoded
 * as UTF-8, and get the 2xx body back or null. Each call builds its own client with a
 * single-connection manager over the shared socket registry. serverUrl can send every request to
 * another host through a system property, and https goes through TlsSocketFactory, which layers
 * platform TLS with host-name checking over a plain socket.
 */
package com.it.taxi40.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RemoteRequestResponse {
	/**
	 * Timeouts in ms: 15 s to connect and to get a connection from the manager, 30 s of silence
	 * while reading.
	 */
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(15000).setConnectionRequestTimeout(15000).setSocketTimeout(30000).build();
	private static final Registry<ConnectionSocketFactory> SOCKETS = RegistryBuilder.<ConnectionSocketFactory>create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TlsSocketFactory()).build();

	protected String doPostAndExecute(String url, ArrayList<NameValuePair> params) {
		return doPostAndExecute(url, new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
	}

	/** The response body, or null on any failure (no connection, status other than 2xx). */
	protected String doPostAndExecute(String url, HttpEntity entity) {
		// A new client per call, closed by try-with-resources together with its connection
		// manager; nothing is pooled between calls.
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(CONFIG)
				.setConnectionManager(new BasicHttpClientConnectionManager(SOCKETS)).build()) {
			HttpPost post = new HttpPost(serverUrl(url));
			post.setEntity(entity);
			try (CloseableHttpResponse response = client.execute(post)) {
				int status = response.getStatusLine().getStatusCode();
				// The body is read before the status check so the entity is consumed inside the
				// response's try block; a non-2xx body is then dropped.
				String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
				return (status >= 200 && status < 300) ? body : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** With the system property taxi40.server set, its scheme, host and port replace the url's (path and query kept). */
	private static String serverUrl(String url) {
		String server = System.getProperty("taxi40.server");
		int host = url.indexOf("://");
		// A url without "://" is returned unchanged.
		if (server == null || server.isEmpty() || host < 0)
			return url;
		int end = host + 3;
		while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?')
			end++;
		String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
		return base + url.substring(end);
	}

	/**
	 * TLS from the platform's default SSLSocketFactory, verifying the host name. HttpClient's own SSLConnectionSocketFactory
	 * cannot load next to the Android platform's older org.apache.http.conn.ssl classes (NoSuchFieldError AllowAllHostnameVerifier.INSTANCE).
	 */
	private static final class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote, InetSocketAddress local,
				HttpContext context) throws IOException {
			// Opens the TCP connection through the plain factory, then wraps it in TLS for the
			// same host name and port.
			return createLayeredSocket(super.connectSocket(timeout, socket, host, remote, local, context), host.getHostName(),
					remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true: closing the SSL socket also closes the underlying TCP socket.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			// Makes the handshake check the certificate against the host name.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			// Handshaking here makes certificate or name failures throw IOException at connect
			// time, which doPostAndExecute turns into null.
			ssl.startHandshake();
			return ssl;
		}
	}
}
