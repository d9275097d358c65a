/*
 * Groups Android network and storage helpers around file downloads. downloadFile checks the URL,
 * external storage and target directory, then derives a client with longer timeouts from the
 * shared HttpClientHolder client. It may route through an HTTP proxy taken from
 * StringUtil.getDomainIps, and hands off to doDownload, which streams to disk, posts progress to a
 * Handler and maps failures onto DownloadResultType. getLocation chains getActiveNetworkTypeName,
 * getIpAddress2 and lookupLocation, whose result is kept in the static cachedLocation.
 */
package com.selbezo.util;

import com.selbezo.netapi.http.HttpEngine;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.util.network.HttpClientHolder;
import com.selbezo.util.network.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetToolUtil {
	/**
	 * isDebugChannel is true only while channel equals debugChannel. channel is public and can be
	 * reassigned, and defaultChannel is not read here.
	 */
	public static String channel = "official", defaultChannel = "aliyun", debugChannel = "yydebug";  //yydebug为调试渠道号
	/**
	 * lookupLocation sets this after its first non-blank result. From then on every lookup returns
	 * it without a request, whatever IP is passed.
	 */
	public static String cachedLocation="";
	/**
	 * Each constant carries a code (1 for success, a distinct negative number for each failure), a
	 * user-facing message and its own retry flag.
	 */
	public static enum DownloadResultType
	{
		sucess(1,"下载成功",false),unKnowError(-1,"下载失败，请检查网络后重试。(多次失败请通过反馈系统告知我们)",true),unableResolveHost(-2,"下载失败，请检查网络或稍后重试",true),storageStateError(-3,"储存卡不可用，请检查",false),
		savePathError(-4, "下载失败，请检查保存路径是否可写",false)  ,
		noSpace(-5, "存储空间不足,请检查存储卡状态",false)  ,noNetwork(-6, "亲，您没有连网哦",false)  ,
		noSuchFile(-7,"下载失败，请稍后再试",true),refused(-8,"服务器请求失败，请稍后再试",true),
		fileMd5Error(-9,"下载的数据不完整,请重新下载或反馈给官方人员",true),timeOut(-10,"连接超时，请检查网络或稍后重试",true),
		econnreset(-11,"下载失败，请检查网络或稍后重试",true),urlIsNull(-12,"下载失败，下载地址为空",true);
		private String name;
		private int code;
		private boolean reTry=true;
		private DownloadResultType(int code,String name,boolean ret)
		{
			this.name=name;
			this.code=code;
			this.reTry=ret;
		}
		public static String getName(int code)
		{
			for(DownloadResultType ddt:DownloadResultType.values())
			{
				if(ddt.getCode()==code)
					return ddt.name;
			}
			return null;
		}
		public String getName()
		{
			return this.name;
		}
		public int getCode()
		{
			return this.code;
		}
		public boolean getReTry()
		{
			return reTry;
		}  
		/**
		 * Codes are unique, so this effectively matches by constant. The set equals the constants
		 * whose reTry is true, except fileMd5Error, which retries but does not count as a network
		 * failure.
		 */
		public static boolean netFail(DownloadResultType drt) {
			if(drt.code== unableResolveHost.code|| drt.code==timeOut.code
					|| drt.code==noSuchFile.code|| drt.code==refused.code||drt.code==econnreset.code || drt.code==unKnowError.code || drt.code==urlIsNull.code)
		         return true;
			else
				return false;
		}
	}
	/**
	 * Returns null only when no network is active. Otherwise ip may still be null, and the result
	 * is the cached or newly built text, or an empty string on failure.
	 */
	public static String getLocation(Context context)   //返回(国家，省，市)
	{
    	String netModel = getActiveNetworkTypeName(context);		//获取联网类型
    	if(netModel!=null)
    	{
    		String ip = getIpAddress2(context,netModel);			//获取联网ip

    		String data=lookupLocation(ip);
    		return data;
    	}else
    		return null;
	}
	public static boolean isDebugChannel()
	{
		return (channel!=null && channel.equals(debugChannel));
	}
	
	public static boolean isNetworkAvailable(Context context){		//判定有无网络
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);			//使用ConnectivityManager获得活动连接
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info!=null && info.isAvailable();
		}catch(Exception e){
			e.printStackTrace();
			return true;	//异常时默认认定有网络
		}
	}
	public static boolean isWifiConnected(Context context)		//判定wifi连接状态
	{
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info!=null && info.getType() == ConnectivityManager.TYPE_WIFI;
		}catch(Exception e){
			e.printStackTrace();
			return true;	//异常时默认认定wifi
		}
	}
	/**
	 * Unlike the two checks above, this has no try block, so a failing service lookup propagates
	 * to the caller. getIpAddress2 compares the returned name with "WIFI".
	 */
	public static String getActiveNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);			//使用ConnectivityManager获得活动连接
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return info.getTypeName();
		else
			return null;
	}  
	
	public static String intToIp(int ip) {  				//将地址转化成ip
		// The int holds the first octet in its lowest byte, so 0x0101A8C0 gives 192.168.1.1.
		// Masking after each shift drops sign bits, so the top octet still prints as 0-255.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	public static String getIpAddress2(Context context, String netModel) {  	//获取ipv4地址
		try {  
	        if (netModel.equals("WIFI")) {  
	            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	            return intToIp(wifiInfo.getIpAddress());  
	        } else {  
	            // Takes the first non-loopback IPv4 address in enumeration order, so with several
	            // interfaces the result depends on their order. Returns null when there is none.
	            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();  
	            while (interfaces.hasMoreElements()) {  
	                NetworkInterface intf = interfaces.nextElement();  
	                Enumeration<InetAddress> addresses = intf.getInetAddresses();  
	                while (addresses.hasMoreElements()) {  
	                    InetAddress inetAddress = addresses.nextElement();  
	                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {  
	                        return inetAddress.getHostAddress().toString();  
	                    }  
	                }  
	            }  
	        }  
	    } catch (Exception ex) {  
	        ex.printStackTrace();  
	    }  
	    return null;
	}   

	
	public static String lookupLocation(String ip){			//查询联网ip

		String content="";
		try{
			if(cachedLocation!=null && cachedLocation.length()>0)
				  return cachedLocation;
			
			String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&ip"+ip;
			
			String response=HttpRequest.get((CharSequence) url).body();
			if(response!=null && response.length()>0){
				Gson gson=new Gson();
				 Map<String, Object> retMap = gson.fromJson(response,
	                     new TypeToken<Map<String, Object>>() {}.getType());
				 if(retMap!=null){
					Object country=null;
					Object province=null;
					Object city=null;
					
						 country=retMap.get("country");
						 province=retMap.get("province");
						 city=retMap.get("city");	
						// Fields are joined with commas only when present: country and province
						// alone give "country,province", while a missing country leaves a leading
						// comma. A non-string value throws ClassCastException, which is caught
						// below, and keeps the text built so far.
						if(country!=null)
							content=(String)retMap.get("country");
						if(province!=null)
							content=content+","+(String)retMap.get("province");
						if(city!=null)
							content=content+","+(String)retMap.get("city");
				 }
			}
		}catch( Exception cx ){
			cx.printStackTrace();
		}
		// Only non-blank results are cached, so a failed lookup is retried on the next call.
		// Failure returns an empty string, not null.
		if(content.trim().length()>0)
			cachedLocation=content;
		return content;
	}
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableStorage() { // 取得sdcard可用空间
		if (isSdCardMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());			//文件系统状态
			long blockSize = stat.getBlockSize();		//每个数据块的大小（单位字节)
			long availableBlocks = stat.getAvailableBlocks();		//可供应用程序使用的空闲数据块数量
			// For example, 4096-byte blocks with 1000 free give 4,096,000 bytes. -1 means storage
			// is unmounted, and doDownload compares that value against the content length.
			return blockSize * availableBlocks; 		//返回字节数
		}else
			return -1L;

	}
	

	public static DownloadResultType downloadFile(final String url
			,String savePath,Handler handler, StringBuffer sb,final Context context)
	{
		if(url==null || url.isEmpty())
			return DownloadResultType.urlIsNull;
		//外储卡是否挂载
		String sdStatus = Environment.getExternalStorageState();
	    if (!sdStatus.equals(Environment.MEDIA_MOUNTED))    	// 检测sd是否可用
	        return DownloadResultType.storageStateError;       
	    try {
			// If savePath has no parent, getParentFile returns null, and the resulting exception
			// is reported as savePathError, the same as an unwritable directory.
			if(!(new File(savePath).getParentFile().exists()))
				(new File(savePath)).getParentFile().mkdirs();  //依据父路径，建目录
			if(!(new File(savePath).getParentFile().canWrite()))
				return DownloadResultType.savePathError;
		} catch (Exception e) {
			return DownloadResultType.savePathError;
		}

		// newBuilder shares the holder client's pool and settings but leaves that client
		// unchanged, so only this download gets the longer timeouts.
		OkHttpClient.Builder okHttpClientBuilder = HttpClientHolder.client.newBuilder()
				.connectTimeout(120000, TimeUnit.MILLISECONDS) //设置连接超时
				.readTimeout(120000, TimeUnit.MILLISECONDS) //设置读超时
				.writeTimeout(180000, TimeUnit.MILLISECONDS); //设置写超时
		Request.Builder requestBuilder = new Request.Builder().url(url);
		// r starts as unKnowError, so the check below always passes, and this is also the result
		// if no download is attempted.
		DownloadResultType r= DownloadResultType.unKnowError;


		if(r.getCode()!=DownloadResultType.sucess.getCode()) {
			//添加 host设置
			List<String> ips = StringUtil.getDomainIps(url);
			if(ips!=null && ips.size()>0){
				// Only the first non-empty entry is used: it becomes an HTTP proxy on port 80, one
				// download runs, and the loop breaks. If every entry is empty, the loop ends with
				// no download and unKnowError is returned.
				for(String host:ips) {
					if (StringUtil.isEmpty(host)) {
						continue;
					}
					String[] ip = host.split("\\.");
					byte[] addressBytes = new byte[ip.length];
					int i = 0;
					for (String part : ip) {
						addressBytes[i] = (byte) Integer.parseInt(part);
						i++;
					}
					try {
						okHttpClientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(addressBytes), 80)));
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					r = doDownload(requestBuilder, okHttpClientBuilder, savePath, handler, sb, context);
					break;

				}
			}else{
				r=doDownload(requestBuilder, okHttpClientBuilder, savePath, handler, sb, context);
			}
		}
		return r;
	}

	private static DownloadResultType doDownload(Request.Builder requestBuilder ,OkHttpClient.Builder okHttpClientBuilder,
												 String savePath,Handler handler, StringBuffer sb,final Context context){
		Request request = requestBuilder.build();
		FileOutputStream os = null;
		InputStream is = null;

		try {
			// Any non-2xx response maps to unKnowError without touching the file.
			Response mResponse = okHttpClientBuilder.build().newCall(request).execute();
			if (mResponse.isSuccessful()) {

				String folderPath = new File(savePath).getParentFile().getAbsolutePath();
				File folder = new File(folderPath);
				if(!folder.exists()) {
					folder.mkdirs();
				}
				File fn = new File(savePath);
				// Opening the stream creates or truncates the target before the space check, so a
				// noSpace result leaves an empty file behind.
				os = new FileOutputStream(fn);
				long tatolSize = mResponse.body().contentLength();		//获取源文件大小
				// contentLength is -1 when unknown, so the check passes. When storage is
				// unmounted, getAvailableStorage is also -1, and any known positive length returns
				// noSpace.
				if ((tatolSize >getAvailableStorage())) {		//大于剩余空间
					return DownloadResultType.noSpace ;
				} else {
					long lastProgressTime,currentProgressTime;

					is = mResponse.body().byteStream();
					int percent = 0 ;
					int hasRead = 0,length;
					int lastPercent= percent ;
					byte[] bys = new byte[1024];
					currentProgressTime = lastProgressTime = 0 ;
					while ((length=is.read(bys))!=-1)   //或可以直接使用缓冲流
					{
						os.write(bys, 0, length);
						hasRead += length;
						if (handler != null) {
							// For example, 512 of 2048 bytes gives 25. Time is counted in 500 ms
							// slots, and a message goes out only when both slot and percent have
							// changed since the last one, or when the percent reaches 100.
							percent = (int) ((float) hasRead / tatolSize * 100);
							currentProgressTime = System.currentTimeMillis()/ 500;
							if(percent!=100 && (currentProgressTime<=lastProgressTime || lastPercent==percent))
								continue ;
							handler.sendEmptyMessage(percent);		//当前的百分比，
							lastProgressTime = currentProgressTime ;
							lastPercent = percent ;
						}
					}
					return DownloadResultType.sucess;
				}
			} else {
				return DownloadResultType.unKnowError;
			}
		} catch (Exception e) {
			// The caller's buffer receives the raw message, and when the message is non-null a
			// statistics event carries it too.
			if (sb != null) {
				sb.append("download Exception->" + e.getMessage());
			}
			String errorMsg = e.getLocalizedMessage();
			e.printStackTrace();
			if (errorMsg!=null) {
				StatisticsUtil.onEvent(context, "download_exception/"+e.getMessage(), (String) null);
				// Substrings are tested in this order and the first match wins, so a message
				// containing both "Failed to connect to" and "refused" yields refused. A null
				// message gives unKnowError with no statistics event.
				if (errorMsg.indexOf("Unable to resolve host") >= 0) {
					return DownloadResultType.unableResolveHost;
				} else if (errorMsg.indexOf("timed out") >= 0) {
					return DownloadResultType.timeOut;
				}else if(errorMsg.indexOf("reset by peer") >= 0)
				{
					return DownloadResultType.econnreset;
				}else if(errorMsg.indexOf("No such file") >= 0)
				{
					return DownloadResultType.noSuchFile;
				}else if(errorMsg.indexOf("refused") >= 0)
				{
					return DownloadResultType.refused;
				}else if(errorMsg.indexOf("No space left on device") >= 0)
				{
					return DownloadResultType.noSpace;
				}else if(errorMsg.indexOf("Failed to connect to") >= 0)
				{
					return DownloadResultType.econnreset;
				}else if(errorMsg.indexOf("unexpected end of stream") >= 0)
				{
					return DownloadResultType.econnreset;
				}
				else {
					return DownloadResultType.unKnowError;
				}
			}else {
				return DownloadResultType.unKnowError;
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	
	public static void checkRedirect(Context context, String urlstr){
		try {  
            URL url = new URL(HttpEngine.localize(urlstr));  
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
            urlConn.setConnectTimeout(10 * 1000);  
            urlConn.setReadTimeout(10 * 1000);  

            // 我们不使用 HttpURLConnection 的自动重定向功能(urlConn.setInstanceFollowRedirects(true);)，否则只能得到真实的 URL，而要自己处理301或者 302等HTTP状态码。
            urlConn.setInstanceFollowRedirects(false);  
  
            int code = urlConn.getResponseCode();  
            // Only 301 and 302 are reported; other codes send nothing. The logged url is the
            // original string, while ip comes from the host of the localized URL.
            if (code == 301 || code == 302) {  
                String redirectTo = urlConn.getHeaderField("Location");  
                InetAddress address = InetAddress.getByName(url.getHost());  
                String ip = address.getHostAddress();  
                HashMap<String, String> info = new HashMap<String, String>();  
                info.put("url", urlstr);  
                info.put("redirect", redirectTo);  
                info.put("ip", ip);
                
                StatisticsUtil.onEvent(context,"down_url_redirect", info);
            }
  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
	}

	/**
	 * 上报下载失败的地址
	 */
	public static void reportFailedUrl(Context context, String url) {
		StatisticsUtil.reportError(context, "download_fail_url", url);
	}
}
