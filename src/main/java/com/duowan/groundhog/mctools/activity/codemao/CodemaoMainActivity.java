/*
 * Hosts a bridged WebView page and serves its calls to save, open and start scripts kept as paired
 * .bcmc and .js files in a work folder on external storage. The page calls the save, open and
 * start handlers with a JSON envelope whose param field is itself a JSON string, so each handler
 * parses twice and checks isValid before doing anything. File work runs on the shared
 * ExecutorEngine executor, and every reply goes back on the UI thread through the CallBackFunction
 * as a JsCallbackParams with code, msg and result. Start copies the chosen .js into a scripts
 * folder, records it through JsItemDao, rewrites the comma-separated js_opened preference and then
 * calls GameUtils.startMcAfterCheck. Once the page has loaded, back presses are forwarded to the
 * page's back handler, and the page decides whether the activity closes.
 */
package com.duowan.groundhog.mctools.activity.codemao;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.GameUtils;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.Constant;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodemaoMainActivity extends Activity {
	private BridgeWebView webView;
	/**
	 * Folder that every save, open and start resolves names against; isInWorkDir uses its
	 * canonical path as the allowed prefix.
	 */
	private File workDir;
	private JsItemDao jsItemStore;
	/**
	 * Set when a page finish is reported; until then back closes the activity directly, because
	 * the page cannot yet answer the back call.
	 */
	private boolean pageLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codemao_main_activity);

		initWebView();
		registerJsHandlers();
		prepareWorkDir();

		// Used only from importJsFile, which runs on a worker thread.
		jsItemStore = new JsItemDao(this);
	}

	@Override
	public void onBackPressed() {
		if (!pageLoaded) {
			finish();
		} else {
			// 执行 js back 通知
			webView.callHandler("back", "", new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					// JS的返回值
					Log.d("CODEMAO", "onBackPressed callback string:" + data);
					// 解析JS返回参数，如果JS要求退出，关闭页面
					JsCallParams<BackJsParams> back = null;
					back = (JsCallParams<BackJsParams>) JsonFileHelper
							.fromJson2(
									data,
									new TypeToken<JsCallParams<BackJsParams>>() {
									}.getType());
					if (back != null && back.param != null) {
						Type type = new TypeToken<BackJsParams>() {
						}.getType();
						back.jsp = (BackJsParams) JsonFileHelper.fromJson2(
								back.param, type);
					}
					if (back != null && back.jsp != null) {
						if (back.jsp.exit) {
							CodemaoMainActivity.this.finish();
						}
					}
				}
			});
		}
	}

	/**
	 * JavaScript and DOM storage are enabled here because both the page and the bridge run as
	 * script inside this WebView.
	 */
	private void initWebView() {
		webView = (BridgeWebView) findViewById(R.id.webview);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.setDefaultHandler(new DefaultHandler());
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new BridgeWebViewClient(webView) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs containing this host are handed to another app through ACTION_VIEW, and
				// returning true keeps the WebView from loading them; all other URLs go to the
				// bridge client.
				if (url.contains("https://www.codemao.cn")) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops any load whose certificate check fails; the error is only
				// logged and nothing is shown to the user.
				handler.cancel();
				Log.e("CODEMAO", "onReceivedSslError error:" + error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageLoaded = true;
				Log.d("CODEMAO", "onPageFinished url:" + url);
			}
		});

	}

	private void registerJsHandlers() {
		// The handler names save, open and start are the names the page uses to call in; each
		// handler gets the raw JSON and one callback for its reply.
		webView.loadUrl(HttpEngine.localize("https://mcpe-duowan.codemao.cn"));
		webView.registerHandler("save", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				handleSave(data, function);
			}
		});
		webView.registerHandler("open", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				handleOpen(data, function);
			}
		});
		webView.registerHandler("start", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				handleStart(data, function);
			}
		});
	}

	/**
	 * Creates the work folder under external storage when it is missing; the save, open and start
	 * paths all read or write inside it.
	 */
	public void prepareWorkDir() {
		workDir = new File(Environment.getExternalStorageDirectory(),
				"mctools/codemao");
		if (!workDir.exists()) {
			workDir.mkdirs();
		}
	}

	/**
	 * 返回的CODE：
	 * <ul>
	 * <li>200:保存成功</li>
	 * <li>-1:非法参数</li>
	 * <li>-2: 保存错误</li>
	 * </ul>
	 * 
	 * @param data
	 *            保存的参数
	 * @param function
	 *            JS回调
	 */
	private void handleSave(String data, final CallBackFunction function) {
		Log.d("CODEMAO", "save handler data:" + data);
		// The reply starts as success and is downgraded on error; it is final so the background
		// and UI runnables below can fill it in.
		final JsCallbackParams<JsResult> callbackParams = new JsCallbackParams<JsResult>();
		callbackParams.code = 200;
		callbackParams.msg = "Saved OK";

		final JsCallParams<SaveJsParams> p = (JsCallParams<SaveJsParams>) JsonFileHelper.fromJson2(data,
				new TypeToken<JsCallParams<SaveJsParams>>() {
				}.getType());
		if (p != null && p.param != null) {
			Type type = new TypeToken<SaveJsParams>() {
			}.getType();
			p.jsp = (SaveJsParams) JsonFileHelper.fromJson2(p.param, type);
		}
		// Both target files must resolve inside workDir: a name such as ../x resolves to the
		// parent folder, fails isInWorkDir and is answered with -1 before any thread work starts.
		if (p == null || p.jsp == null || !p.jsp.isValid()
				|| !isInWorkDir(new File(workDir, p.jsp.name + ".bcmc"))
				|| !isInWorkDir(new File(workDir, p.jsp.name + ".js"))) {
			callbackParams.code = -1;
			callbackParams.msg = "Invalid Params";
			function.onCallBack(JsonFileHelper.toJson(callbackParams));
			return;
		}

		// p.jsp is js params
		// 保存文件到本地
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				File bcmc = new File(workDir, p.jsp.name + ".bcmc");
				File js = new File(workDir, p.jsp.name + ".js");
				// With type 0 existing files are kept: for name foo with foo.bcmc present, foo1,
				// foo2 and so on are tried until neither file of the pair exists. Any other type
				// writes over foo.bcmc and foo.js.
				while (p.jsp.type == 0 && (bcmc.exists() || js.exists())) {
					i++;
					bcmc = new File(workDir, p.jsp.name + i + ".bcmc");
					js = new File(workDir, p.jsp.name + i + ".js");
				}
				boolean result = true;
				// Both writes always run; &= turns the result false if either fails, which makes
				// the reply code -2.
				result &= JsonFileHelper.writeFile(bcmc, p.jsp.bcmc);
				result &= JsonFileHelper.writeFile(js, p.jsp.js);
				final boolean saved = result;
				// i stays 0 when no renaming happened, so the original name is reported; otherwise
				// the numbered name such as foo1 goes back so the page knows what was written.
				String name = 0 < i ? p.jsp.name + i : p.jsp.name;
				Log.d("CODEMAO", "handleSave save files result:" + result
						+ ", name:" + name);
				final String savedName = name;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The saved name is put in the result even when a write failed.
						if (!saved) {
							callbackParams.code = -2;
							callbackParams.msg = "Saved Error";
						}
						SaveJsResult jr = new SaveJsResult();
						jr.name = savedName;
						callbackParams.result = jr;
						function.onCallBack(JsonFileHelper
								.toJson(callbackParams));

						// 统计 脚本保存 成功
						if (saved) {
							StatisticsUtil.onEvent(getApplicationContext(),
									"codemao_save_done", "");
						}
					}
				});
			}
		});
	}

	/**
	 * 返回的CODE：
	 * <ul>
	 * <li>200:成功</li>
	 * <li>-3:无可选的bcmc</li>
	 * <li>-4: 无法打开选中的bcmc</li>
	 * </ul>
	 * 
	 * @param data
	 *            JS传入的参数
	 * @param function
	 *            JS回调
	 */
	private void handleOpen(String data, final CallBackFunction function) {
		Log.d("CODEMAO", "open handler data:" + data);
		// The folder scan runs off the UI thread; the chooser is built in the callback, which
		// listLocalFiles delivers on the UI thread.
		listLocalFiles(".bcmc", new OnLoadLocalFilesListener() {
			@Override
			public void onLocalFiles(List<String> fileList) {
				showOpenDialog(fileList, function);
			}
		});
	}

	private void showOpenDialog(final List<String> files,
			final CallBackFunction function) {
		final JsCallbackParams<JsResult> callbackParams = new JsCallbackParams<JsResult>();
		callbackParams.code = 200;
		callbackParams.msg = "Saved OK";
		// An empty list answers -3 straight away and shows a toast instead of a dialog.
		if (files.size() == 0) {
			callbackParams.code = -3;
			callbackParams.msg = "No Available BCMC";
			function.onCallBack(JsonFileHelper.toJson(callbackParams));
			Toast.makeText(this, "本地无MOD脚本", Toast.LENGTH_SHORT).show();
			return;
		}

		// 弹出对话框供用户选择
		View contentView = getLayoutInflater().inflate(
				R.layout.codemao_mcbc_dialog, null);
		final ListView listView = (ListView) contentView.findViewById(R.id.list);
		// getItem and getItemId are never read; the click handler indexes files directly by
		// position.
		BaseAdapter adapter = new BaseAdapter() {
			private Context context = CodemaoMainActivity.this;

			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					view = new TextView(context);
					view.setTextColor(getResources().getColor(
							R.color.my_wallet_brown));
					view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					view.setGravity(Gravity.CENTER);
					view.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtil.dip2px(context, 48)));
				}
				String fullName = files.get(position);
				int dotPos = fullName.lastIndexOf(".");
				// Every entry passed the .bcmc suffix filter, so a dot is present: foo.bcmc is
				// shown as foo.
				String shortName = fullName.substring(0, dotPos);
				view.setText(shortName);
				return view;
			}
		};
		listView.setAdapter(adapter);

		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(contentView);
		// The dialog is the screen width minus 40dp wide and three quarters of the screen height.
		dlg.getWindow().setLayout(
				DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 40),
				DisplayUtil.getScreenHeight(this) * 3 / 4);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.show();

		// Closing the dialog here sends no reply, so the page gets no callback for an open the
		// user backs out of.
		contentView.findViewById(R.id.dialog_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		// A pick reads the whole file into the result's bcmc field; readFile gives null for a
		// missing or unreadable file, which becomes -4, and the dialog closes in both cases.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				OpenJsResult jr = new OpenJsResult();
				String fullName = files.get(position);
				jr.name = fullName.substring(0, fullName.lastIndexOf("."));
				File file = new File(workDir, fullName);
				jr.bcmc = JsonFileHelper.readFile(file);
				Log.d("CODEMAO", "doOpen onItemClick read bcmc:" + jr.bcmc);

				if (jr.bcmc == null) {
					callbackParams.code = -4;
					callbackParams.msg = "Cannot open selected BCMC";
					function.onCallBack(JsonFileHelper.toJson(callbackParams));
				} else {
					callbackParams.result = jr;
					function.onCallBack(JsonFileHelper.toJson(callbackParams));

					// 统计 脚本打开 成功
					StatisticsUtil.onEvent(getApplicationContext(),
							"codemao_open_done", "");
				}
				dlg.dismiss();
			}
		});

	}

	private void listLocalFiles(final String suffixName,
			final OnLoadLocalFilesListener listener) {
		// The scan runs on the shared executor and the listener is called on the UI thread, so
		// callers may touch views in the callback.
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final List<String> bcmcList = new ArrayList<String>();

				// list local files
				String[] list = workDir.list();
				// 排序
				Arrays.sort(list);
				// Names are sorted before filtering, so the list keeps ascending String order with
				// uppercase before lowercase; the suffix test lowercases the name, so suffixName
				// must itself be lowercase.
				for (String fileName : list) {
					if (fileName.toLowerCase().endsWith(suffixName)) {
						bcmcList.add(fileName);
					}
				}

				// jump to ui thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onLocalFiles(bcmcList);
						}
					}
				});
			}
		});
	}

	private interface OnLoadLocalFilesListener {
		void onLocalFiles(List<String> fileList);
	}

	private interface ImportJsListener {
		void onJsImported(boolean success);
	}

	/**
	 * 返回的CODE：
	 * <ul>
	 * <li>200:成功</li>
	 * <li>-1:非法参数</li>
	 * <li>-5:JS文件不存在</li>
	 * <li>-6:无法加载JS</li>
	 * </ul>
	 * 
	 * @param data
	 *            JS传入的参数
	 * @param function
	 *            JS回调
	 */
	private void handleStart(String data, final CallBackFunction function) {
		Log.d("CODEMAO", "start handler data:" + data);
		final JsCallbackParams<JsResult> callbackParams = new JsCallbackParams<JsResult>();
		callbackParams.code = 200;
		callbackParams.msg = "Started OK";

		JsCallParams<StartJsParams> params = null;
		params = (JsCallParams<StartJsParams>) JsonFileHelper.fromJson2(data,
				new TypeToken<JsCallParams<StartJsParams>>() {
				}.getType());
		if (params != null && params.param != null) {
			Type type = new TypeToken<StartJsParams>() {
			}.getType();
			params.jsp = (StartJsParams) JsonFileHelper
					.fromJson2(params.param, type);
		}
		// Checks run in order: an unparseable envelope or null name gives -1, a name resolving
		// outside workDir also gives -1, and a missing file gives -5; only then does any dialog or
		// disk work start.
		if (params == null || params.jsp == null || !params.jsp.isValid()) {
			callbackParams.code = -1;
			callbackParams.msg = "Invalid Params";
			function.onCallBack(JsonFileHelper.toJson(callbackParams));
			return;
		}

		final String jsName = params.jsp.name + ".js";
		final File js = new File(workDir, jsName);
		if (!isInWorkDir(js)) {
			callbackParams.code = -1;
			callbackParams.msg = "Invalid Params";
			function.onCallBack(JsonFileHelper.toJson(callbackParams));
			return;
		}
		if (!js.exists()) {
			callbackParams.code = -5;
			callbackParams.msg = "The JS File Not Exists";
			function.onCallBack(JsonFileHelper.toJson(callbackParams));
			return;
		}

		// The spinner cannot be cancelled, so the user waits until importJs reports back on the UI
		// thread, where it is dismissed on both outcomes.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();

		importJs(js, new ImportJsListener() {
			@Override
			public void onJsImported(boolean success) {
				dialog.dismiss();
				if (success) {
					function.onCallBack(JsonFileHelper.toJson(callbackParams));
					// The success reply goes out first; markJsOpened then calls
					// GameUtils.startMcAfterCheck only after its own folder scan finishes.
					markJsOpened(jsName);
				} else {
					callbackParams.code = -6;
					callbackParams.msg = "Can Not Load This JS";
					function.onCallBack(JsonFileHelper.toJson(callbackParams));
					// 提醒该JS无法读取
					Toast.makeText(CodemaoMainActivity.this,
							"抱歉，不能加載该MOD", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// run on UI thread
	private void markJsOpened(final String jsName) {
		// js_opened holds a comma-separated list of .js file names.
		SharedPreferences prefs = ToolUtils
				.getPreferences(MODE_PRIVATE);
		String jsOpened = prefs.getString("js_opened", null);
		// jsName is appended only when absent: a.js,b.js plus c.js gives a.js,b.js,c.js, while
		// a.js,c.js plus c.js stays unchanged.
		if (jsOpened == null || jsOpened.trim().length() == 0) {
			jsOpened = jsName;
		} else if (!Arrays.asList(jsOpened.split(",")).contains(jsName)) {
			// 未包含时追加
			jsOpened = jsOpened + "," + jsName;
		}
		Log.d("CODEMAO", "handleStart merged js opened:" + jsOpened);
		String[] strJsChoosed = jsOpened.split(",");
		final List<String> jsList = new ArrayList<String>(
				Arrays.asList(strJsChoosed));

		// 列出工作目录中的本地JS
		listLocalFiles(".js", new OnLoadLocalFilesListener() {
			@Override
			public void onLocalFiles(List<String> files) {
				// 工作目录中除当前JS外的脚本从列表中剔除
				for (String f : files) {
					// Of the .js names found in workDir, only jsName stays; names not found there
					// are kept. With a.js,b.js,c.js stored, current c.js and only a.js and c.js on
					// disk, the saved value becomes b.js,c.js.
					if (f.equals(jsName)) {
						continue;
					}
					if (jsList.contains(f)) {
						jsList.remove(f);
					}
				}

				// 重拼成字符串
				String joined = TextUtils.join(",", jsList);
				// 保存
				SharedPreferences prefs = ToolUtils
						.getPreferences(MODE_PRIVATE);
				prefs.edit().putString("js_opened", joined)
						.apply();
				Log.d("CODEMAO", "handleStart final js opened:" + joined);

				// This call and the statistics event run only after the preference is written,
				// inside the scan callback.
				GameUtils.startMcAfterCheck(CodemaoMainActivity.this, Constant.startMcWithPlug);
				
				// 统计 脚本加载 成功
				StatisticsUtil.onEvent(getApplicationContext(),
						"codemao_start_done", "");
			}
		});
	}

	private void importJs(final File js,
			final ImportJsListener listener) {
		// Copying and registering run on the executor; the boolean is delivered on the UI thread,
		// which handleStart needs in order to dismiss its dialog.
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final boolean result = importJsFile(js);

				// load to ui thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onJsImported(result);
						}
					}
				});

			}
		});
	}

	private boolean isInWorkDir(File file) {
		try {
			// The trailing separator stops a sibling such as codemao2/x from matching a work
			// folder named codemao; canonical paths resolve .. segments before the prefix test,
			// and any IOException counts as outside.
			String base = workDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean importJsFile(File file) {
		File dst;
		JsItem js;
		try {
			// A trailing .js is stripped for the name and title, so foo.js is recorded as foo.
			String shortName = file.getName();
			if (shortName.endsWith(".js")) {
				shortName = shortName.substring(0,
						shortName.length() - ".js".length());
			}
			File dir = new File(Environment.getExternalStorageDirectory(),
					"mctools/scripts");
			// The copy keeps the source file name inside the scripts folder under external
			// storage.
			dst = new File(dir, file.getName());
			dir.mkdirs();
			// copy to scripts dir
			FileUtils.copyFile(file, dst);

			// add to js db
			boolean isNotExist = true;
			// Records are matched by the source file's absolute path in workDir, not the copy's
			// path, so starting the same script again adds no second record.
			for (JsItem item : jsItemStore.listLocalByDatabaseTime()) {
				if (item.getFullName().equals(file.getAbsolutePath())) {
					isNotExist = false;
					break;
				}
			}

			if (isNotExist) {
				js = new JsItem();
				js.setFullName(file.getAbsolutePath());
				js.setName(shortName);
				js.setTitle(shortName);
				// local item without a server id
				js.setOriId(-1L);
				js.setLocal(true);
				js.setState(-1);
				jsItemStore.save(js);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checked after the second parse; for save and start a false result makes the handler reply
	 * -1.
	 */
	public static interface JsParams {
		public boolean isValid();
	}

	public static interface JsResult {
	}

	/**
	 * param carries the parameters as a JSON string; jsp is filled by parsing param again with the
	 * concrete type.
	 */
	public static class JsCallParams<T extends JsParams> {
		public String param;
		public T jsp;
	}

	/**
	 * Reply serialized to JSON for the page's callback; the handlers set code with the same
	 * literal numbers these constants hold.
	 */
	public static class JsCallbackParams<T extends JsResult> {
		public static final int CODE_OK = 200;
		public static final int CODE_ERR_INVALID_PARAMS = -1;
		public static final int CODE_ERR_SAVE = -2;
		public static final int CODE_ERR_NO_LOCAL_BCMC = -3;
		public static final int CODE_ERR_CANNOT_OPEN_BCMC = -4;
		public static final int CODE_ERR_START_JS_NOT_EXISTS = -5;
		public static final int CODE_ERR_CANNOT_LOAD_JS = -6;
		public int code;
		public String msg;
		public T result;
	}

	public static class SaveJsParams implements JsParams {
		/**
		 * 0 makes save pick a free numbered name instead of writing over existing files; any other
		 * value writes over them.
		 */
		public int type;
		public String name;
		public String bcmc;
		public String js;

		@Override
		public boolean isValid() {
			return js != null && bcmc != null && name != null;
		}
	}

	public static class SaveJsResult implements JsResult {
		public String name;
	}

	public static class OpenJsResult implements JsResult {
		public String name;
		public String bcmc;
	}

	/**
	 * Only name is needed; handleStart appends .js and looks the file up in workDir.
	 */
	public static class StartJsParams implements JsParams {
		public String name;

		@Override
		public boolean isValid() {
			return name != null;
		}
	}

	public static class StartJsResult implements JsResult {
	}

	/**
	 * isValid always returns true and onBackPressed never calls it; only exit is read.
	 */
	public static class BackJsParams implements JsParams {
		public boolean exit;

		@Override
		public boolean isValid() {
			return true;
		}
	}
}
