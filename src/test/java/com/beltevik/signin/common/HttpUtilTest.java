package com.beltevik.signin.common;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beltevik.signin.AppTestBase;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

/** A request that fails in any way reaches the screen's handler as a network error. */
public class HttpUtilTest extends AppTestBase {

	private static int reply(boolean post, String url) {
		int[] got = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
			}
		};
		if (post) {
			new HttpUtil().sendPostRequest(url, new HashMap<String, String>(), handler, 1);
		} else {
			new HttpUtil().sendGetRequest(url, new HashMap<String, String>(), handler, 1);
		}
		waitUntil(() -> got[0] != 0);
		return got[0];
	}

	@Test
	public void failedRequestsGiveNetworkError() throws Exception {
		// HTTP errors: the replacement answers 404 to an unknown endpoint and 405 to GET
		assertEquals(Constant.HTTPCODE_NETWORK_ERROR, reply(true, server.baseUrl() + "noSuchEndpoint"));
		assertEquals(Constant.HTTPCODE_NETWORK_ERROR, reply(false, server.baseUrl() + "login"));

		// the connection drops in the middle of a reply's body
		try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = dropping.accept()) {
					s.getInputStream().read(new byte[1024]);
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n"
							.getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertEquals(Constant.HTTPCODE_NETWORK_ERROR,
					reply(false, "http://127.0.0.1:" + dropping.getLocalPort() + "/"));
		}
	}
}
