/*
 * Downloads one game resource (map, skin, texture pack, plugin, sound or addon) on a background
 * thread, falling back through a chain of rewritten URLs, proxy IPs and DNS-resolved IPs until one
 * attempt succeeds. doInBackground picks the broadcast action and file name from the resource's
 * base type id, then calls downloadFile for each attempt; downloadFile configures an OkHttp
 * request and delegates to performDownload. performDownload saves the body, checks its MD5 and
 * post-processes the file per type (unzip worlds, extract sounds, unpack textures, copy skins to
 * the gallery). On success the resource is recorded in the local database on a shared executor.
 * onPostExecute broadcasts the final result code to the UI.
 */
package com.selbezo.app.task;

import com.selbezo.netapi.http.HttpEngine;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.addon.AddonFragmentFactory;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.resource.DownloadedIdStore;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.duowan.groundhog.mctools.cache.CacheManager;
import com.google.gson.Gson;
import com.privonix.smartdns.SmartDns;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.log.CrashHandler;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.sound.SoundCache;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.entity.ContributeReviewDetailsEntity;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.util.LauncherMiscUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;
import com.selbezo.util.network.HttpClientHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.nio.channels.NotYetConnectedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 资源下载任务
 */
public class ResourceDownloadTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Log tag shared by every instance; set from the simple class name.
	 */
	static String	TAG					= ResourceDownloadTask.class.getSimpleName();
	/**
	 * Resource being downloaded; its base type id selects the whole per-type branch logic, and
	 * several of its fields (type name, version, md5, status, user id) are written back before it
	 * is saved.
	 */
	private McResources resource;
	/**
	 * Passed unchanged to ZipUtils.extractWorldZip when a map is unpacked.
	 */
	private long sourceId;
	/**
	 * Directory relative to external storage where files are saved when no cache path applies;
	 * also used to locate an addon zip after download.
	 */
	private String targetDir;
	private final Activity activity;
	/**
	 * Download URL given by the caller; when null, doInBackground falls back to the resource's
	 * address.
	 */
	private String url;
	/**
	 * Broadcast action for progress and result intents; chosen in doInBackground from the base
	 * type id and also compared in performDownload and broadcastResult to choose type-specific
	 * work.
	 */
	String progressAction = "";
	String titlePrefix = "";
	String displayName = "";
	/**
	 * Sent as the result extra with each progress broadcast; starts as downloading and is switched
	 * to reTry before every fallback attempt so listeners can tell a retry from the first try.
	 */
	int resultCode = DownloadResultType.downloading.getCode();
	/**
	 * Short description of the last attempt's outcome, reset to null at the start of each
	 * downloadFile call and copied into failure statistics after each attempt.
	 */
	private String resultMessage;
	/**
	 * HTTP-DNS lookup result, fetched at most once per task and only when no server override is
	 * set; its IP list drives the last fallback for resource-CDN URLs.
	 */
	private SmartDns.DNS_RES dnsResult;

	/**
	 * Collects log lines for a single run; cleared at the start of doInBackground and written to
	 * logFileName at the end.
	 */
	private StringBuffer logBuffer = new StringBuffer();
	private String logFileName = "downloadResouce.txt";
	/**
	 * Used to install addon zips and to write user keys into marked behavior and resource packs
	 * inside encrypted maps.
	 */
	private AddonChecker addonManager;

	public ResourceDownloadTask(McResources t, long sourceId, String targetDir, String url, Activity activity) {
		this.resource = t;
		this.sourceId = sourceId;
		this.activity = activity;
		this.targetDir = targetDir;
		this.url = url;

		// The addon helper is created once per task from the activity, before any background work
		// runs.
		addonManager = AddonFragmentFactory.create(activity);
	}

	/**
	 * Runs on the UI thread before doInBackground and only reports a start statistic for the
	 * resource id; it publishes no progress.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		GameUtils.reportResourceStatSimple(activity, resource.getId(), 100, 1);
	}

	/**
	 * Turns each publishProgress value into a broadcast carrying the current resultCode,
	 * percentage, resource id, address and display name; errors while broadcasting are printed and
	 * ignored so they cannot stop the download.
	 */
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// A null varargs array means there is no progress value to send.
		if(progress == null){
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(progressAction);
			intent.putExtra("result", resultCode);
			intent.putExtra("progress", progress[0]);
			intent.putExtra("id", resource.getId());
			intent.putExtra("path", resource.getAddress());
			intent.putExtra("mapName", displayName);
			activity.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread with the value doInBackground returned and forwards it to
	 * broadcastResult.
	 */
	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		broadcastResult(integer);
	}

	/**
	 * Returns a DownloadResultType code: sucess (1) when some attempt succeeded, otherwise the
	 * negative code of the last failed attempt, or addonError when the addon could not be
	 * installed. Attempts run in a fixed order and each runs only if every earlier one returned a
	 * negative code.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		// Incomplete input (no URL, no MD5, or a skin zip without its zip MD5) is only reported as
		// a statistic; the download still proceeds.
		if (resource == null || StringUtil.isEmpty(url) || StringUtil.isEmpty(resource.getMd5()) ||
				(resource.getBaseTypeId() == 2 && url.endsWith(".zip") && StringUtil.isEmpty(resource.getSkinZipMd5()))) {
			StatisticsUtil.onEvent(this.activity, "dev_invalid_data_download_fail", "param", String.format("", resource.getId()));
		}

		// The URL takes priority over the stored address; all spaces are removed so host
		// replacements and extension parsing work on a compact string.
		String filePath = url != null ? url : resource.getAddress();
		filePath = filePath.replaceAll(" ", "").trim();
		String downloadTitle = "map";
		String typeFileExt = "";
		// The extension runs from the last dot to the end, lowercased; for example ".../Skin.PNG"
		// yields ".png". Skins without any dot default to ".png".
		if (filePath.contains(".")) {
			typeFileExt = filePath.substring(filePath.lastIndexOf("."), filePath.length()).toLowerCase();
		}
		// Each known base type id (1 map, 2 skin, 4 texture, 6 plugin, 9 sound, 77 addon) sets the
		// statistics label, the broadcast action and the file name used on disk; any other id
		// leaves them at their initial values. For example a skin with id 42 and ".png" is saved
		// as "42.png", and an addon with id 42 as "42.zip".
		if (resource.getBaseTypeId() == 1) {
			progressAction = "PROGRESS_DOWNLOAD_MAP";
			displayName = resource.getTitle().trim();
			titlePrefix = "";
		} else if (resource.getBaseTypeId() == 2) {
			downloadTitle = "skin";
			if (typeFileExt.length() == 0) {
				typeFileExt = ".png";
			}
			progressAction = "PROGRESS_DOWNLOAD_SKIN";
			displayName = resource.getId()+typeFileExt;
			titlePrefix = "";
		} else if (resource.getBaseTypeId() == 4) {
			downloadTitle = "texture";
			progressAction = "PROGRESS_DOWNLOAD_TEXTURE";
			displayName = TexturePackManager.getInstance().getFileName(resource);
			titlePrefix = "";
		} else if (resource.getBaseTypeId() == 6) {
			downloadTitle = "plugin";
			if (typeFileExt.length() == 0) {
				typeFileExt = "";
			}
			progressAction = "PROGRESS_DOWNLOAD_JS";
			displayName = resource.getTitle()+typeFileExt;
			titlePrefix = "";
		}else if (resource.getBaseTypeId() == 9) {
			downloadTitle = "sound";
			progressAction = "PROGRESS_DOWNLOAD_SOUND";
			displayName = SoundCache.getInstance().getFileName(resource);
			titlePrefix = "";
		}else if (resource.getBaseTypeId() == 77) {
			downloadTitle = "addon";
			progressAction = "PROGRESS_DOWNLOAD_ADDON";
			displayName = resource.getId()+".zip";
			titlePrefix = "Addon";
		}
		// The buffer is emptied so each run writes only its own log lines, starting with a line
		// break.
		logBuffer.delete(0,logBuffer.toString().length());
		logBuffer.append("\r\n");
		CrashHandler.getInstance().appendLog(logBuffer, displayName + " begin download");

		// Start event name is the type label plus a suffix, e.g. "skin_download_start".
		StatisticsUtil.onEvent(activity, downloadTitle + "_download_start", titlePrefix + "");

		//添加到已下载的列表中
		if(((MyApplication)activity.getApplication()).isLoggedIn()){
			ServiceRegistry.getImageLoader().addDownloadRecord(resource.getId(), null);
		} else {
			// Guests get a download record only the first time an id is downloaded on this device,
			// tracked by DownloadedIdStore; logged-in users get one on every download.
			if(!DownloadedIdStore.isDownloaded(activity, resource.getId())){
				DownloadedIdStore.markDownloaded(activity, resource.getId());
				ServiceRegistry.getImageLoader().addDownloadRecord(resource.getId(), null);
			}
		}
		// Fills the type name and encoded server versions before downloading; failures here are
		// printed and do not stop the download.
		try {
			if(resource.getMcType()!=null){
				resource.setTypeName(resource.getMcType().getTypeName());
			}
			if (resource instanceof ResourceDetailEntity) {
				List<McServerVersion> mcServerVersions = ((ResourceDetailEntity) resource).getVersions();
				if(mcServerVersions!=null){
					resource.setResVersion(AppUtil.encodeServerVersions(mcServerVersions));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// First attempt uses the URL as given, without a Host header and without DNS proxying.
		int result = downloadFile(filePath, progressAction, displayName, false, false);
		if(result<0){//下载不成功时换地址重试
			StatisticsUtil.onEvent(activity, downloadTitle + "_cdn_download_fail", "path", "" + filePath);
			StatisticsUtil.onEvent(activity,"dev_cdn_download_fail", "param1", String.format("",downloadTitle ,resultMessage));
			// URLs under the resource CDN path use a two-step fallback (rewritten host, then
			// DNS-resolved IPs); all other URLs use a longer chain of proxy and mirror attempts.
			if (filePath.contains("/mcresource/")) {
				
				{
					String url2 = filePath.replace("cdn-main.example", "");
					// Each retry first switches resultCode so the progress broadcasts it triggers
					// are marked as retries.
					resultCode = DownloadResultType.reTry.getCode();
					result = downloadFile(url2, progressAction, displayName, false, false);
					if(result<0){
						StatisticsUtil.onEvent(activity, downloadTitle + "_cdn_huanjuyun_download_fail", "" + url2);
						StatisticsUtil.onEvent(activity, "dev_huanjuyun_download_fail", "param1", String.format("", downloadTitle, resultMessage));
					}else{
						StatisticsUtil.onEvent(activity, downloadTitle + "_cdn_huanjuyun_download_success", "" + url2);
					}
				}
				
				if(result<0){//如果下载不成功，使用SmartDns解析出的IP下载
					if (dnsResult == null && HttpEngine.serverOverride() == null) { // 本地服务器时不查HTTP-DNS
						try {
							dnsResult = SmartDns.getByName("", 5000, 1);
						} catch (NotYetConnectedException e) {
							e.printStackTrace();
						}
					}
					// Tries each resolved IP in list order, substituting it for the CDN host and
					// passing replaceHostUrl so an explicit Host header is set; the loop stops at
					// the first success.
					if (dnsResult != null && dnsResult.success && dnsResult.IPList != null && dnsResult.IPList.size() > 0) {
						for (String host : dnsResult.IPList) {
							String ipUrl = filePath.replace("cdn-main.example", host);
							resultCode = DownloadResultType.reTry.getCode();
							result = downloadFile(ipUrl, progressAction, displayName, true, false);
							if (result < 0) {
								StatisticsUtil.onEvent(activity, downloadTitle + "_huanjuyun_ip_download_fail", "" + ipUrl);
								StatisticsUtil.onEvent(activity, "dev_huanjuyun_ip_download_fail", "param1",String.format("%s  huanjuyun_ip下载失败 : %s", downloadTitle, resultMessage));
							} else {
								StatisticsUtil.onEvent(activity, downloadTitle + "_huanjuyun_ip_download_success", "" + ipUrl);
								break;
							}
						}
					}
				}
			} else {
				{
					// Retries the same URL, this time through HTTP proxies at the IPs returned by
					// StringUtil.getDomainIps.
					result = downloadFile(filePath, progressAction, displayName, false, true);
					if(result<0){
						StatisticsUtil.onEvent(activity, "_proxy_download_fail", downloadTitle, "代理下载失败"+ resultMessage);
					}else{
						StatisticsUtil.onEvent(activity, "_proxy_download_success", downloadTitle, "代理下载成功");
					}
				}

				
				String url2;
				
				{
					// From here on each block runs only if everything before it failed, each
					// rewriting the primary file host to a different target; the chain ends after
					// the sixth fallback.
					if(result<0){
					    url2 = filePath.replace("files-primary.example", "files-mirror.example");
						resultCode = DownloadResultType.reTry.getCode();
						result = downloadFile(url2, progressAction, displayName, false, false);
						if(result<0){
							StatisticsUtil.onEvent(activity, downloadTitle + "_cdn2_download_fail", "" + url2);
							StatisticsUtil.onEvent(activity,"dev_cdn2_download_fail_download_fail", "param", String.format("%s  cdn2_download_fail下载失败 : %s",downloadTitle ,resultMessage));
						}else{
							StatisticsUtil.onEvent(activity,  downloadTitle + "_cdn2_download_success", "" + url2);
						}
					}
				}
				if(result<0){//如果下载不成功，再尝试一次
					url2 = filePath.replace("files-primary.example", "files-backup.example");
					resultCode = DownloadResultType.reTry.getCode();
					result = downloadFile(url2, progressAction, displayName, false, false);
					if(result<0){
						StatisticsUtil.onEvent(activity, downloadTitle + "_idc_download_fail", "" + url2);
						StatisticsUtil.onEvent(activity,"dev_idc_download_fail_download_fail", "param", String.format("%s  idc_download_fail下载失败 : %s",downloadTitle ,resultMessage));
					}else{
						StatisticsUtil.onEvent(activity,  downloadTitle + "_idc_download_success", "" + url2);
					}
				}
				if (result < 0) {// 如果下载不成功，则再尝试一次
					url2 = filePath.replace("files-primary.example", "");
					resultCode = DownloadResultType.reTry.getCode();
					result = downloadFile(url2, progressAction, displayName, false, false);
					if (result < 0) {
						StatisticsUtil.onEvent(activity, downloadTitle + "_specified_ip_download_fail", "指定IP1下载失败:"+url2);
					} else {
						StatisticsUtil.onEvent(activity, downloadTitle + "_specified_ip_download_success", "指定IP1下载成功:"+url2);
					}
				}
				if (result < 0) {// 如果下载不成功，则再尝试一次
					url2 = filePath.replace("files-primary.example", "");
					resultCode = DownloadResultType.reTry.getCode();
					result = downloadFile(url2, progressAction, displayName, false, false);
					if (result < 0) {
						StatisticsUtil.onEvent(activity, downloadTitle + "_specified_ip2_download_fail", "指定IP2下载失败:"+url2);
					} else {
						StatisticsUtil.onEvent(activity, downloadTitle + "_specified_ip2_download_success", "指定IP2下载成功:"+url2);
					}
				}
				if (result < 0) {// 如果下载不成功，则再尝试一次
					url2 = filePath.replace("files-primary.example", "");
					resultCode = DownloadResultType.reTry.getCode();
					result = downloadFile(url2, progressAction, displayName, false, false);
					if (result < 0) {
						StatisticsUtil.onEvent(activity, downloadTitle + "_specified_ip3_download_fail", "指定IP3下载失败:"+url2);
					} else {
						StatisticsUtil.onEvent(activity, downloadTitle + "_specified_ip3_download_success", "指定IP3下载成功:"+url2);
					}
				}
			}
		}

		// Success is the only positive code a download attempt returns, so any other value is
		// logged as a failure.
		if (result > 0) {
			CrashHandler.getInstance().appendLog(logBuffer, displayName + " success download");
		} else {
			StatisticsUtil.onEvent(activity, downloadTitle + "_final_download_fail", (String)null);
			CrashHandler.getInstance().appendLog(logBuffer, displayName + " download faild");
		}
		// The run's log is written to the log file whether the download succeeded or not.
		CrashHandler.getInstance().writeLog(logBuffer.toString(), logFileName);

		// A downloaded addon zip must also be installed; if installation fails the zip is deleted
		// and addonError replaces the success code.
		if (resource.getBaseTypeId() == 77 && result == DownloadResultType.sucess.getCode()) {
			File file = new File(Environment.getExternalStorageDirectory(), targetDir + File.separator + resource.getId() + ".zip");
			if (!registerAddon(file.getAbsolutePath())) {
				FileUtils.deleteFile(file.getPath());
				return DownloadResultType.addonError.getCode();
			}
		}
		// Records the current game install type on the resource before it is persisted.
		resource.setFromWhere(GameInstallUtil.getInstallGameType());
		if (DownloadResultType.sucess.getCode() == result) {
			// Database writes and follow-up requests run on the shared executor, so doInBackground
			// returns and the result is broadcast without waiting for them.
			ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					if (resource instanceof ContributeReviewDetailsEntity) {// 有审核详情的需要更新状态
						if (((ContributeReviewDetailsEntity) resource).verifyStatus == (long) 8) {// 如果是重提交到审核成功，则更新本地资源信息
							McResourcesDao mcResourcesDao = new McResourcesDao(activity);
							ReviewDao reviewDao = new ReviewDao(activity);
							reviewDao.deleteById(resource.getId());

							// The online detail request is retried once when the first call
							// returns null; each returned entity gets its type name and versions
							// filled before being saved as a local resource.
							Object[] paramsObjs = { "ids", String.valueOf(resource.getId()) };
							LocalRes2onlineRespone parDetailEntity = ServiceRegistry.getAccountService().fetchLocalToOnline(1, null, paramsObjs);
							if (parDetailEntity == null) {
								parDetailEntity = ServiceRegistry.getAccountService().fetchLocalToOnline(1, null, paramsObjs);
							}

							if (parDetailEntity != null && parDetailEntity.getDataItems() != null && parDetailEntity.getDataItems().size() > 0) {
								List<ResourceDetailEntity> list = parDetailEntity.getDataItems();
								if (list != null && list.size() > 0) {
									for (ResourceDetailEntity entity : list) {
										if (entity != null) {
											if(entity.getMcType()!=null){
												entity.setTypeName(entity.getMcType().getTypeName());
											}
											List<McServerVersion> mcServerVersions = entity.getVersions();
											if(mcServerVersions!=null){
												entity.setResVersion(AppUtil.encodeServerVersions(mcServerVersions));
											}
											entity.setStatus(1);//状态应为本地资源
											mcResourcesDao.save(entity);
										}
									}
								}
							}
						} else {
							ReviewDao reviewDao = new ReviewDao(activity);
							if(resource.getMcType()!=null){
								resource.setTypeName(resource.getMcType().getTypeName());
							}
							resource.setStatus(1);//状态应为本地资源
							// Reviews that are not in the resubmitted state are stored as review
							// records, keeping the verify field from the review entity.
							TBReview tbReview = reviewDao.toReview(resource);
							tbReview.verify =  ((ContributeReviewDetailsEntity)resource).verify;
							reviewDao.save(tbReview);
						}
					} else {

						McResourcesDao mcResourcesDao = new McResourcesDao(activity);
						if(resource.getMcType()!=null){
							resource.setTypeName(resource.getMcType().getTypeName());
						}
						if (resource instanceof ResourceDetailEntity) {
							List<McServerVersion> mcServerVersions = ((ResourceDetailEntity) resource).getVersions();
							if(mcServerVersions!=null){
								resource.setResVersion(AppUtil.encodeServerVersions(mcServerVersions));
							}
							// A skin downloaded as a zip was checked against the zip's MD5, so
							// that value replaces the stored MD5 before saving.
							if(resource.getBaseTypeId() == 2){
								//皮肤zip包,更新为皮肤zip包的md5
								if( url!=null && url.endsWith(".zip")){
									resource.setMd5(resource.getSkinZipMd5());
								}
							}
						}
						// Saved resources belong to the current signed-in user id and are marked
						// as local with status 1.
						resource.setUserId(MyApplication.getInstance().getSsoUserId());
						resource.setStatus(1);//状态应为本地资源
						mcResourcesDao.save(resource);
						//统计下载成功的数据
						if(((MyApplication)activity.getApplication()).isLoggedIn()){
							// Logged-in users also report the successful download to the account
							// service with the resource id.
							Object[] paramsObjs = { "oids", String.valueOf(resource.getId()) };
							ServiceRegistry.getAccountService().fetchBaseInfo(100, resource.getBaseTypeId(), null, paramsObjs);
						}
					}
					//清除下载中状态
					switch (resource.getBaseTypeId()) {
						// Removes the id from the in-progress registry that matches its type:
						// maps, skins, plugins and addons share ToolUtils.idCodeMap, while
						// textures and sounds have their own managers.
						case 1:
						case 2:
							ToolUtils.idCodeMap.remove(resource.getId());
							break;
						case 4:
							TexturePackManager.getInstance().remove(resource.getId());
							break;
						case 6:
							ToolUtils.idCodeMap.remove(resource.getId());
							break;
						case 9:
							SoundCache.getInstance().remove(resource.getId());
							break;
						case 77:
							ToolUtils.idCodeMap.remove(resource.getId());
							break;
					}

					// The usage hint dialog appears only for maps, skins and textures, only while
					// the activity is alive, only for the China game install type, and only while
					// the preference allows it.
					if(activity!=null  && !activity.isFinishing() && 
							GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()&&
							AppPreferences.isWyResourceToast(activity)) {
						if(resource.getBaseTypeId() == 1 ||
								resource.getBaseTypeId() == 2 ||
								resource.getBaseTypeId() == 4){
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String content = "我-本地资源管理-游戏地图-右上角导入-选择地图";

									if(resource.getBaseTypeId()==2){
										content = "我-本地资源管理-皮肤-自定义皮肤-选择皮肤";
									}else if(resource.getBaseTypeId()==4){
										content = "我-本地资源管理-材质光影-右上角导入-选择材质";
									}
									content += "\"</font>即可使用资源";
									// Shown on the UI thread because this code runs on an executor
									// thread; the content names the in-app menu path for the
									// resource type.
									DialogHelper.showCheckBoxDialog(activity, "", "" + content, "", null, true, new ArgsCallback() {
										@Override
										public void handle(Object... args) {
											// The callback's second argument is the checkbox
											// state; a checked box turns the hint off for later
											// downloads.
											if (args != null && args.length == 2) {
												AppPreferences.setWyResourceToast(activity, !Boolean.valueOf(args[1].toString()).booleanValue());
											}
										}
									});
								}
							});
						}
						
					}
				}
			});

		}
		// This value reaches onPostExecute, which broadcasts it.
		return result;
	}

	/**
	 * 下载文件
	 * @param filePath 下载的链接地址
	 * @param progressAction 下载的广播标识
	 * @param fileName 下载的文件名
	 * @param replaceHostUrl 是否添加Host请求头
	 * @param isUseDNS 是否通过解析出的IP代理下载
	 */
	public int downloadFile(String filePath, String progressAction, String fileName,boolean replaceHostUrl, boolean isUseDNS) {
		// Publishes 0 first so listeners see each attempt restart from the beginning.
		Log.d(TAG, "begin download: " + filePath);
		publishProgress(0);
		resultMessage = null;
		// A new builder derived from the shared client, so timeouts and any proxy set here affect
		// only this attempt; connect and write allow 120 s, read 180 s.
		OkHttpClient.Builder builder = HttpClientHolder.client.newBuilder()
				.connectTimeout(120000, TimeUnit.MILLISECONDS).writeTimeout(120000, TimeUnit.MILLISECONDS)
				.readTimeout(180000, TimeUnit.MILLISECONDS);

		Request.Builder struc = new Request.Builder().url(filePath);
		// An explicit Host header is set when the URL host has been swapped for a raw IP.
		if (replaceHostUrl) {
			struc = struc.header("Host", "");
		}
		// With isUseDNS the download is routed through HTTP proxies on port 80 at each IP resolved
		// for the URL's domain; without it, or when no IP is found, a single direct attempt is
		// made.
		List<String> ipList = isUseDNS ? StringUtil.getDomainIps(filePath) : null;
		if(ipList!=null && ipList.size()>0){
			int resutl = DownloadResultType.noNetwork.getCode();
			// Returns on the first successful IP; otherwise the result of the last tried IP, or
			// noNetwork if every entry was empty.
			for(String ip:ipList){
				if(StringUtil.isEmpty(ip)) continue;
				String[] ipAddress = ip.split("\\.");
				byte[] buffer = new byte[ipAddress.length];
				int s = 0;
				for (String ipString : ipAddress) {
					buffer[s] = (byte) Integer.parseInt(ipString);
					s++;
				}
				// If the byte array is not a valid address length, the proxy is not changed and
				// the attempt still runs with whatever proxy the builder already holds.
				try {
					builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(buffer), 80)));
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
				resutl = performDownload(struc, builder, fileName);
				if(resutl == DownloadResultType.sucess.getCode())return resutl;
			}
			return resutl;
		}else{
			return performDownload(struc, builder, fileName);
		}
	}

	/**
	 * 执行一次下载，并按资源类型处理下载好的文件
	 */
	private int performDownload(Request.Builder struc, OkHttpClient.Builder builder,
			String fileName) {
		FileOutputStream fos = null;
		// Defaults to the download file name; for maps it is replaced by the top-level folder
		// found inside the extracted zip.
		String tableName = fileName;
		String typeName = "";

		// Maps the broadcast action back to the label used in success and failure statistics.
		if (progressAction.equals("PROGRESS_DOWNLOAD_MAP")) {
			typeName = "map";
		} else if (progressAction.equals("PROGRESS_DOWNLOAD_SKIN")) {
			typeName = "skin";
		} else if (progressAction.equals("PROGRESS_DOWNLOAD_TEXTURE")) {
			typeName = "texture";
		} else if (progressAction.equals("PROGRESS_DOWNLOAD_JS")) {
			typeName = "plugin";
		} else if (progressAction.equals("PROGRESS_DOWNLOAD_SOUND")) {
			typeName = "sound";
		}else if (progressAction.equals("PROGRESS_DOWNLOAD_ADDON")) {
			typeName = "addon";
		}
		Response response = null;
		InputStream is = null;
		try {
			Request request = struc.build();
			response = builder.build().newCall(request).execute();
			// Any non-2xx response, or a null one, falls through to the else branch and returns
			// unKnowError with the status in resultMessage.
			if (response != null && response.isSuccessful()) {
				File savePath = null;
				// For the China game install type the save directory comes from the cache manager
				// for this base type; otherwise, or when it has no path, it is targetDir under
				// external storage.
				if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
					String path = CacheManager.getInstance(this.activity.getApplicationContext()).getPath(resource.getBaseTypeId());
					if(path !=null) {
						savePath = new File(path);
						savePath = savePath.getAbsoluteFile();
					}
				}

				if(savePath == null) {
					savePath = new File(Environment.getExternalStorageDirectory(), targetDir).getAbsoluteFile();
				}
				if (!savePath.exists()) {
					savePath.mkdirs();
				}
				String saveFilePath = savePath + File.separator + fileName;
				// Rejects file names that would resolve outside the save directory, for example
				// one containing "../".
				if (!isInsideDir(savePath, new File(saveFilePath))) {
					CrashHandler.getInstance().appendLog(logBuffer, displayName + " invalid file name");
					resultMessage = "invalid file name";
					return DownloadResultType.unKnowError.getCode();
				}
				fos = new FileOutputStream(saveFilePath);
				is = response.body().byteStream();
				byte[] buffer = new byte[1024];
				int ch = 0;
				int count = 0;
				// 文件总长度
				long length = response.body().contentLength();
				// Copies the body in 1 KB chunks and counts bytes to derive the percentage shown
				// to listeners.
				while ((ch = is.read(buffer)) != -1) {
					fos.write(buffer, 0, ch);
					count += ch;
					// Percentage of bytes received; for example 512 of 2048 bytes gives 25.
					int result = (int) (((float) count / length) * 100);
					// Time in 500 ms buckets, so progress is published at most once per bucket and
					// only when the percentage changed, except that 100 is always published.
					long timeNow = System.currentTimeMillis()/500;

					if((result==100)||(timeNow > lastProgressTime && lastProgress!=result)){
						publishProgress(result);
						lastProgressTime = timeNow;
						lastProgress = result;
					}
				}
				// 校验下载文件的MD5
				boolean md5Ok;
				// The MD5 is computed over the whole saved file and compared by the resource
				// itself, before any unzipping or copying.
				String md5 = new MD5().getMD5(new File(saveFilePath));
				md5Ok = resource.checkMd5(saveFilePath, md5);
				if(!md5Ok){// MD5不一致，记录日志并删除文件
					CrashHandler.getInstance().appendLog(logBuffer, displayName + " localMd5:" + md5 + ",serverMd5:" + resource.getMd5());
					File file = new File(savePath + File.separator + fileName);
					file.deleteOnExit();
					resultMessage = String.format("md5 error server md5:%s, local md5:%s", resource.getMd5(), md5);
					return DownloadResultType.md5Error.getCode();
				}

				// Maps are world zips: they are extracted, repaired, keyed if encrypted, then the
				// zip is deleted and success or unzipError is returned directly from this branch.
				if (progressAction.equals("PROGRESS_DOWNLOAD_MAP")) {
					File file = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
					String levelPath = file.getPath();
					try {
						if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
							//中文版地图解压到importWorlds目录
							levelPath = savePath + "/importWorlds/";
							// The returned string is an entry path inside the zip; its first
							// segment names the world folder, e.g. "MyWorld/level.dat" gives
							// "MyWorld".
							String test = ZipUtils.extractWorldZip(savePath + File.separator + fileName, levelPath, "GBK", true,resource.getId(),sourceId, GameInstallUtil.getChinaRootPath()+File.separator+"/importWorlds/");
							if(test!=null && test.indexOf("/") > -1){
								tableName = test.substring(0, test.indexOf("/"));
							}
							StatisticsUtil.onEvent(activity, "wy_download_map", (Map) null);
						}else{
							//国际版地图解压到游戏存档目录
							String tempTableName = ZipUtils.extractWorldZip(savePath + File.separator + fileName, levelPath, "GBK", true,resource.getId(),sourceId, GameInstallUtil.getWorldsPath());
							if(tempTableName!=null && tempTableName.indexOf("/") > -1){
								tableName =  tempTableName.substring(0, tempTableName.indexOf("/"));//获取内容的第一层上的文件名称
							}
						}
						// A world folder that has only level.dat_old gets it renamed to level.dat.
						File levelDat = new File(levelPath + File.separator + tableName,"level.dat");
						if(!levelDat.exists()){//检测有没有level.dat文件，并进行重命名
							File levelDatOld = new File(levelPath + File.separator + tableName,"level.dat_old");
							if(levelDatOld.exists()){
								levelDatOld.renameTo(new File(levelPath + File.separator + tableName, "level.dat"));
							}
						}

						// Encrypted maps (type 2) get a .user.key file holding the encrypted JSON
						// of the user id and the MD5 of .level.key; a null encrypt type throws
						// here and the map is reported as unzipError.
						if(resource.getEncryptType().intValue() == 2) {
							// 加密地图：把用户ID和.level.key的md5加密写入.user.key
							Map<String, String> keyMap = null;
							FileOutputStream keyFos = null;
							try {
								File levelKeyFile = new File(levelPath + File.separator + tableName, ".level.key");
								if (levelKeyFile.exists()) {
									keyMap = new HashMap<String, String>();
									md5 = new MD5().getMD5(levelKeyFile);
									File userKeyFile = new File(levelPath + File.separator + tableName, ".user.key");// 新建用户一对一关系

									userKeyFile.deleteOnExit();
									userKeyFile.createNewFile();
									keyMap.put("userId", String.valueOf(MyApplication.getInstance().getSsoUserId()));
									keyMap.put("", md5);
									Gson gson = new Gson();
									byte[] encyrptData = LauncherMiscUtil.encryptFileData(gson.toJson(keyMap).getBytes());
									keyFos = new FileOutputStream(userKeyFile);
									keyFos.write(encyrptData);
									keyMap.clear();
								}

								// 检查存档中带json-mc标识的行为包和资源包
								File behaviorPacks = new File(levelPath + "/" + tableName, "behavior_packs");
								// Each behavior pack folder holding a pack_manifest.json-mc marker
								// gets a user key written by the addon helper; resource packs
								// below are handled the same way.
								if(behaviorPacks.exists() && behaviorPacks.isDirectory()){
									File[] files = behaviorPacks.listFiles();
									if(files!=null && files.length > 0){
										for(File fileItem : files){
											File flag = new File(fileItem, "pack_manifest.json-mc");
											if(flag.exists()){
												addonManager.writeUserKey(fileItem);
											}
										}
									}
								}
								File resource_packs = new File(levelPath + "/" + tableName, "resource_packs");
								if(resource_packs.exists() && resource_packs.isDirectory()){
									File[] files = resource_packs.listFiles();
									if(files!=null && files.length > 0){
										for(File fileItem : files){
											File flag = new File(fileItem, "pack_manifest.json-mc");
											if(flag.exists()){
												addonManager.writeUserKey(fileItem);
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (keyFos != null) {
									keyFos.flush();
									keyFos.close();
								}
							}
						}

						// The world zip is removed after a successful extraction; the catch below
						// removes it too on failure.
						FileUtils.deleteFile(savePath + File.separator + fileName);// 删除zip包
						StatisticsUtil.onEvent(activity, typeName+"_download_successful", resource.getTitle()+"");
						resultMessage = "sucess";
						return DownloadResultType.sucess.getCode();
					} catch (Exception e) {
						FileUtils.deleteFile(savePath + File.separator + fileName);
						StatisticsUtil.onEvent(activity, typeName + "_download_unzip_error", resource.getTitle() + "");
						CrashHandler.getInstance().appendLog(logBuffer, displayName + " download unzip error time is " + e.getMessage());
						resultMessage = String.format("map unzip exception:%s", e.getMessage());
						return DownloadResultType.unzipError.getCode();
					}
				} else if (progressAction.equals("PROGRESS_DOWNLOAD_SOUND")) {
					// 声音资源解压后删除zip包
					ZipUtils.extractZip(savePath + File.separator + fileName, savePath.getAbsolutePath(), "GBK");
					// Sound zips are extracted into the save directory and then removed.
					FileUtils.deleteFile(savePath + File.separator + fileName);
				} else if (resource.getBaseTypeId() == 4) {
					if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
						StatisticsUtil.onEvent(activity, "wy_download_texture", (Map) null);
					}else{
						// Outside the China game install type, texture packs are unpacked by
						// TextureManager from the id-named zip.
						TextureManager.getInstance(this.activity).unzipPack(resource.getId() + ".zip", resource.getResVersion());
						if (resource.getEncryptType().intValue() == 2) {// 加密就检测texture.key的md5
							File textureKeyFile = new File(TexturePackManager.getInstance().getResourcePackDir(), resource.getId() + File.separator + ".texture.key");
							if (textureKeyFile.exists()) {
								// For encrypted packs the MD5 of .texture.key replaces the
								// resource MD5 that is later saved.
								md5 = new MD5().getMD5(textureKeyFile);
								resource.setMd5(md5);// 此时把key的md5作服务器端的md5做校验
							}
						}
					}
				} else if(resource.getBaseTypeId() == 2) {
					if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
						/*将图片拷贝到系统相册中*/
						File srcFile = new File(saveFilePath);
						// For the China game install type, skins are copied to the public Pictures
						// folder and scanned so they appear in the device gallery.
						if(srcFile.exists()) {
							File destFile = new File(Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES), fileName);
							FileUtils.copyFile(srcFile,destFile);
							MediaScannerConnection.scanFile(activity,new String[]{destFile.getAbsolutePath()},null,null);
						}
					}
				}
				// Types with no extra processing (plugins, addons, and textures or skins in the
				// other install types) reach success here after the MD5 check.
				StatisticsUtil.onEvent(activity, typeName+"_download_successful", resource.getTitle()+"");
				resultMessage = "sucess";
				return DownloadResultType.sucess.getCode();
			} else {

				// The raw response object is appended to the log before the status is read.
				CrashHandler.getInstance().appendLog(logBuffer, displayName + " download faild Unexpected code is " + response);
				if(response!=null){
					resultMessage = String.format("response code : %d, msg: %s", response.code(), response.message());
				}else{
					resultMessage = "download response is null";
				}
				
				return DownloadResultType.unKnowError.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an I/O failure in the directory check or the stream copy,
			// is classified here into a result code.
			StatisticsUtil.onEvent(activity,"dev_download_exception", "param",e.getMessage());
			String netWorkType = null;
			try {
				netWorkType = NetToolUtil.getActiveNetworkTypeName(activity);
				if (netWorkType != null) {
					CrashHandler.getInstance().appendLog(logBuffer, displayName + "download error time is " + e.getMessage() + "" + NetToolUtil.cachedLocation + "" + netWorkType);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			// A full disk is detected from the exception message; the user is told on the UI
			// thread and noSpace is returned.
			if(e.getMessage()!= null && e.getMessage().contains("No space left on device")){
				final ResourceDownloadTask self = this;
				self.resultMessage = "No space left on device";
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(self.activity, "存储空间不足！");
						}
					});
				}
				return DownloadResultType.noSpace.getCode();
			}else{
				// A null network type is treated as being offline, giving noNetwork; otherwise the
				// message is matched against known phrases.
				if (netWorkType != null) {
					StatisticsUtil.onEvent(activity,typeName +"_download_fail", titlePrefix + resource.getTitle() + "" + NetToolUtil.cachedLocation + "" + netWorkType + "" + e.getMessage());
					String errMsg = e.getLocalizedMessage();
					e.printStackTrace();
					if (errMsg == null) {
						resultMessage = "unknow error";
						return DownloadResultType.unKnowError.getCode();
					}
					// Phrases are checked in order and the first match decides the code: host
					// resolution, timeout, connection reset, missing file, refused connection;
					// anything else is unKnowError.
					int index = errMsg.indexOf("Unable to resolve host");
					if (index >= 0) {
						resultMessage = "Unable to resolve host";
						return DownloadResultType.unableResolveHost.getCode();
					}
					index = errMsg.indexOf("timed out");
					if (index >= 0) {
						resultMessage = "timed out";
						return DownloadResultType.timeOut.getCode();
					}
					index = errMsg.indexOf("reset by peer");
					if (index >= 0) {
						resultMessage = "reset by peer";
						return DownloadResultType.econnreset.getCode();
					}
					index = errMsg.indexOf("No such file");
					if (index >= 0) {
						resultMessage = "No such file";
						return DownloadResultType.noSuchFile.getCode();
					}
					index = errMsg.indexOf("refused");
					if (index >= 0) {
						resultMessage = "refused";
						return DownloadResultType.refused.getCode();
					}
					if(response!=null){
						resultMessage = String.format("response code : %d, msg: %s", response.code(), response.message());
					}else{
						resultMessage = "download response is null";
					}
					return DownloadResultType.unKnowError.getCode();
				}else{
					StatisticsUtil.onEvent(activity, typeName+"_download_fail", titlePrefix + resource.getTitle() + ",没有连接网络");
					resultMessage = "没有连接网络";
					return DownloadResultType.noNetwork.getCode();
				}
			}
		} finally {
			// Input and output streams are closed on every return path; close failures are only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Last published percentage and 500 ms bucket; kept on the task, so they carry over between
	 * attempts of the same task.
	 */
	private int lastProgress = 0;
	private long lastProgressTime = 0;

	/**
	 * Compares canonical paths so "..", "." and symbolic links are resolved first; for example
	 * /sdcard/a/../b.zip becomes /sdcard/b.zip and fails the prefix /sdcard/a/.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /sdcard/ab from passing as inside
		// /sdcard/a.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * 添加扩展
	 * @param zipPath 扩展zip包的路径
	 */
	public boolean registerAddon(String zipPath) {

		try {

			// Type name and encoded versions are filled first because they are copied into the
			// addon item below.
			if (resource.getMcType() != null) {
				resource.setTypeName(resource.getMcType().getTypeName());
			}

			if (resource instanceof ResourceDetailEntity) {
				List<McServerVersion> mcServerVersions = ((ResourceDetailEntity) resource).getVersions();
				if(mcServerVersions!=null){
					resource.setResVersion(AppUtil.encodeServerVersions(mcServerVersions));
				}
			}

			// Copies the resource's descriptive fields into a new addon item pointing at the
			// downloaded zip, with comeFrom set to 0 and the current user id.
			AddonItem addonItem = new AddonItem();
			addonItem.setId(resource.getId());
			addonItem.setName(resource.getTitle());
			addonItem.setComeFrom(0);
			addonItem.setCoverImage(resource.getCoverImage());
			addonItem.setResVersion(resource.getResVersion());
			addonItem.setCreateTime(resource.getCreateTime());
			addonItem.setDatabaseTime(resource.getDatabaseTime());
			addonItem.setTypeName(resource.getTypeName());
			addonItem.setZipPath(zipPath);
			addonItem.setAddress(resource.getAddress());
			addonItem.setBriefDesc(resource.getBriefDesc());// 简介
			addonItem.setEncryptType(resource.getEncryptType());
			addonItem.setUserId(MyApplication.getInstance().getSsoUserId());
			addonItem.setMd5(resource.getMd5());//保存addon图标文件的md5值

			// Installation result decides the outcome; any exception while building or installing
			// returns false, and the caller then deletes the zip.
			return addonManager.installFromZip(addonItem);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Clears the in-progress entry for the resource type and sends a final broadcast with progress
	 * 100 and the result code; any exception is printed so the UI thread is not interrupted.
	 */
	private void broadcastResult(Integer integer) {
		if(integer == null){
			return;
		}

		try {
			String version = "";
			// Maps are removed from ToolUtils.idStateMap here, while skins, plugins and addons use
			// ToolUtils.idCodeMap.
			if (progressAction.equals("PROGRESS_DOWNLOAD_MAP")) {
				ToolUtils.idStateMap.remove(resource.getId());
			} else if (progressAction.equals("PROGRESS_DOWNLOAD_SKIN") || progressAction.equals("PROGRESS_DOWNLOAD_JS")) {
				ToolUtils.idCodeMap.remove(resource.getId());
			} else if (progressAction.equals("PROGRESS_DOWNLOAD_TEXTURE")) {
				TexturePackManager.getInstance().remove(resource.getId());
			} else if (progressAction.equals("PROGRESS_DOWNLOAD_SOUND")){
				SoundCache.getInstance().remove(resource.getId());
			} else if(progressAction.equals("PROGRESS_DOWNLOAD_ADDON")){
				ToolUtils.idCodeMap.remove(resource.getId());
			}

			// The version extra is filled only for detailed resources that carry server versions.
			if (resource instanceof ResourceDetailEntity) {
				List<McServerVersion> mcServerVersions = ((ResourceDetailEntity) resource).getVersions();
				if(mcServerVersions!=null){
					version = AppUtil.encodeServerVersions(mcServerVersions);
				}
			}

			//发送广播给界面
			if (activity != null) {
				// Sent only while an activity reference exists; listeners match it by the same
				// action used for progress updates.
				Intent intent = new Intent();
				intent.setAction(progressAction);
				intent.putExtra("result", integer);
				intent.putExtra("progress", 100);
				intent.putExtra("id", resource.getId());
				intent.putExtra("path", targetDir == null ? resource.getAddress() : resultCode);
				intent.putExtra("mapName", displayName);
				intent.putExtra("version", version);
				activity.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}




	/**
	 * 资源下载相关状态返回信息枚举 0:downloading, reTry(10), sucess(1), unKnowError(-1)
	 * , unableResolveHost(-2), no space(-3), timeout(-4),
	 * econnreset(-5),noNetwork(-6), noSuchFile(-7), refused(-8),
	 * unzipError(-9), addonError(-10), md5Error(-11);
	 */
	public enum DownloadResultType {
		/**
		 * Codes stay unique: success is 1, in-progress 0, retry 10, and every failure negative,
		 * which is why callers test failure with result < 0.
		 */
		downloading(0, ""), 
		reTry(10, ""), 
		sucess(1, ""), 
		unKnowError(-1, ""), 
		unableResolveHost(-2, ""), 
		noSpace(-3, ""), 
		timeOut(-4, ""), 
		econnreset(-5, ""), 
		noNetwork(-6, "连接不到服务器"), 
		noSuchFile(-7, ""), 
		refused(-8, ""), 
		unzipError(-9, ""), 
		addonError(-10, ""),
		md5Error(-11, "");
		
		/**
		 * Display text for the code, used by getName.
		 */
		private String name;
		private int code;

		private DownloadResultType(int code, String name) {
			this.name = name;
			this.code = code;
		}

		/**
		 * Linear search over all constants; returns null when no constant has the given code.
		 */
		public static String getName(int code) {
			for (DownloadResultType type : DownloadResultType.values()) {
				if (type.getCode() == code) {
					return type.name;
				}
			}
			return null;
		}

		public String getName() {
			return name;
		}

		public int getCode() {
			return code;
		}
	}



}
