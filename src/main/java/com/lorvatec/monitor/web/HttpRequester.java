/*
 * Posts one URL-encoded form field to a server and returns the response body. request picks the
 * Apache HttpClient path on Froyo and below and HttpURLConnection otherwise. Both paths send the
 * same SDKV, Flag, AK and MAC headers and use a 20 s connect and read timeout. Both return the
 * body on 200, the string "413" on 413, and an empty string for other statuses or caught
 * exceptions.
 */
package com.lorvatec.monitor.web;

import android.content.Context;
import android.os.Build;

import com.lorvatec.monitor.utils.ConfigPrefs;
import com.lorvatec.monitor.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * post请求：低版本系统采用HttpClient，其他采用HttpURLConnection
 */
public class HttpRequester {
	
	/**
	 * Milliseconds, used for both the connect timeout and the socket or read timeout.
	 */
	public static final int TIMEOUT_MS=20000;
	public static final String HEADER_SDKV="SDKV";
	public static final String HEADER_FLAG="Flag";
	public static final String HEADER_AK="AK";
	public static final String HEADER_MAC="MAC";

	public static String request(String address,String fieldName,String message, Context context) {
		// FROYO is API level 8, so levels 1 to 8 take the HttpClient path.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			return requestByHttpClient(address, fieldName, message, context);
		}else{
			return requestByUrlConnection(address, fieldName, message, context);
		}
	}

	 public static String requestByHttpClient(String address,String fieldName,String message, Context context) {

		HttpClient client = null;
		String result = "";
		try {
			client = new DefaultHttpClient();
			// Timeouts are set on the client's parameters before the request is built.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
			HttpPost post = new HttpPost(address);
			// The "facility2" form gets the longer SDKV value; a null fieldName throws before any
			// request is made.
			post.setHeader(HEADER_SDKV,fieldName.equals("facility2") ? "3.6.2|170919":"3.6.2");
			post.setHeader(HEADER_FLAG,"0");
			post.setHeader(HEADER_AK,ConfigPrefs.getInstance(context).getAppKey());
			post.setHeader(HEADER_MAC,DeviceUtils.getMacAddress(context));
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair(fieldName, message));
			post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			HttpResponse response = client.execute(post);
			// Only 200 reads the entity. A 413 maps to the literal "413" so callers can tell an
			// oversized body apart, and other codes leave the result empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TOO_LONG) {
				result = "413";
			}

		} catch (Throwable t) {
		} finally {
			// Each call builds its own client, so its connection manager is shut down after every
			// call.
			client.getConnectionManager().shutdown();
		}
		return result;

	}
	
	public static String requestByUrlConnection(String address,String fieldName,String message,Context context){
		
		String result = "";
		HttpURLConnection connection = null;
		InputStream in = null;
		PrintWriter pw = null;
		String encode = "utf-8";
		ByteArrayOutputStream bos =null; 
		byte[] bytes = new byte[1024]; 
		try {
			URL url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Output must be enabled before getOutputStream is called, or the body cannot be
			// written.
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setRequestProperty(HEADER_SDKV,fieldName.equals("facility2") ? "3.6.2|170919":"3.6.2");
			connection.setRequestProperty(HEADER_FLAG,"0");
			connection.setRequestProperty(HEADER_AK,ConfigPrefs.getInstance(context).getAppKey());
			connection.setRequestProperty(HEADER_MAC,DeviceUtils.getMacAddress(context));
			// URLEncoder output is ASCII, so the writer's default charset does not change the
			// bytes sent.
			pw = new PrintWriter(connection.getOutputStream());
			// The body is URL-encoded as UTF-8, matching the HttpClient path.
			pw.print(URLEncoder.encode(fieldName, encode) + "=" + URLEncoder.encode(message, encode));
			pw.flush();
			// Closing the writer completes the body before getResponseCode waits for the reply.
			pw.close();
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				in = connection.getInputStream();
				bos = new ByteArrayOutputStream(); 
				int len = 0; 
				// Copies the body in 1024-byte chunks until read returns -1, then decodes the
				// collected bytes as UTF-8.
				while (-1 != (len = in.read(bytes))) { 
					bos.write(bytes, 0, len); 
				}
				bos.flush(); 
				result = bos.toString(encode); 
			}else if(HttpURLConnection.HTTP_ENTITY_TOO_LARGE == connection.getResponseCode()){
				result = "413";
			}
		} catch (Exception e) { 
				// A caught exception leaves the result as the empty string.
				e.printStackTrace();
		} finally { 
			// 关闭输入流、输出流 
			if (in != null) { 
				try { 
					in.close(); 
				} catch (IOException e) { 
					e.printStackTrace();
				} 
			} 
			if (bos != null) { 
				try { 
					bos.close(); 
				} catch (IOException e) { 
					e.printStackTrace();
				} 
			} 
		}
		return result;
		
		
	}

}
