/*
 * Keeps per-screen drafts of the contribute forms in SharedPreferences and supplies small static
 * helpers those forms share. Each of the five draft stores (skin, contribute, mode, addon,
 * texture) has a save, load and clear method that use the same file name and key set. A load
 * returns what the last save of that store wrote, and after a clear the next load returns
 * defaults. Besides these, the class records the guide-read flag, launches the cropper, converts
 * units, formats time and text, checks skin image size, shows two closing dialogs, and builds
 * server URLs and upload file names. The class keeps no state of its own; everything persistent
 * lives in the named preference files.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.NetToolUtil;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for the contribute screens: per-screen draft storage in SharedPreferences, the
 * guide-read flag, the cover cropper, text and time formatting, skin image checks, the two closing dialogs and server
 * URL and file name building.
 */
public class ContributeHelper {
    //保存皮肤分享界面数据
    public static void saveSkinInfo(Context context, ContributeItem item) {
        // A null context or item writes nothing, so the earlier draft in this store stays as it
        // was.
        if (context == null || item == null){
            return;
        }
        // Skin drafts keep six keys and no screen_shot entry; loadSkinInfo reads back exactly
        // these keys from the same file.
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_skin", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Each getter is paired with a fixed key, and the matching load must call the setter for
        // that same key, or a save and load round trip would move values between fields.
        editor.putString("filename", item.getName());
        editor.putInt("filetype", item.getCount());
        editor.putString("filedesc", item.getPath());
        editor.putString("descbrief", item.title);
        editor.putString("cover_image", item.getType());
        editor.putString("filezip", item.getText());
        // commit writes synchronously and blocks the caller until the file is saved, so the draft
        // is on disk before this method returns.
        editor.commit();
    }
    //获取皮肤分享界面数据
    public static ContributeItem loadSkinInfo(Context context) {
        // Without a context there is no store to read, so the caller gets null rather than an item
        // filled with defaults.
        if (context == null)
            return null;
        ContributeItem item = new ContributeItem();
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_skin", Context.MODE_APPEND);
        item.setName(sp.getString("filename", ""));
        // A store that was never saved, or was cleared, yields empty strings and -1 here, so -1
        // marks a count that was never stored.
        item.setCount(sp.getInt("filetype", -1));
        item.setPath(sp.getString("filedesc", ""));
        item.title = sp.getString("descbrief", "");
        item.setType(sp.getString("cover_image", ""));
        item.setText(sp.getString("filezip", ""));
        return item;
    }
    //删除皮肤分享界面数据
    public static void clearSkinInfo(Context context){
        if (context == null)
            return;
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_skin", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this file only; the other draft stores and the guide flag
        // live in separate files and are left alone.
        editor.clear();
        editor.commit();
    }

    //存储投稿分享界面数据
    public static void saveContributeInfo(Context context, ContributeItem item) {
        if (context == null || item == null) {
            return;
        }
        // The general contribute store holds seven keys: the skin set plus screen_shot.
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filename", item.getName());
        editor.putInt("filetype", item.getCount());
        editor.putString("filedesc", item.getPath());
        editor.putString("screen_shot", item.getImage());
        editor.putString("cover_image", item.getType());
        editor.putString("filezip", item.getText());
        editor.putString("descbrief", item.title);
        editor.commit();
    }

    //获取投稿分享界面数据
    public static ContributeItem loadContributeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ContributeItem item = new ContributeItem();
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute", Context.MODE_APPEND);
        item.setName(sp.getString("filename", ""));
        item.setCount(sp.getInt("filetype", -1));
        item.setPath(sp.getString("filedesc", ""));
        item.title = sp.getString("descbrief", "");
        item.setImage(sp.getString("screen_shot", ""));
        item.setType(sp.getString("cover_image", ""));
        item.setText(sp.getString("filezip", ""));
        return item;
    }

    //删除投稿分享界面数据
    public static void clearContributeInfo(Context context){
        if (context == null){
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    //存储模组分享界面数据
    public static void saveModeInfo(Context context, ContributeItem item){
        if (context == null || item == null) {
            return;
        }
        // Mode drafts use the same seven keys as the general store but a file of their own, so the
        // two forms never overwrite each other.
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_mode", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filename", item.getName());
        editor.putInt("filetype", item.getCount());
        editor.putString("filedesc", item.getPath());
        editor.putString("descbrief", item.title);
        editor.putString("screen_shot", item.getImage());
        editor.putString("cover_image", item.getType());
        editor.putString("filezip", item.getText());
        editor.commit();
    }

    //获取模组分享界面数据
    public static ContributeItem loadModeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ContributeItem item = new ContributeItem();
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_mode", Context.MODE_APPEND);
        item.setName(sp.getString("filename", ""));
        item.setCount(sp.getInt("filetype", -1));
        item.setPath(sp.getString("filedesc", ""));
        item.title = sp.getString("descbrief", "");
        item.setImage(sp.getString("screen_shot", ""));
        item.setType(sp.getString("cover_image", ""));
        item.setText(sp.getString("filezip", ""));
        return item;
    }

    //删除模组分享界面数据
    public static void clearModeInfo(Context context){
        if (context == null){
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_mode", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    //保存插件分享界面数据
    public static void saveAddonInfo(Context context, ContributeItem item) {
        if (context == null || item == null) {
            return;
        }
        // Addon drafts follow the same seven-key layout in yet another separate file.
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_addon", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filename", item.getName());
        editor.putInt("filetype", item.getCount());
        editor.putString("filedesc", item.getPath());
        editor.putString("descbrief", item.title);
        editor.putString("screen_shot", item.getImage());
        editor.putString("cover_image", item.getType());
        editor.putString("filezip", item.getText());
        editor.commit();
    }

    //获取插件分享界面数据
    public static ContributeItem loadAddonInfo(Context context) {
        if (context == null) {
            return null;
        }
        ContributeItem item = new ContributeItem();
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_addon", Context.MODE_APPEND);
        item.setName(sp.getString("filename", ""));
        item.setCount(sp.getInt("filetype", -1));
        item.setPath(sp.getString("filedesc", ""));
        item.title = sp.getString("descbrief", "");
        item.setImage(sp.getString("screen_shot", ""));
        item.setType(sp.getString("cover_image", ""));
        item.setText(sp.getString("filezip", ""));
        return item;
    }

    //删除数据
    public static void clearAddonInfo(Context context){
        if (context == null){
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_addon", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    //保存贴图包
    public static void saveTextureInfo(Context context, ContributeItem item) {
        if (context == null || item == null) {
            return;
        }
        // Texture drafts add definitionType, taken from item.position, to the seven-key layout.
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_texture", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filename", item.getName());
        editor.putInt("filetype", item.getCount());
        editor.putInt("definitionType", item.position);
        editor.putString("filedesc", item.getPath());
        editor.putString("descbrief", item.title);
        editor.putString("screen_shot", item.getImage());
        editor.putString("cover_image", item.getType());
        editor.putString("filezip", item.getText());
        editor.commit();
    }

    //获取贴图包
    public static ContributeItem loadTextureInfo(Context context) {
        if (context == null) {
            return null;
        }
        ContributeItem item = new ContributeItem();
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_texture", Context.MODE_APPEND);
        item.setName(sp.getString("filename", ""));
        item.setCount(sp.getInt("filetype", -1));
        // position falls back to -1 when no texture draft was saved, matching the count default.
        item.position = sp.getInt("definitionType", -1);
        item.setPath(sp.getString("filedesc", ""));
        item.title = sp.getString("descbrief", "");
        item.setImage(sp.getString("screen_shot", ""));
        item.setType(sp.getString("cover_image", ""));
        item.setText(sp.getString("filezip", ""));
        return item;
    }

    /**
     * Empties the texture draft file, after which loadTextureInfo returns empty strings and -1 for
     * both count and position.
     */
    public static void clearTextureInfo(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_texture", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 标记投稿指引已阅读标识
     * @param context
     */
    public static void setGuideRead(Context context) {
        if (context == null) {
            return;
        }
        // The flag lives in its own file, so clearing any draft store leaves it set.
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_guideme", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Only true is ever written; no method here resets the flag to false.
        editor.putBoolean("hasRead", true);
        editor.commit();
    }

    /**
     * 投稿指引标识
     *
     * @param context
     * @return true:已阅读
     */
    public static boolean isGuideRead(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("com_duowan_mctools_contribute_guideme", Context.MODE_APPEND);
        // Returns false until setGuideRead has run once with a non-null context.
        return sp.getBoolean("hasRead", false);
    }

    /**
     * dp转px
     * @param context 上下文
     * @param dp   需要转换的dp值
     * @return
     */
    /**
     * Starts the cover cropper. The request goes through the parent fragment when there is one, so
     * that the result reaches the parent's onActivityResult, which is expected to forward it to the
     * form; a phone without a cropper leaves the cover as it is.
     */
    public static void startCrop(Fragment fragment, Intent intent, int requestCode) {
        // The request code is passed through unchanged so the receiving onActivityResult can match
        // the result to this crop.
        try {
            if (fragment.getParentFragment() != null) {
                fragment.getParentFragment().startActivityForResult(intent, requestCode);
            } else {
                // Without a parent fragment, this fragment itself receives the result.
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent the error is only logged, and no result ever
            // arrives for this request code.
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels with the screen density, rounding half up for positive values: 16 dp
     * at density 1.5 gives 24.0 + 0.5 = 24.5, cast to 24; 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.
     */
    public static int dpToPx(Context context, float dp){
        float pxScale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * pxScale + 0.5f);

    }

    //转化为 MM-dd HH:mm格式
    public static String formatTime(long time) {
        // A new formatter is built on each call, using the default locale and time zone; year and
        // seconds are left out of the result.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * 去除换行以及制表
     * @param text
     * @return
     */
    public static String removeLineBreaks(String text) {
        // Only newline and tab are stripped, so carriage returns stay; text that
        // StringUtil.isEmpty reports as empty is returned unchanged.
        if (!StringUtil.isEmpty(text)) {
            return text.replaceAll("\n", "").replaceAll("\t", "");
        }
        return text;
    }

    /**
     * 去除连续换行（多余空行）
     * @param text
     * @return
     */
    public static String collapseNewlines(String text) {
        // Any run of newlines becomes one, so "a\n\n\nb" becomes "a\nb" and every blank line
        // disappears; text without a newline skips the regex.
        if ((!StringUtil.isEmpty(text)) && (text.contains("\n"))) {
            Pattern p = Pattern.compile("\n+");
            Matcher m = p.matcher(text);
            return m.replaceAll("\n");
        }
        return text;
    }

    /**
     * 合并连续空行
     *
     * @param text
     * @return
     */
    public static String collapseBlankLines(String text) {
        // Runs of two or more newlines become exactly two, keeping one blank line: "a\n\n\n\nb"
        // becomes "a\n\nb". The regex only runs when three newlines appear in a row, since a lone
        // pair would come out the same anyway.
        if ((!StringUtil.isEmpty(text)) && (text.contains("\n\n\n"))) {
            Pattern p = Pattern.compile("\n\n+");
            Matcher m = p.matcher(text);
            return m.replaceAll("\n\n");
        }
        return text;
    }

    /**
     * 判断是否是符合要求的皮肤文件
     * @param fileImage 文件路径
     * @return  true:符合(64 x 64或 64 x 32)
     */
    public static boolean isValidSkinImage(String fileImage) {
        if (!StringUtil.isEmpty(fileImage)) {
            boolean result = false;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the image header is read, so no pixel memory is allocated; the decode result is
            // ignored and the size comes from opts.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileImage, opts);
            // Width must be 64 and height 64 or 32; a 128 by 64 image, or a file that cannot be
            // decoded, fails this check.
            if ((opts.outWidth == 64) && ((opts.outHeight == 64) || (opts.outHeight == 32))) {
                result = true;
            }
            return result;
        }
        return false;
    }

    //提交审核Dialog
    public static void showSubmitReviewDialog(final Context context) {
        // The context must be an EditContributeActivity, because both the OK handler and the width
        // lookup cast to it.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_confirm, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_content);
        tvTitle.setText("盒子君已经收到你的投稿，玩命审核中...请在“查看进度”中查询投稿进度！");
        tvTitle.setGravity(Gravity.CENTER);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // Only OK stays visible, and the dialog cannot be cancelled by back or an outside tap, so
        // OK is the sole way out.
        cancel.setVisibility(View.GONE);
        ok.setText("知道啦");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditContributeActivity)context).finish();
                // Pressing OK ends the edit screen as well as closing the dialog.
                dialog.dismiss();
            }
        });
        /* 将view设置进dialog中 */
        Display display = ((EditContributeActivity)context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog takes 83% of the screen width: a 1080-pixel-wide screen gives 896.4,
        // truncated to 896.
        params.width = (int) (display.getWidth() * 0.83); // 设置宽度
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view, params);
        dialog.show();
    }

    //参加活动Dialog
    public static void showThanksDialog(final Context context, final String  contentStr) {
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_confirm, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_content);
        // contentStr is inserted into the message as given; a null becomes the text "null" through
        // string concatenation.
        tvTitle.setText("感谢你参加"+ contentStr+"活动，请在“查看进度”中查询审核进度！");
        tvTitle.setGravity(Gravity.CENTER);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        ok.setText("知道啦");
        // Apart from the message, this dialog behaves like showSubmitReviewDialog: OK finishes the
        // activity and closes the dialog, and nothing else can dismiss it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditContributeActivity)context).finish();
                dialog.dismiss();
            }
        });
        /* 将view设置进dialog中 */
        Display display = ((EditContributeActivity)context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (int) (display.getWidth() * 0.83); // 设置宽度
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view, params);
        dialog.show();
    }

    public static String buildServerUrl(String api) {
        // The test host is chosen only when the channel is set and equals the debug channel; every
        // other case, including a null channel, uses the release host.
        if ((NetToolUtil.channel != null) && (NetToolUtil.channel.equals(NetToolUtil.debugChannel))) {
            api = "http://test.appserver.example" + api;
        } else {
            // api is appended directly to the host, so it needs a leading slash, as in
            // "/contribute/list"; the joined string then goes through HttpEngine.localize before
            // being returned.
            api = "http://appserver.example" + api;
        }
        return HttpEngine.localize(api);
    }

    /**
     * Picks the name sent for an uploaded file, from the path or, for images, from the clock.
     */
    public static String resolveFileName(boolean imageFlag, String filePath) {
        String defaultName = "unknown";
        String fileName = defaultName;
        // The name is the part after the last slash: "/sdcard/skin/steve.png" gives "steve.png", a
        // path ending in "/" gives an empty string, and null or a path without a slash keeps
        // "unknown".
        if ((filePath != null) && (filePath.contains("/"))) {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        // For images the path is ignored and the current time in milliseconds is used, so two
        // calls in the same millisecond get the same name.
        if (imageFlag) {
            return String.valueOf(System.currentTimeMillis());
        }
        return fileName;
    }

    public static String extractFileName(String filePath) {
        // The fallback appends a random number from 0 to 99, such as "unknown42", so it can repeat
        // across calls.
        String defaultName = "unknown" + new Random().nextInt(100);
        String fileName = defaultName;
        // filePath must not be null, since contains is called on it without a check; a path
        // without a slash gets the random fallback.
        if (filePath.contains("/")) {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        return fileName;
    }


}
