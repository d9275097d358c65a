package com.selbezo.util;

import com.selbezo.model.Constant;
import com.selbezo.model.entity.DomainItem;
import com.selbezo.netapi.http.HttpEngine;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String formatRelativeTime(String date) {
        if(date == null || "".equals(date)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long theTime = 0L;
        if (!date.contains("")) {
            theTime = Long.valueOf(date);
        } else {
            try {
                Date dateObj = sdf.parse(date);
                theTime = dateObj.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        StringBuffer stringBuff = new StringBuffer();
        long tempTime = System.currentTimeMillis() - theTime;
        long seconds = (long) Math.ceil(tempTime / 1000L );
        long minutes = (long) Math.ceil(tempTime / 60L / 1000F);
        long hours = (long) Math.ceil(tempTime / 60L / 60L / 1000F);
        long days = (long) Math.ceil(tempTime / 24L / 60L / 60L / 1000F);
        long years = (long) Math.ceil(tempTime / 365L / 24L / 60L / 60L / 1000F);
        if (years-1 > 0) {
            stringBuff.append(years+"");
        } else if (days-1 > 0) {
            stringBuff.append(days+"");
        } else if (hours-1 > 0) {
            if (hours >= 24) {
                stringBuff.append("");
            } else {
                stringBuff.append(hours+"");
            }
        } else if (minutes-1 > 0) {
            if (minutes == 60) {
                stringBuff.append("");
            } else {
                stringBuff.append(minutes+"");
            }
        } else if (seconds-1 > 0) {
            if (seconds == 60) {
                stringBuff.append("");
            } else {
                stringBuff.append(seconds+"");
            }
        } else {
        	stringBuff.append("");
        }
        if (!stringBuff.toString().equals("")) {
        	stringBuff.append("");
        }
        return stringBuff.toString();
    }

    public static int getDisplayWidth(String  text){
        char[] textchar = text.toCharArray();
        int count =0;
        for (int i=0;i<textchar.length;i++){
            if (textchar[i]>='\u0391'&&textchar[i]<='\uFFE5')
                count+=2;
            else if (textchar[i]>='\u0000'&&textchar[i]<='\u00FF')
                count+=1;
        }
        return count;
    }

    public static Long parseLongOrDefault(String content, Long defaultValue) {
        if (isEmpty(content)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(content);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Integer parseIntOrDefault(String content, Integer defaultValue) {
        if (isEmpty(content)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(content);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 判断是否包含正则表达式模式
     * @param content
     * @return true 包含；否则不包含
     */
    public static boolean containsPattern(String content) {
        try {
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否匹配正则表达式
     * @param content
     * @return true 匹配；否则不匹配
     */
    public static boolean matchesPattern(String content) {
        try {
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(content);
            if (matcher.matches()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 将字符串编码成URL标准编码
     */
    public static String urlEncode(String src) {
        try {
            src = URLEncoder.encode(src,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * 根据IP偏好获取域名映射IP列表
     */
    public static List<String> getDomainIps(String url) {
        List<String> ips = new ArrayList<String>();
        if (HttpEngine.serverOverride() != null || Constant.ip_option <= 0 || Constant.domainConfigList == null || Constant.domainConfigList.size()<=0) {
            return ips;
        }
        for (DomainItem item : Constant.domainConfigList) {
            if (item != null && !isEmpty(item.domain) && url.contains(item.domain)) {
                switch (Constant.ip_option) {
                case 1://电信
                    if (item.ips.telecom != null && item.ips.telecom.size()>0) {
                        ips.addAll(item.ips.telecom);
                    }
                    break;
                case 2://移动
                    if (item.ips.mobile != null && item.ips.mobile.size()>0) {
                        ips.addAll(item.ips.mobile);
                    }
                    break;
                case 3://联通
                    if (item.ips.unicom != null && item.ips.unicom.size()>0) {
                        ips.addAll(item.ips.unicom);
                    }
                    break;

                default:
                    break;
                }
            }
        }
        return ips;
    }

    /**
     * 去除null值，替换为空字符串
     */
    public static String nullToEmpty(String src) {
        if (src == null) {
            return "";
        }
        return src;
    }

    public static boolean isBlank(String str) { return str == null || str.trim().length() == 0; }

    /**
     * 文件名非空且不含 \\ / : * ? " < > |
     */
    public static boolean isValidFileName(String name) {
        return name != null && name.trim().length() > 0 && !name.matches(".*[\\\\/:*?\"<>|].*");
    }
}
