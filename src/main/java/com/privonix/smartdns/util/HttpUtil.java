/*
 * Wraps HttpURLConnection for three calls: a GET that returns the response body as text, a GET
 * with a query string whose response is never read, and a POST that sends a string body and logs
 * the status. Each URL goes through HttpEngine.localize before it is opened, each connection is
 * disconnected in finally, and failures are logged rather than thrown.
 */
package com.privonix.smartdns.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.selbezo.netapi.http.HttpEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HttpUtil {
	@SuppressLint("NewApi") 
	public static String getHttpURLConnectionResult(String host,String url, HashMap<String, String> httpHeader){

		// This stays null on any IOException, so callers receive null instead of an exception.
		String resultData = null;
		URL getUrl; 
		HttpURLConnection connection=null;
		try {
			// host and url are joined with no separator before localizing.
			getUrl = new URL(HttpEngine.localize(host+url));
			connection = (HttpURLConnection)getUrl.openConnection();
		
			 
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			// Allows 2000 ms to connect and 1500 ms per read, and a timeout surfaces as an
			// IOException, which yields null.
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(1500);
			
			if(httpHeader!=null){
				Set<String> keys = httpHeader.keySet();
				if(keys!=null){
					Iterator<String> itr =  keys.iterator();
					while(itr != null && itr.hasNext()){
						String key = itr.next();
						String val = httpHeader.get(key); 
						// addRequestProperty adds a value alongside any existing header of the
						// same name instead of replacing it.
						connection.addRequestProperty(key, val);
					}
				}
		     }
			 
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));  
			  
			StringBuffer buffer = new StringBuffer();  
			String line = "";  
			while ((line = reader.readLine()) != null) {  
			    buffer.append(line);  
			    // Every line gets a trailing newline, so a non-empty result always ends with "\n"
			    // and any CRLF endings become "\n".
			    buffer.append("\n");  
			}  
			reader.close();
			resultData = buffer.toString();
			 
		} catch (IOException e) {
			Log.i(SDnsCommon.TAG,"getHttpURLConnectionResult exception, "+"time=" + System.currentTimeMillis()
					+ " exception=" + e.toString());
			e.printStackTrace();
		}finally{
			 
			if(connection!=null){
				connection.disconnect();
			}
		}
		
		return resultData;
	}
	
	
	public static void getHttpURLConnectionXXX(String url, String listid){

		HttpURLConnection connection =null;
		try {
			// The request URL is url + "?" + listid, and opening the input stream sends the GET
			// without reading the body.
			connection = (HttpURLConnection) new URL(HttpEngine.localize(new String(url) + "?" + new String(listid)))
					.openConnection();
			if (connection == null) {
				Log.i(SDnsCommon.TAG,"fail to url.openConnection");
				return;
			}
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			 
			connection.getInputStream();
			 
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("smartdns","getHttpURLConnectionXXX exception, "+"errmsg:"+e.toString());
			 
		}
		finally{
			if(null!=connection){
				connection.disconnect();
			}
			
		}
	}
	
	public static void postHttpURLConnectionXXX(String url, String listid){

		HttpURLConnection connection=null;
		try {
			connection = (HttpURLConnection) new URL(HttpEngine.localize(new String(url))).openConnection();
			if (connection == null) {
				Log.i(SDnsCommon.TAG,"fail to url.openConnection");
				return;
			}
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(5000);
			connection.setDoOutput(true);
			// listid is encoded with the platform default charset, and getResponseCode below
			// completes the request.
			connection.getOutputStream().write(listid.getBytes());
			connection.getOutputStream().flush();
			int resCode = connection.getResponseCode();
			
			// Any status other than 200, including other 2xx codes, is logged as a failure.
			if(resCode!=200){
				Log.i("smartdns","fail to post http data, rescode="+resCode);
			}else{
				Log.i("smartdns","post http data success");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("smartdns","postHttpURLConnectionXXX exception, "+"errmsg:"+e.toString());
		}finally{
			if(null!=connection){
				connection.disconnect();
			}
			
		}
	}

}
