/*
 * Sends a bitmap as the whole PNG body of one POST and reads the reply as UTF-8 text. The
 * connection is disconnected in finally on every path.
 */
package com.beltevik.signin.common;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads an image. Callers run postImg on their own thread; it returns the reply's text, or ""
 * when the request fails.
 */
public class HttpXmlClient {

	public static String postImg(String url, Bitmap bitmap) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/png");
			OutputStream out = conn.getOutputStream();
			// Quality 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			StringBuilder data = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			// Lines are joined with no separator, so a multi-line reply comes back as one line.
			while ((line = reader.readLine()) != null) {
				data.append(line);
			}
			reader.close();
			return data.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
