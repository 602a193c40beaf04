/*
 * Runs one HTTP GET or form-encoded POST per call on a new background thread and reports the
 * outcome to an Android Handler by message code. sendGetRequest and sendPostRequest each start a
 * WorkingThread and keep it in t, and getData reads the response text from that thread. So the
 * text should be read only after the handler receives msgId, and it belongs to the most recently
 * started request. A failure reaches the handler as 440 or 441 instead of msgId.
 */
package com.beltevik.signin.common;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {

	/**
	 * Replaced on every send. An earlier thread keeps running, but its data can no longer be
	 * reached through getData.
	 */
	private WorkingThread t = null;
	
	public void sendGetRequest(String urlStr,Map<String,String> paramMap, Handler requestHandler, int msgId) {
		t = new WorkingThread(requestHandler, urlStr,paramMap, msgId, Method.get);
		t.start();
	}

	public void sendPostRequest(String urlStr,Map<String,String> paramMap, Handler requestHandler, int msgId) {
		t = new WorkingThread(requestHandler, urlStr,paramMap, msgId, Method.post);
		t.start();
	}
	
	/**
	 * Needs at least one prior send, because t starts as null.
	 */
	public String getData(){
		return t.getData();
	}

	private enum Method{
		post,get
	}

	class WorkingThread extends Thread {
		private Handler handler = null;
		private String urlString = null;
		private int msgId = -1;
		private Map<String,String> paramMap = null;
		/**
		 * Starts empty. GET replaces it in readStream, while POST appends response lines to it.
		 */
		private String data = "";
		private Method method;

		public WorkingThread(Handler handler, String urlString,Map<String,String> params, int msgId,Method method) {
			super();
			this.handler = handler;
			this.urlString = urlString;
			this.paramMap = params;
			this.msgId = msgId;
			this.method = method;

		}

		public String getData() {
			return data;
		}

		/**
		 * The handler gets msgId only after data is filled. On an IOException it gets 441 when the
		 * message text tells of no route to host, and otherwise 440.
		 */
		public void run() {
			URL url = null;
			HttpURLConnection conn = null;
			
			try {
				url = new URL(urlString);
				conn = (HttpURLConnection)url.openConnection();
				if (method == Method.get)
					getGetData(conn);
				else
					getPostData(conn);

				// workDone
				Message msg = handler.obtainMessage(msgId);
				handler.sendMessage(msg);
				
			} catch (IOException e) {
				// String.valueOf turns a null exception message into "null", which matches neither
				// phrase and so yields 440.
				String exMsg = String.valueOf(e.getMessage());
				if(exMsg.contains(Constant.NETWORK_ERROR)){
					Message msg = handler.obtainMessage(Constant.HTTPCODE_NETWORK_ERROR);
					handler.sendMessage(msg);
				}else if(exMsg.contains(Constant.NETWORK_NO_ROUTE)){
					Message msg = handler.obtainMessage(Constant.HTTPCODE_NETWORK_NO_ROUTE);
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage(Constant.HTTPCODE_NETWORK_ERROR);
					handler.sendMessage(msg);
				}
				e.printStackTrace();
			} finally {
				conn.disconnect();
			}
			super.run();
		}

		/**
		 * Sends paramMap as the form body with keys written as given and values URL-encoded as
		 * UTF-8, in the map's key order. A null value is sent as empty, so {name="A B", note=null}
		 * becomes "name=A+B&note=". A null or empty map writes no body. No read timeout is set on
		 * this path.
		 */
		private void getPostData(HttpURLConnection conn) throws IOException {
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			if (paramMap != null && !paramMap.isEmpty()) {
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			
				String paramString="";
				Iterator<String> iter=paramMap.keySet().iterator();
				
				while(iter.hasNext()){
					String param = iter.next();
					
					String value = "";
					if(paramMap.get(param)!=null){
						value = URLEncoder.encode(paramMap.get(param),"utf-8");
					}
					paramString += param+"="+value;
					
					// The "&" goes only between pairs, never after the last one.
					if(iter.hasNext()){
						paramString += "&";
					}
				}
				
				out.writeBytes(paramString);

				out.flush();
				out.close();
			}

			// readLine drops line breaks, so a body of "ok\nyes" is stored as "okyes".
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String inputLine;
			while ((inputLine = reader.readLine()) != null)
				data = data + inputLine;
			reader.close();
		}
		
		private void getGetData(HttpURLConnection conn) throws ProtocolException, IOException {
			// Only GET sets a 5 second read timeout. A non-200 status throws IOException, so the
			// handler gets 440.
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			// Reading the response code is what sends the request and waits for the status.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				readStream(in);
				in.close();
			} else {
				throw new IOException("request failed");
			}
		}
		
		public static final int BUF_SIZE = 4096;
		private void readStream(InputStream in) throws IOException {
			char[] buf = new char[BUF_SIZE];
			// Resets data so that GET output replaces earlier text rather than adding to it.
			data = new String();
			InputStreamReader reader = new InputStreamReader(in);
			int size = -1;
			// Reads in chunks of up to 4096 chars until read returns -1. A failed read reaches run.
			while ((size = reader.read(buf, 0, BUF_SIZE)) > 0)
				data = data + String.copyValueOf(buf, 0, size);
		}
	}
}
