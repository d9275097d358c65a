/*
 * Routes all log output through one background "log_manager" thread. Plain text lines are appended
 * to a size-capped file on external storage. Structured records are built as JSON, RSA-encrypted,
 * and uploaded at once when the network is up, or stored through DBLogManager otherwise. Stored
 * rows are retried whenever connectivity returns or uploadDB is called. DB records are dropped
 * until init(Context) has created mDBLogHelper, and quit stops the thread and the connectivity
 * receiver.
 */
package com.yy.udbauth.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.yy.udbauth.AUtils;
import com.yy.udbauth.Global;
import com.yy.udbauth.rsa.RSAFactory;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogHelper {
    /**
     * Levels reach the server as decimal strings in the "level" field, e.g. LEVEL_ERROR becomes
     * "3".
     */
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    public static final String LOG_TYPE_REG = "req_log";
    public static final String LOG_TYPE_UI = "ui_log";
    public static final String LOG_TYPE_CLIENT = "lg_client_log";
    private static final String TAG = "LogHelper";

    /**
     * The file sits under the external storage root plus LOG_PATH. Once it holds 1 MiB (1024 *
     * 1024 bytes), the next write truncates it instead of appending.
     */
    private static String LOG_FILE = "udbauth.txt";
    private static String LOG_PATH = "/yysdk/logs/";
    private static long MAX_LOG_FILE_SIZE = 1024 * 1024;
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile LogHelper sLogHelper;

    /**
     * Bound to the "log_manager" looper, so file writes, DB inserts and upload scans run one at a
     * time in the order they were queued.
     */
    private Handler mHandler;
    private Context mContext = null;
    private File mLogFile;
    private DBLogManager mDBLogHelper;
    private MyBroadcastReceiver mMyBroadcastReceiver;
    private SimpleDateFormat mDataFormat;
    private SimpleDateFormat mDataFormatForUpload;
    /**
     * Keeps a second batch upload from starting while one is running. It is volatile because it is
     * written on a worker thread and read on the handler thread.
     */
    private volatile boolean isUploading = false;

    /**
     * mOnHandlerListener is a field initializer, so it is already set when this body passes it to
     * MyHandler, even though it is declared further down.
     */
    private LogHelper() {
        HandlerThread thread = new HandlerThread("log_manager");
        thread.start();
        mHandler = new MyHandler(thread.getLooper(), mOnHandlerListener);
        // The first format prefixes each file line with millisecond precision. The second fills
        // "local_time" in uploaded records as digits joined by an underscore.
        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        mDataFormatForUpload = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    }

    public static LogHelper getInstance() {
        if(sLogHelper == null) {
            synchronized (LogHelper.class) {
                if(sLogHelper == null) {
                    sLogHelper = new LogHelper();
                }
            }
        }
        return sLogHelper;
    }


    /**
     * Every callback here runs on the handler thread, except the Runnable started by onUploadDB.
     */
    private MyHandler.OnHandlerListener mOnHandlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void onInit() {
            // mLogFile ends up null when storage is not mounted, not writable, or the file cannot
            // be created. onWriteToFile then retries this on its next call.
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                String log = sdcard.getAbsolutePath() + LOG_PATH;

                boolean writable = sdcard.canWrite();

                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED) && writable) {
                    File path = new File(log);
                    // The mkdirs result is ignored. If the directory is still missing,
                    // createNewFile throws, and the catch below leaves mLogFile null.
                    path.mkdirs();
                    mLogFile = new File(log, LOG_FILE);
                    if (!mLogFile.exists()) {
                        mLogFile.createNewFile();
                    }
                } else {
                    mLogFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLogFile = null;
            }
        }

        @Override
        public void onWriteToFile(Object object) {
            try {

                if (mLogFile == null) {
                    onInit();
                }

                if (mLogFile == null) {
                    return;
                }

                // For example, with length 1048576 this is false, so FileWriter truncates the file
                // and it restarts with this single line.
                boolean append = mLogFile.length() < MAX_LOG_FILE_SIZE;
                FileWriter fileWriter = new FileWriter(mLogFile, append);
                // Each line is "<timestamp> <text>\n". An obj that is not a String throws
                // ClassCastException, which the catch swallows.
                fileWriter.append(mDataFormat.format(new Date()))
                          .append(" ").append((String)object).append("\n");
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWriteToDB(Object object) {
            if (mDBLogHelper == null) {
                return;
            }

            if (object instanceof JSONObject) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);

                    // Hex-encoded public key built from four pieces and handed as-is to
                    // RSAFactory.
                    String pubKey = "305C300D06092A864886F70D0101010500034B0030480241";
                    pubKey += "00BA807F87C5B24465683959A43AEDDD7DE1D784800E8944";
                    pubKey += "4E4B5C51D4946AEA8334560CDBB7BD610FC1085FC9C6F992";
                    pubKey += "47A7F3BC5B172FEF3F353D24B2FF63E4E10203010001";



                    String data = RSAFactory.getRSAForPublicKey(pubKey).encode(jsonArray.toString());
                    boolean upload = false;
                    if(AUtils.isNetworkAvailable(mContext)) {
                        upload = uploadLog(data);
                        Log.d(TAG, "upload:" + upload);
                        if (!upload) {
                            // jsonArray holds this same object, so re-encrypting the array picks
                            // up the changed carrier_type. The stored copy therefore differs from
                            // the one whose upload failed.
                            jsonObject.put("carrier_type", 1);
                            data = RSAFactory.getRSAForPublicKey(pubKey).encode(jsonArray.toString());
                        }
                    }
                    // If encryption or JSON work throws earlier, control jumps to the catch and
                    // nothing is stored.
                    if(!upload) {
                        mDBLogHelper.insert(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUploadDB() {
            // 筛选出可用的信息
            if(mDBLogHelper != null
              && !isUploading
              && AUtils.isNetworkAvailable(mContext)) {
                final DBLogManager helper = mDBLogHelper;
                final List<DBLogManager.DataInfo> infos = helper.queryAll();
                if(infos != null && infos.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the thread, because another batch may have
                            // started between the outer check and this thread running.
                            if (isUploading) {
                                return;
                            }
                            isUploading = true;
                            for (DBLogManager.DataInfo info : infos) {
                                try {
                                    if (uploadLog(info.data)) {
                                        helper.delete(info.id);
                                    } else {
                                        helper.increaseAttemptTimes(info.id);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cleared only after the whole list is processed, so the next
                            // connectivity event or uploadDB call can start a new batch.
                            isUploading = false;
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Keeps the application context rather than the caller's. The DB manager and receiver are
     * created once, so later calls only refresh mContext.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        if(mDBLogHelper == null) {
            mDBLogHelper = new DBLogManager(mContext);
        }
        if(mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mMyBroadcastReceiver,f);
        }
    }

    /**
     * After the looper quits, messages still sent to mHandler are never processed, and the thread
     * is not restarted. Exceptions, e.g. from unregistering a receiver that is not registered, are
     * swallowed.
     */
    public void quit() {
        try {
            if (mHandler != null && mHandler.getLooper() != null) {
                mHandler.getLooper().quit();
            }

            if (mContext != null) {
                if(mMyBroadcastReceiver != null) {
                    mContext.unregisterReceiver(mMyBroadcastReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only queues the request; the network and upload checks happen later in onUploadDB.
     */
    public void uploadDB() {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_UPLOAD_DB;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * mHandler is set in the constructor, so the text is always queued. The actual write may still
     * be skipped if no log file can be created.
     */
    public void logToFile(String logString) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.obj = logString;
            message.what = MyHandler.MSG_WRITE_TO_FILE;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Error-level client record with empty user, uid and context.
     */
    public void logToDBOnError(String appId, String detail) {
        logToDB(LEVEL_ERROR, appId, "", "", "", detail);
    }

    public void logToDB(int level, String appId, String user, String uid, String context, String detail) {
        logToDBWithDeviceError(level, AUtils.getDeviceId(mContext), appId, user, uid,context, detail);
    }

    /**
     * Returns before init because mDBLogHelper is still null. app_ver and carrier_type come from
     * Global.getContext(), not mContext. A JSON failure is logged through ALog and the record is
     * dropped.
     */
    public void logToDBWithDeviceError(int level, String deviceId, String appId, String user, String uid, String context, String detail) {
        if (mDBLogHelper == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", LOG_TYPE_CLIENT);
            jsonObject.put("json_ver", "1");
            jsonObject.put("sys", "1");
            jsonObject.put("local_time", mDataFormatForUpload.format(new Date()));
            jsonObject.put("device_id", deviceId);
            jsonObject.put("level", Integer.toString(level));
            jsonObject.put("appid", appId);
            jsonObject.put("user", user);
            jsonObject.put("user_type", AUtils.getType(user));
            jsonObject.put("uid", uid);
            jsonObject.put("context", context);
            jsonObject.put("detail", detail);
            jsonObject.put("app_ver", AUtils.getPackageAndVersion(Global.getContext()));
            jsonObject.put("carrier_type", AUtils.getCarrierType(Global.getContext()));
            jsonObject.put("auth_ver", Global.getVersion());

            // Only the JSON is built on the caller's thread; encryption, upload and storage happen
            // on the handler thread.
            Message message = Message.obtain();
            message.what = MyHandler.MSG_WRITE_TO_DB;
            message.obj = jsonObject;
            mHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(this, TAG + " log to db error " + e.getMessage());
        }
    }

    // type 表示上报的头
    public void logToDBForCommon(String type, int level, String appId, String user, String uid, String context, String rsp_time, String detail) {
        // Passes null for opcmd and strategy. org.json's put removes a key whose value is null, so
        // these records carry no "op_cmd" or "strategy" keys.
        logToDBForCommon(type,level,appId,user,AUtils.getType(user), uid,null,null,context,rsp_time,detail);
    }

    public void logToDBForCommon(String type, int level, String appId, String user, String uid, String opcmd,String strategy,String context, String rsp_time, String detail) {
        logToDBForCommon(type,level,appId,user,AUtils.getType(user), uid,opcmd,strategy,context,rsp_time,detail);
    }

    /**
     * user_type is written as the decimal string of userType, and the caller chooses the type
     * header. Null strategy, opcmd or other values leave their keys out.
     */
    public void logToDBForCommon(String type, int level, String appId, String user, int userType, String uid, String opcmd,String strategy,String context, String rsp_time, String detail) {
        if (mDBLogHelper == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("json_ver", "1");
            jsonObject.put("sys", "1");
            jsonObject.put("local_time", mDataFormatForUpload.format(new Date()));
            jsonObject.put("device_id", AUtils.getDeviceId(mContext));
            jsonObject.put("level", Integer.toString(level));
            jsonObject.put("appid", appId);
            jsonObject.put("user", user);
            jsonObject.put("user_type", Integer.toString(userType));
            jsonObject.put("uid", uid);
            jsonObject.put("strategy", strategy);
            jsonObject.put("op_cmd", opcmd);
            jsonObject.put("context", context);
            jsonObject.put("rsp_time", rsp_time);
            jsonObject.put("detail", detail);
            jsonObject.put("app_ver", AUtils.getPackageAndVersion(Global.getContext()));
            jsonObject.put("carrier_type", AUtils.getCarrierType(Global.getContext()));
            jsonObject.put("auth_ver", Global.getVersion());
            Message message = Message.obtain();
            message.what = MyHandler.MSG_WRITE_TO_DB;
            message.obj = jsonObject;
            mHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(this, TAG + " log to db error " + e.getMessage());
        }
    }

    /**
     * Emits a fixed "open_log" record with strategy 0, an empty context and an extra "rescode".
     * There is no mDBLogHelper check here, but onWriteToDB still drops the record until init has
     * run. auth_ver is a fixed literal rather than Global.getVersion().
     */
    public void logToDBForCommon(int level, String appId, String user, int userType, String uid, String opcmd,String rsp_time,int responseCode, String detail) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "open_log");
            jsonObject.put("json_ver", "1");
            jsonObject.put("sys", "1");
            jsonObject.put("local_time", mDataFormatForUpload.format(new Date()));
            jsonObject.put("device_id", AUtils.getDeviceId(mContext));
            jsonObject.put("level", Integer.toString(level));
            jsonObject.put("appid", appId);
            jsonObject.put("user", user);
            jsonObject.put("user_type", AUtils.getType(user));
            jsonObject.put("uid", uid);
            jsonObject.put("strategy", 0);
            jsonObject.put("op_cmd", opcmd);
            jsonObject.put("context", "");
            jsonObject.put("rsp_time", rsp_time);
            jsonObject.put("rescode", responseCode);
            jsonObject.put("detail", detail);
            jsonObject.put("app_ver", AUtils.getPackageAndVersion(mContext));
            jsonObject.put("carrier_type", AUtils.getCarrierType(mContext));
            jsonObject.put("auth_ver", "2.6.8_1734046");
            Message message = Message.obtain();
            message.what = MyHandler.MSG_WRITE_TO_DB;
            message.obj = jsonObject;
            mHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on whichever thread calls it: the handler thread from onWriteToDB, or the worker from
     * onUploadDB. It returns true only when the response parses as JSON with isSuccess true. A
     * network error, non-JSON body or missing key all give false.
     */
    private boolean uploadLog(String data) {

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("act", "webudbauthsdk");
            params.put("p", data);

            String host = "https://report-host.example/report.do";
            // "act" is sent both in the query string and in the form body alongside "p".
            final String url = host + "?act=webudbauthsdk";

            String content = HttpLoader.postData(url, params);
            JSONObject json = new JSONObject(content);
            return json.getBoolean("isSuccess");

        } catch (Exception e) {
            ALog.d(TAG, "uploadlog failed " + e.getMessage());
        }
        return false;
    }



    /**
     * Dynamically registered without a Handler, so onReceive runs on the main thread and only
     * queues the upload scan.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Checks mContext, not the broadcast's context, so it relies on init having set
                // mContext.
                if(AUtils.isNetworkAvailable(mContext)) {
                    mHandler.sendEmptyMessage(MyHandler.MSG_UPLOAD_DB);
                }
            }
        }
    }
}
