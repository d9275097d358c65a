/*
 * Builds the app's small AlertDialogs in code and returns each one already shown, so the caller
 * can dismiss it. Every answer passes through call, which drops it when the callback is null. The
 * argument types differ by dialog: Integer for confirm dialogs, String for two-button, choice and
 * version dialogs, and text plus the dialog for input. Map backup dialogs share the static
 * pendingBackupPreview, through which a screenshot that arrives after the dialog opened is placed
 * into it.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.screenrecorder.RecorderApi;
import com.selbezo.app.util.GameUtils;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.McVersion;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's small dialogs. Answers reach the caller through an ArgsCallback: confirm dialogs pass
 * 1 for yes and 0 for no, version and choice dialogs pass "1" / "0" or the chosen value, input
 * dialogs pass the text and the dialog (which the caller dismisses once the text is accepted).
 */
public class DialogHelper {

    private static final String OK = "确定";
    private static final String CANCEL = "取消";

    /** The manual map backup dialog that is open, waiting for its screenshot. */
    private static ImageView pendingBackupPreview;

    private static AlertDialog.Builder builder(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message);
    }

    /**
     * A null callback makes any dialog fire-and-forget: the buttons still close it, but nothing is
     * reported.
     */
    private static void call(ArgsCallback callback, Object... args) {
        if (callback != null) {
            callback.handle(args);
        }
    }

    /**
     * Converts dp to pixels for the current density and truncates: 16 dp at density 2.0 is 32 px,
     * and at 1.5 it is 24 px.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the default OK and Cancel labels and gives the same Integer answers as the full
     * overload.
     */
    public static AlertDialog showConfirmDialog(Context context, String message, ArgsCallback callback) {
        return showConfirmDialog(context, message, OK, CANCEL, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, String message, String okText, String cancelText,
                                                final ArgsCallback callback) {
        return builder(context, message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answers are Integer 1 and 0 here, unlike the String "1" and "0" of
                        // showTwoButtonDialog, so handlers must cast to the matching type.
                        call(callback, 1);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(callback, 0);
                    }
                })
                .show();
    }

    /**
     * Yes passes "1", no "0".
     */
    public static AlertDialog showTwoButtonDialog(Context context, String message, String okText, String cancelText,
                                                  final ArgsCallback callback) {
        return builder(context, message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(callback, "1");
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(callback, "0");
                    }
                })
                .show();
    }

    /**
     * One button (two with cancelText); only the first calls back.
     */
    public static AlertDialog showNoticeDialog(Context context, String message, String okText, String cancelText,
                                               boolean cancelable, final ArgsCallback callback) {
        AlertDialog.Builder b = builder(context, message).setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called with no arguments, so the handler receives an empty array.
                        call(callback);
                    }
                });
        if (cancelText != null) {
            // The second button has no listener and only closes the dialog. When the dialog is
            // cancelable, Back also closes it without a callback.
            b.setNegativeButton(cancelText, null);
        }
        return b.show();
    }

    public static AlertDialog showUseOfficialDialog(Context context, String tips) {
        // A single OK button with no listener: the dialog only informs and reports nothing.
        return builder(context, tips).setPositiveButton(OK, null).show();
    }

    /**
     * A long press tip: the caller dismisses it when the finger lifts.
     */
    public static Dialog showTipDialog(Context context, String content) {
        AlertDialog dialog = builder(context, content).create();
        // A tap outside also closes the tip, besides the caller's dismissal on finger lift.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * The game version changed (or no launcher is loaded), so the tool box must restart before the
     * game can start with plugins; the start does not go on now.
     */
    public static boolean showRestartGameDialog(Context context, boolean isSameVersion) {
        String message = isSameVersion ? "启动组件需要重新加载，请重启工具箱后再启动游戏"
                : "检测到游戏版本发生变化，请重启工具箱后再启动游戏";
        builder(context, message)
                .setPositiveButton("立即重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the restart button acts; Cancel closes the dialog and the start
                        // stays abandoned.
                        GameUtils.restartToStarActivity();
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
        // Always false, so a caller can return this result straight from its own start check to
        // stop the start.
        return false;
    }

    /**
     * Passes the answer ("1" / "0") and whether the box is checked.
     */
    public static AlertDialog showCheckBoxDialog(Context context, String title, String content, String okText,
                                                 String cancelText, boolean checked, final ArgsCallback callback) {
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText("不再提示");
        checkBox.setChecked(checked);
        AlertDialog.Builder b = builder(context, content).setView(checkBox)
                .setPositiveButton(TextUtils.isEmpty(okText) ? OK : okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box is read at click time, so the second argument is a Boolean
                        // holding the state the user left it in.
                        call(callback, "1", checkBox.isChecked());
                    }
                });
        // An empty title is not set, so the dialog shows just the message and the box.
        if (!TextUtils.isEmpty(title)) {
            b.setTitle(title);
        }
        // Only null removes the negative button. An empty cancelText still adds a button with an
        // empty label, unlike okText, which falls back to the default.
        if (cancelText != null) {
            b.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    call(callback, "0", checkBox.isChecked());
                }
            });
        }
        return b.show();
    }

    /**
     * Text input: OK passes the trimmed text and the dialog, which stays open until the caller
     * dismisses it; an empty text is refused.
     */
    private static AlertDialog inputDialog(final Context context, String title, String text, final ArgsCallback callback) {
        final EditText edit = new EditText(context);
        edit.setSingleLine(true);
        if (text != null) {
            edit.setText(text);
            // Puts the cursor after the preset text so typing appends to it.
            edit.setSelection(edit.getText().length());
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(edit)
                .setPositiveButton(OK, null).setNegativeButton(CANCEL, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The text is trimmed first, so a name of only spaces counts as empty and is
                // refused with a toast while the dialog stays open.
                String name = edit.getText().toString().trim();
                if (name.length() == 0) {
                    ToastUtil.showToast(context.getApplicationContext(), "名称不能为空");
                    return;
                }
                call(callback, name, dialog);
            }
        });
        // Returned already shown; the OK listener holds the same dialog, so dismissing either
        // reference closes it.
        return dialog;
    }

    public static AlertDialog showInputDialog(Context context, String text, ArgsCallback callback) {
        return inputDialog(context, "另存为", text, callback);
    }

    public static AlertDialog showRenameMapDialog(Context context, String name, String title, ArgsCallback callback) {
        return inputDialog(context, title, name, callback);
    }

    public static AlertDialog showRenameMapWithDefaultTitle(Context context, String name, ArgsCallback callback) {
        return inputDialog(context, "重命名", name, callback);
    }

    /**
     * Passes "1" at once when the game version is among the resource's versions (an empty list
     * means every version, null an unknown list); otherwise asks whether to go on anyway.
     */
    public static void checkGameVersion(Context context, int baseType, String versionText, final ArgsCallback callback) {
        String gameVersion = McInstallInfoUtil.getMCVersion(context);
        // An empty version list or an unknown game version skips the check and answers "1" at
        // once, with no dialog.
        if (TextUtils.isEmpty(versionText) || TextUtils.isEmpty(gameVersion)
                || versionMatches(gameVersion, versionText)) {
            call(callback, "1");
            return;
        }
        String message = "该资源支持的游戏版本为 " + versionText + "，当前游戏版本为 " + gameVersion
                + "，可能无法正常使用，是否继续？";
        // Reuses the two-button dialog, so the answer stays a String: "1" for Continue, "0" for
        // Cancel, and nothing if the dialog is closed with Back.
        showTwoButtonDialog(context, message, "继续", CANCEL, callback);
    }

    /**
     * A version matches when major and minor are the same, so 1.2.5 accepts a resource for 1.2.13.
     */
    private static boolean versionMatches(String gameVersion, String versionText) {
        McVersion game = McVersion.fromVersionString(gameVersion);
        // A game version that cannot be parsed, or has no major part, is treated as matching.
        if (game == null || game.getMajor() == null) {
            return true;
        }
        // split treats the trimmed separator as a regular expression. Each entry is trimmed before
        // parsing, and entries that fail to parse are skipped. For example, game 1.2.5 against
        // entries 1.1.0 and 1.2.13 fails on the first and matches on the second.
        for (String name : versionText.split(ToolUtils.SEPARATOR.trim())) {
            McVersion v = McVersion.fromVersionString(name.trim());
            // A game version without a minor part never matches any entry.
            if (v != null && game.getMajor().equals(v.getMajor()) && game.getMinor() != null
                    && game.getMinor().equals(v.getMinor())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks whether to install the app from a market; yes opens the market page of packageName.
     */
    public static AlertDialog showMarketDialog(final Context context, String title, final String packageName, String appName) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage("是否前往应用市场下载" + appName + "？")
                .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(context, packageName);
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * Opens this app's page in a market app the user picks, to rate it.
     */
    public static void showMarketChooser(Context context) {
        // The chooser makes the user pick a market app each time.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(Intent.createChooser(intent, "选择应用市场"));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context.getApplicationContext(), "没有找到应用市场");
        }
    }

    private static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the market page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context.getApplicationContext(), "没有找到应用市场");
        }
    }

    /**
     * Download from a market ("0") or directly ("1").
     */
    public static AlertDialog showDownloadDialog(Context context, String message, final ArgsCallback callback) {
        return builder(context, message)
                .setPositiveButton("直接下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(callback, "1");
                    }
                })
                .setNeutralButton("应用市场下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(callback, "0");
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * Single choice among texts; the chosen text is passed on.
     */
    private static AlertDialog showChoiceDialog(Context context, String title, final String[] items, int checked,
                                                final ArgsCallback callback) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice tap does not close the dialog by itself, so it is
                        // dismissed before the chosen text goes out.
                        dialog.dismiss();
                        call(callback, items[which]);
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * The network type for a feedback report.
     */
    public static AlertDialog showConnectionCountDialog(Context context, ArgsCallback callback) {
        // -1 leaves no item preselected.
        return showChoiceDialog(context, "当前网络", new String[]{"WiFi", "4G", "3G", "2G"}, -1, callback);
    }

    /**
     * The largest number of players in a local game; the number is passed on.
     */
    public static AlertDialog showMaxPlayersDialog(Context context, ArgsCallback callback) {
        String[] counts = new String[7];
        // Fills in the texts "2" through "8": index 0 gives "2" and index 6 gives "8".
        for (int i = 0; i < counts.length; i++) {
            counts[i] = String.valueOf(i + 2);
        }
        return showChoiceDialog(context, "最大联机人数", counts, -1, callback);
    }

    /**
     * Skin model: "0" classic (Steve), "1" slim (Alex); the current model is checked.
     */
    public static AlertDialog showSkinModelDialog(Context context, String sex, String skinPath, Integer encryptType,
                                                  final ArgsCallback callback) {
        return new AlertDialog.Builder(context).setTitle("选择皮肤模型")
                .setSingleChoiceItems(new String[]{"经典模型(Steve)", "纤细模型(Alex)"}, "1".equals(sex) ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Passes the index as text, not the label.
                                call(callback, String.valueOf(which));
                            }
                        })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * With both editions installed, picks the one the tool box works with.
     */
    public static AlertDialog showSwitchVersionDialog(final Context context, String currentVersion) {
        final InstallGameTypeEnums[] types = {InstallGameTypeEnums.internationalGame, InstallGameTypeEnums.ChinaGame};
        String[] names = {types[0].getName(), types[1].getName()};
        // Preselects the China edition only when it is the current type; any other code preselects
        // the international one.
        int checked = GameInstallUtil.currentGameType == types[1].getCode() ? 1 : 0;
        return new AlertDialog.Builder(context).setTitle("切换游戏版本（当前 " + currentVersion + "）")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing only writes the static GameInstallUtil.currentGameType and
                        // shows a toast. There is no callback, so callers learn of the switch by
                        // reading that field.
                        GameInstallUtil.currentGameType = types[which].getCode();
                        ToastUtil.showToast(context.getApplicationContext(), "已切换到" + types[which].getName());
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * Shows a screenshot with a button that saves it under mctools/screenshot; without a bitmap
     * there is nothing to capture with on this system.
     */
    public static AlertDialog showScreenshotDialog(final Activity activity, final Bitmap bitmap, final String name) {
        if (bitmap == null) {
            return builder(activity, "当前系统不支持截屏，请升级到Android 5.0以上").setPositiveButton(OK, null).show();
        }
        ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(bitmap);
        return new AlertDialog.Builder(activity).setTitle("游戏截图").setView(preview)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File dir = new File(Environment.getExternalStorageDirectory(), "mctools/screenshot");
                        // Without a name, the file is named after the current time in
                        // milliseconds.
                        File file = new File(dir, (name == null ? String.valueOf(System.currentTimeMillis()) : name) + ".jpg");
                        if (saveBitmap(bitmap, file)) {
                            ToastUtil.showToast(activity.getApplicationContext(), "截图已保存到" + file.getPath());
                        } else {
                            ToastUtil.showToast(activity.getApplicationContext(), "截图保存失败");
                        }
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    private static boolean saveBitmap(Bitmap bitmap, File file) {
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws and the method returns false.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Saves as JPEG at quality 90. The method returns whatever compress returns, and the
            // stream is closed either way in finally.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static AlertDialog showScreenshotSaved(Activity activity) {
        return builder(activity, "截图已保存到 mctools 文件夹").setPositiveButton(OK, null).show();
    }

    /**
     * The recording is done: shows where the video is, with a button that plays it.
     */
    public static AlertDialog showRecordResultDialog(final Activity activity, RecorderApi recorder) {
        // The file path is OUTPUT_DIR, a slash and the value of getErrorMessage. A null recorder
        // or a null value leaves only the directory to show, with no play button.
        final String path = recorder == null || recorder.getErrorMessage() == null ? null : RecorderApi.OUTPUT_DIR + "/" + recorder.getErrorMessage();
        if (path == null) {
            return builder(activity, "录制完成，视频保存在 " + RecorderApi.OUTPUT_DIR).setPositiveButton(OK, null).show();
        }
        return builder(activity, "录制完成，视频保存在 " + path)
                .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the file as video/mp4 in whichever app handles it; if none is
                        // found, a toast appears instead of a crash.
                        intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast(activity.getApplicationContext(), "没有找到视频播放器");
                        }
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    /**
     * Asks before a map is restored from the backup named title.
     */
    public static AlertDialog showRecoverDialog(Context context, String title, final ArgsCallback callback) {
        return builder(context, "确定将地图恢复到“" + title + "”吗？当前地图进度将被覆盖")
                .setPositiveButton("恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes no arguments; only Restore calls back, and Cancel reports
                        // nothing.
                        call(callback);
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * Names a manual map backup; its screenshot (if any) is shown above the name. OK passes the
     * name. The screenshot may come later: a call with only a bitmap puts it into the open backup
     * dialog. floatView is the float window (FloatMainView2) that asks; nothing is needed from it.
     */
    public static AlertDialog showMapBackupDialog(Activity activity, String name, Bitmap bitmap, String screenshotName,
                                                  Object floatView, ArgsCallback callback) {
        // A null callback marks the follow-up call that only delivers the screenshot. It fills the
        // open dialog's preview when both that preview and a bitmap exist, and it always returns
        // null.
        if (callback == null) {
            if (pendingBackupPreview != null && bitmap != null) {
                pendingBackupPreview.setImageBitmap(bitmap);
                pendingBackupPreview.setVisibility(android.view.View.VISIBLE);
            }
            return null;
        }
        return backupNameDialog(activity, name, bitmap, callback);
    }

    public static AlertDialog showMapBackupEditDialog(Activity activity, String name, File imageFile,
                                                      Object floatView, ArgsCallback callback) {
        // A null or nonexistent file, or one decodeFile cannot read, gives no bitmap and so a
        // hidden preview.
        Bitmap bitmap = imageFile != null && imageFile.exists() ? BitmapFactory.decodeFile(imageFile.getPath()) : null;
        return backupNameDialog(activity, name, bitmap, callback);
    }

    private static AlertDialog backupNameDialog(final Activity activity, final String name, Bitmap bitmap, final ArgsCallback callback) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(activity, 16);
        content.setPadding(padding, padding, padding, 0);
        final ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        // Caps the preview at 160 dp so a tall screenshot cannot push the name field off the
        // dialog.
        preview.setMaxHeight(dp(activity, 160));
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        } else {
            // The preview is hidden rather than left out, so a screenshot arriving later through
            // showMapBackupDialog can still be shown in it.
            preview.setVisibility(android.view.View.GONE);
        }
        content.addView(preview);
        final EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        edit.setText(name);
        content.addView(edit);
        // The newest backup dialog takes over the late-screenshot slot from any earlier one.
        pendingBackupPreview = preview;
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("地图备份").setView(content)
                .setPositiveButton("备份", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString().trim();
                        // An empty name falls back to the name the dialog opened with. Unlike the
                        // input dialogs, nothing is refused, and the dialog closes on click.
                        call(callback, text.length() > 0 ? text : name);
                    }
                })
                .setNegativeButton(CANCEL, null)
                .create();
        // The listener is set before show, so the slot is released however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The slot is cleared only if it still holds this dialog's preview, so closing an
                // older dialog does not unhook a newer one.
                if (pendingBackupPreview == preview) {
                    pendingBackupPreview = null;
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
