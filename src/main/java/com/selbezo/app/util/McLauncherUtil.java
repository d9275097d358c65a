package com.selbezo.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.login.LoginActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.switchversion.DownloadGameActivity;
import com.duowan.groundhog.mctools.activity.vip.VipStateHasExpiredActivity;
import com.duowan.groundhog.mctools.activity.vip.VipStateHasPayActivity;
import com.duowan.groundhog.mctools.activity.vip.VipStateNoPayActivity;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selbezo.apkplugin.loader.PluginLoader;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.persistence.McResources;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.pesdk.launcher.LauncherManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 盒子的常用操作: 启动器插件, 登录提示, 页面跳转, 图片与文本小工具.
 * 名字不同而作用相同的方法(如 gotoLogin/showLoginTips)都转到同一实现.
 */
public class McLauncherUtil {
    private static final String TAG = "McLauncherUtil";
    /** 启动器插件: assets 中的文件名与实现类 */
    private static final String PLUGIN_ASSET = "launcher.dat";
    private static final String PLUGIN_CLASS = LauncherManager.MC_PACKAGE_NAME + ".LauncherManagerImpl";

    /**
     * 资源下载地址的回调
     */
    public interface ResourceAddressCallback {
        void onResourceAddress(long objectId, Map<String, String> addressMap);
    }

    // ---- 启动器插件 ----

    /**
     * 装入启动器插件(解密 assets 中的插件包并加进 ClassLoader)
     *
     * @throws ClassNotFoundException 插件不可用
     */
    public static void loadLauncherPlugin(Context context, String sessionKey) throws ClassNotFoundException {
        // PluginLoader is given the asset name and the implementation class name; the loadClass
        // call after it throws ClassNotFoundException when that class still cannot be resolved
        // through the context's class loader.
        PluginLoader.loadPlugin(context, PLUGIN_ASSET, true, PLUGIN_CLASS);
        context.getClassLoader().loadClass(PLUGIN_CLASS);
    }

    /**
     * @return 插件的 LauncherManager(并设为全局实例), 插件不可用为null
     */
    public static Object createPluginInstance(Context context) {
        try {
            // Any failure, including a missing class, a failed constructor or a wrong type in the
            // cast, is caught as Throwable and reported as null.
            Object manager = context.getClassLoader().loadClass(PLUGIN_CLASS).newInstance();
            return LauncherManager.createInstance((LauncherManager) manager);
        } catch (Throwable e) {
            Log.e(TAG, "createPluginInstance error: " + e);
            return null;
        }
    }

    public static boolean isLegacyAndroidSupported(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * 游戏悬浮窗: 6.0起需要悬浮窗权限
     */
    public static boolean isGameFloatSupported(Context context, boolean requestIfMissing) {
        // Below Android 6.0 overlays need no runtime permission, so the check passes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        if (requestIfMissing) {
            // Opens the system overlay settings page for this package; NEW_TASK is added because
            // the context need not be an Activity.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动中国版游戏, objectId 不为空时带给游戏
     */
    public static void startNetEaseGame(Activity activity, String objectId) {
        // A null launch intent means the package is not installed, and the user is sent to the
        // game download page instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(com.selbezo.core.prefs.GameInstallUtil.CHINA_PACKAGE);
        if (intent == null) {
            openDownloadGame(activity);
            return;
        }
        if (objectId != null) {
            intent.putExtra("objectId", objectId);
        }
        activity.startActivity(intent);
    }

    public static void openDownloadGame(Context context) {
        start(context, new Intent(context, DownloadGameActivity.class));
    }

    // ---- 权限 ----

    /**
     * @param requestCode 为空时不申请
     * @return 已有权限
     */
    public static boolean checkAndRequestPermission(Activity activity, String permission, int[] requestCode) {
        // Before Android 6.0 permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The array works as an optional request code: null or empty only checks, and otherwise
        // just its first element is used.
        if (requestCode != null && requestCode.length > 0) {
            activity.requestPermissions(new String[]{permission}, requestCode[0]);
        }
        return false;
    }

    // ---- 登录 ----

    /**
     * 提示需要登录(tips 为空时不提示), 确认后进入登录页
     *
     * @param from 来源, 统计用
     */
    public static void gotoLogin(final Context context, String tips, final String from) {
        // Null or empty tips skip the dialog and open the login page straight away.
        if (TextUtils.isEmpty(tips)) {
            openLoginPage(context, from);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(tips)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLoginPage(context, from);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void openLoginPage(Context context, String from) {
        StatisticsUtilHolder.onLogin(context, from);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        start(context, intent);
    }

    private static class StatisticsUtilHolder {
        static void onLogin(Context context, String from) {
            com.selbezo.util.StatisticsUtil.onEvent(context, "goto_login", from);
        }
    }

    // ---- 页面跳转 ----

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // at runtime, so the flag is added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开链接: http(s) 用内置网页, selbezo://类型/id 打开对应详情
     */
    public static void handleUrlScheme(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // http and https links open in the in-app web page; links with any other scheme are
        // ignored.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(context, WebNormalActivity.class);
            intent.putExtra("url", url);
            start(context, intent);
        } else if (url.startsWith("selbezo://")) {
            String[] parts = url.substring("selbezo://".length()).split("/");
            try {
                int type = Integer.parseInt(parts[0]);
                long id = parts.length > 1 ? Long.parseLong(parts[1]) : 0L;
                AppUtil.startDetailActivity(context, type, type, "", id);
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad url: " + url);
            }
        }
    }

    /**
     * 带 mctools 桥的网页只打开应用自己的页面(文章、投稿页与盒子站点的主机, 设置了本地服务器时是它)和当前页 pageUrl
     * 所在站点的页面: 别的站点的 http/https 地址交给系统浏览器, 返回 true
     */
    public static boolean openOutsidePage(Context context, String pageUrl, String url) {
        // && binds tighter than ||, so null and every non-http(s) url return false and stay with
        // the caller.
        if (url == null || !url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Host names are compared case-insensitively with the current page, the article site, the
        // contribution server and the share prefix; null entries and hosts are skipped.
        for (String own : new String[]{pageUrl, WebDirectionsActivity.buildArticleUrl(0), ContributeHelper.buildServerUrl("/"), Constant.SharePrexUrl}) {
            if (own != null && host != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return false;
            }
        }
        try {
            // When no browser can handle the link, the error is printed and the method still
            // returns true.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 打开盒子页面 selbezo://page
     */
    public static void openPage(Context context, int page) {
        // Builds a link with no id part, so handleUrlScheme opens type page with id 0.
        handleUrlScheme(context, "selbezo://" + page);
    }

    /**
     * @param from 来源, 见 VipStateActivity 的 EXTRA_INT_VIP_FROM
     */
    public static void openVipCenter(Context context, int from) {
        openVipCenterScroll(context, from, false);
    }

    public static void openVipCenterScroll(Context context, int from, boolean scrollToBottom) {
        MyApplication app = MyApplication.getInstance();
        // A current VIP gets the paid page; a past VIP gets the expired page; everyone else gets
        // the purchase page.
        Intent intent = new Intent(context, app.isVip() ? VipStateHasPayActivity.class
                : app.hasBeenVip() ? VipStateHasExpiredActivity.class : VipStateNoPayActivity.class);
        intent.putExtra("EXTRA_INT_VIP_FROM", from);
        intent.putExtra("EXTRA_NEED_SCROLL_BOTTOM", scrollToBottom);
        start(context, intent);
    }

    // ---- 资源下载 ----

    public static void handleResourceDownload(McResources resource, long sourceId, String targetDir, Activity activity) {
        new ResourceDownloadTask(resource, sourceId, targetDir, resource.getAddress(), activity).execute();
    }

    /**
     * 取资源的下载地址(下载前检查), 成功时回调
     */
    public static void fetchResourceAddress(final Activity activity, final long id, boolean isEmpty, final ResourceAddressCallback callback) {
        // The callback runs only on success, with null when the response itself is null; failures
        // are only logged.
        ServiceRegistry.getStatsReporter().preDownloadCheck(id, isEmpty, new ValueCallback2<ApiResponse<Map<String, String>>>() {
            @Override
            public void onSuccess2(ApiResponse<Map<String, String>> value) {
                if (callback != null) {
                    callback.onResourceAddress(id, value == null ? null : value.getResult());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Log.w(TAG, "fetchResourceAddress " + id + ": " + errorCode + " " + msg);
            }

            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the activity is null or finishing.
                return activity == null || activity.isFinishing();
            }
        });
    }

    // ---- 文本 ----

    /**
     * 文本长度: 中文等非ASCII字符算2, 其余算1
     */
    public static int calculateTextLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            // Any char above 0x7F counts as 2, accented Latin letters included; "ab中" gives 1 + 1
            // + 2 = 4. Each UTF-16 unit is counted, so a surrogate pair counts 4.
            len += text.charAt(i) > 0x7f ? 2 : 1;
        }
        return len;
    }

    public static String formatMoney(double money) {
        // Always two decimals: 2 gives "2.00" and 3.456 gives "3.46".
        return new DecimalFormat("0.00").format(money);
    }

    public static float measureTextWidth(TextView view, String text) {
        // A null text is measured as empty, giving width 0.
        return view.getPaint().measureText(text == null ? "" : text);
    }

    public static void setHtmlText(TextView view, String html) {
        // Null becomes empty text, since Html.fromHtml needs a string.
        view.setText(html == null ? "" : Html.fromHtml(html));
    }

    public static boolean isTouchInsideView(MotionEvent event, View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Both the view and the event use screen coordinates. A 50x40 view at (100, 200) covers x
        // 100..149 and y 200..239, because Rect.contains excludes the right and bottom edges.
        Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * 帖子图片(ImageUrl)转成看大图页用的图片项(取有的最大图地址, 说明为空)
     */
    public static List<JsToJavaResponse.ImageItem> toImageItems(List<?> images) {
        List<JsToJavaResponse.ImageItem> items = new ArrayList<JsToJavaResponse.ImageItem>();
        if (images == null) {
            return items;
        }
        Gson gson = new Gson();
        // Each image goes through a Gson tree, so both model objects and plain strings can be
        // passed in.
        for (Object image : images) {
            JsonElement tree = gson.toJsonTree(image);
            JsonObject item = new JsonObject();
            if (tree.isJsonObject()) {
                JsonObject o = tree.getAsJsonObject();
                // The keys are checked from smallest to largest, and each non-empty one replaces
                // the previous src, so the largest URL present wins; an object with none of them
                // gets no src.
                for (String key : new String[]{"smallImageUrl", "imageUrl", "bigImageUrl"}) {
                    if (o.has(key) && !TextUtils.isEmpty(o.get(key).getAsString())) {
                        item.add("src", o.get(key));
                    }
                }
            } else {
                // A non-object element, such as a URL string, is used as src as it is.
                item.add("src", tree);
            }
            item.addProperty("alt", "");
            items.add(gson.fromJson(item, JsToJavaResponse.ImageItem.class));
        }
        return items;
    }

    // ---- 流与图片 ----

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads to end of stream in 4 KB chunks; the stream is not closed, so the caller keeps
        // ownership of it.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 同 readBytes, 读取失败时返回null
     */
    public static byte[] readStreamToBytes(InputStream in) {
        try {
            return readBytes(in);
        } catch (IOException e) {
            Log.e(TAG, "read stream error: " + e);
            return null;
        }
    }

    /**
     * 压缩到 maxKb 以内(JPEG质量逐步降低, 仍太大时缩小尺寸)
     */
    public static Bitmap compressBitmapToSize(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        Bitmap current = bitmap;
        while (true) {
            // Tries JPEG qualities 90, 70, 50, 30 and 10 at the current size, and returns a bitmap
            // decoded from the first output that fits.
            for (int quality = 90; quality >= 10; quality -= 20) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxKb * 1024) {
                    byte[] data = out.toByteArray();
                    return android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            // When both sides are over 16 px, both are halved and the qualities are tried again; a
            // 1000x800 bitmap that never fits goes to 500x400, then 250x200, and so on. Once a
            // side is 16 px or less, that bitmap is returned as it is, even if it is still over
            // the limit.
            if (current.getWidth() <= 16 || current.getHeight() <= 16) {
                return current;
            }
            current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
        }
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The output is a square of the shorter side, and the shader starts at the source origin,
        // so the circle shows the top-left square: a 200x100 source gives a 100x100 circle of its
        // left half.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
        // Pixels outside the circle stay transparent, since the ARGB_8888 bitmap starts cleared.
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * @return 设置了图片(图片有效)
     */
    public static boolean setImageBitmap(ImageView view, Bitmap bitmap) {
        // A recycled bitmap would fail when drawn, so it is rejected along with nulls.
        if (view == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    private static File save(Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        // Files go to mctools/user on external storage; the directory is created if needed.
        File dir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 90 matters only for JPEG, because PNG is lossless and ignores it.
                bitmap.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "save bitmap error: " + e);
        }
        // The file is returned even when writing failed; the failure is only logged.
        return file;
    }

    /**
     * 存为 mctools/user/name (JPEG)
     */
    public static File saveBitmapAsJpeg(Bitmap bitmap, String name) {
        return save(bitmap, name, Bitmap.CompressFormat.JPEG);
    }

    public static File saveBitmapAsPng(Bitmap bitmap, String name) {
        return save(bitmap, name, Bitmap.CompressFormat.PNG);
    }

    // ---- 礼包/卡券使用通知 ----

    private static final List<com.duowan.groundhog.mctools.activity.mine.GiftUsedListener> giftUsedListeners =
            new ArrayList<com.duowan.groundhog.mctools.activity.mine.GiftUsedListener>();

    public static synchronized void registerGiftUsedListener(com.duowan.groundhog.mctools.activity.mine.GiftUsedListener listener) {
        // Null and already registered listeners are ignored, so each listener is notified at most
        // once per event.
        if (listener != null && !giftUsedListeners.contains(listener)) {
            giftUsedListeners.add(listener);
        }
    }

    public static synchronized void unregisterGiftUsedListener(com.duowan.groundhog.mctools.activity.mine.GiftUsedListener listener) {
        giftUsedListeners.remove(listener);
    }

    public static synchronized void notifyListeners(long giftId, int status) {
        // Iterates over a copy, so a listener may unregister itself during the callback without
        // breaking the loop.
        for (com.duowan.groundhog.mctools.activity.mine.GiftUsedListener listener : new ArrayList<com.duowan.groundhog.mctools.activity.mine.GiftUsedListener>(giftUsedListeners)) {
            listener.onGiftUsed(giftId, status);
        }
    }
}
