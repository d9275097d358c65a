/*
 * Collects device, SIM, network and account details. SIM lookups go through simOperator, which
 * yields the operator code or an empty string, and getCarrierType, getMCC and getMNC derive their
 * results from that string. System-service calls are wrapped so that failures give an empty
 * string, null or false instead of throwing. The class also builds a JSON summary of the device,
 * hashes a string with SHA-1 and guesses an account's type from its format.
 */
package com.yy.udbauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 设备、网络和账号的工具方法；拿不到的信息返回空串
 */
public class AUtils {
    /** 运营商类型 */
    public static final int CARRIER_UNKNOWN = 0;
    public static final int CARRIER_MOBILE = 1;
    public static final int CARRIER_UNICOM = 2;
    public static final int CARRIER_TELECOM = 3;

    /** 账号类型 */
    public static final int USER_TYPE_UNKNOWN = 0;
    public static final int USER_TYPE_YYID = 1;
    public static final int USER_TYPE_MOBILE = 2;
    public static final int USER_TYPE_EMAIL = 3;
    public static final int USER_TYPE_PASSPORT = 4;

    /**
     * A null context yields null, which callers must handle.
     */
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Any failure, including a missing telephony service, becomes an empty string, so callers can
     * compare and measure the result without null checks.
     */
    private static String simOperator(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Matches the whole operator code against fixed lists; an empty or unlisted code is
     * CARRIER_UNKNOWN.
     */
    public static int getCarrierType(Context context) {
        String op = simOperator(context);
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return CARRIER_MOBILE;
        } else if (op.equals("46001") || op.equals("46006")) {
            return CARRIER_UNICOM;
        } else if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return CARRIER_TELECOM;
        }
        return CARRIER_UNKNOWN;
    }

    /**
     * The first three characters of the operator code; shorter codes give an empty string.
     */
    public static String getMCC(Context context) {
        String op = simOperator(context);
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /**
     * Everything after the third character; a code of three characters or fewer gives an empty
     * string. Example: a five-digit code leaves its last two digits.
     */
    public static String getMNC(Context context) {
        String op = simOperator(context);
        return op.length() > 3 ? op.substring(3) : "";
    }

    @SuppressWarnings("MissingPermission")
    public static String getIMEI(Context context) {
        try {
            // A null context makes telephony return null, so this call throws and the catch
            // returns an empty string; a missing permission ends the same way.
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // Uses the application context for the Wi-Fi service; any failure, including a null
            // context, returns an empty string.
            WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * IMEI，取不到时用 ANDROID_ID；都没有返回null
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String id = getIMEI(context);
        // Falls back only when the IMEI is empty; ANDROID_ID may itself be null, and both null and
        // empty end up as null.
        if (id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null || id.length() == 0 ? null : id;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo(Context context) {
        // Fields appear in JSONObject's own order; a failed put leaves the fields already added in
        // place.
        JSONObject obj = new JSONObject();
        try {
            obj.put("manufacturer", getDeviceManufacturer());
            obj.put("model", getDeviceModel());
            obj.put("sdk", Build.VERSION.SDK_INT);
            obj.put("os", getOSVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 包名和版本名，如 "com.example.app_1.2.0"
     */
    public static String getPackageAndVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Package name, underscore, versionName; if the lookup fails, only the package name is
            // returned.
            return context.getPackageName() + "_" + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /**
     * 应用 lib 目录下的 so 文件名，逗号分隔
     */
    public static String getLibList(Context context) {
        try {
            // A missing or unreadable directory makes list() return null, which gives an empty
            // string.
            String[] names = new File(context.getApplicationInfo().nativeLibraryDir).list();
            StringBuilder sb = new StringBuilder();
            // The null check in the loop condition covers list() returning null; the first name
            // gets no leading comma.
            for (int i = 0; names != null && i < names.length; i++) {
                sb.append(i == 0 ? "" : ",").append(names[i]);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPasswdSha1(String input) {
        if (input == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes and prints each byte as two lowercase hex digits, giving 40
            // characters; the 0xff mask keeps negative bytes from sign-extending.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSystemTime() {
        // Creates a new formatter per call, so concurrent callers share no formatter state; the
        // time is local to the default time zone.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * 按账号的写法判断类型：手机号、YY号、邮箱或通行证
     */
    public static int getType(String user) {
        if (user == null || user.length() == 0) {
            return USER_TYPE_UNKNOWN;
        }
        // Order matters: 10000000000 (11 digits, leading 1) is a mobile number, and any other
        // all-digit string such as 123456 is a YY id; the mobile check must come first because
        // mobile numbers are all digits too.
        if (user.matches("1\\d{10}")) {
            return USER_TYPE_MOBILE;
        }
        if (user.matches("\\d+")) {
            return USER_TYPE_YYID;
        }
        // Any remaining string with an @ counts as email with no further format check; everything
        // else is a passport.
        if (user.contains("@")) {
            return USER_TYPE_EMAIL;
        }
        return USER_TYPE_PASSPORT;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getActiveNetworkInfo returns null when no network is active, and isConnected decides
            // otherwise; a missing service or a permission error is caught and reported as false.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
