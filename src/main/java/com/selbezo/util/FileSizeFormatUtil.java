/*
 * Turns a byte count into readable size text through the platform Formatter, giving an empty
 * string for zero, negative or unparseable input, and rounds a count up to a coarse bucket.
 */
package com.selbezo.util;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatUtil {
    /**
     * 格式化文件大小
     */
    public static String formatFileSizeString(Context context,String fileLength) {
        // Only the exact text "0" takes this path, so a zero size shows nothing rather than a
        // formatted zero.
        if("0".equals(fileLength)){
        	return "";
        }
        String fileSize = "";
        try {
            // Carriage returns and newlines are removed and whitespace trimmed before parsing; a
            // null, non-numeric or out-of-int-range value throws and the empty result is kept.
            int fileLengthInt = Integer.valueOf(fileLength.replaceAll("", "").replaceAll("\r", "").replaceAll("\n", "").trim());;
            fileSize =  formatFileSize(context, fileLengthInt);
        } catch (Exception e) {
        }
        return fileSize;
    }

    public static String formatFileSize(Context context,int fileLengthInt){
        String value = "";
        if(fileLengthInt<0){
            return "";
        }
        try {
            value = android.text.format.Formatter.formatFileSize(context, fileLengthInt);
        } catch (Exception e) {
            return "";
        }
        return value;
    }
    /**
     * 给字数长度取一个近似值.
     * 小于等于50按50算.
     * 大于50小于等于100按100算
     * 大于100小于1000按100递增算
     * 大于等于1k小于10k按1k递增算
     * 大于等于10k按10k算.
     */
    public static int roundUpSize(int src) {
        if (src < 0) {
            return 10000;       //默认给10k
        }
        if (src <= 50) {
            return 50;
        }
        if (src > 50 && src <= 100) {
            return 100;
        }
        if (src > 100 && src < 1000) {
            // This always moves to the next hundred, even on an exact multiple: 150 gives 200 and
            // 200 gives 300.
            return (src / 100 + 1) * 100;
        }
        if (src >= 1000 && src < 10000) {
            // The same next-step rule applies by thousands: 1000 gives 2000 and 9500 gives 10000.
            return (src / 1000 + 1) * 1000;
        }
        return 10000;
    }
}
