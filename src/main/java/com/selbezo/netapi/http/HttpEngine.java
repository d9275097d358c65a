/*
 * Builds request URLs for the API hosts, sends form GET/POST requests through OkHttp clients
 * derived from HttpClientHolder.client, and returns response bodies as strings or Gson-parsed
 * objects. Public wrappers collect parameters into a map and pass it to executeRequest, sometimes
 * after toApiUrl has rewritten the path. executeRequest builds the Cookie header from per-call
 * maps plus the static globalParams, runs the call, and passes the body through XorCipher.decrypt
 * unless the URL is on the games API prefix. globalParams and random are static and shared by
 * every caller. upload and fetchSessionAndBitmap build their own clients for a multipart profile
 * upload and for a session cookie plus image download.
 */
package com.selbezo.netapi.http;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.selbezo.netapi.ApiHostPatterns;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;
import com.selbezo.util.network.HttpClientHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpEngine {
    /**
     * Created lazily by getInstance on first use; the class keeps no per-instance state, so every
     * caller shares the same behaviour.
     */
    private static HttpEngine instance = null;
    /**
     * Static map merged into the Cookie header of every request that uses cookies; it stays null
     * until setGlobalParams is called and is read on each request, not copied.
     */
    private static Map<String, ?> globalParams = null;
    private HttpEngine() {
    }

    public static HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    /**
     * Stores the caller's map by reference, so later changes to that map show up in later
     * requests.
     */
    public static void setGlobalParams(Map<String, ?> globalParams) {
        HttpEngine.globalParams = globalParams;
    }

    public static Map<String, ?> getGlobalParams() {
        return globalParams;
    }

    /**
     * 本地服务器地址(系统属性 mctools.server, 如 http://127.0.0.1:8765), 未设置时为null
     */
    public static String serverOverride() {
        // An unset property and an empty string both yield null, so callers only have to check for
        // null.
        String server = System.getProperty("mctools.server");
        return server == null || server.length() == 0 ? null : server;
    }

    /**
     * 设置了 mctools.server 时把url的 scheme/host/port 换成它(path 与 query 不变), 否则原样返回
     */
    public static String localize(String url) {
        String server = serverOverride();
        if (server == null || url == null) {
            return url;
        }
        // The match covers the scheme, "://" and everything up to the first '/', '?' or '#', so
        // what remains is the path, query and fragment.
        Matcher m = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*").matcher(url);
        if (!m.find()) {
            return url;
        }
        // Drops one trailing slash so the join does not double it: with server value S ending in
        // '/', a url whose authority is followed by /a?b=1 becomes S minus its slash plus /a?b=1.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(m.end());
    }

    /**
     * Sends no token or user id. An IOException is printed and turned into null, but the
     * IllegalArgumentException for an odd argument count still reaches the caller.
     */
    public String post(Map<String, ?> requestExtraHeader, String url, Object... namesAndValues) {
        try {
            return postWithUser(requestExtraHeader, null, 0, url, "POST", namesAndValues);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as post except that the parameters go into the query string instead of a form body.
     */
    public String get(Map<String, ?> requestExtraHeader, String url, Object... namesAndValues) {
        try {
            return postWithUser(requestExtraHeader, null, 0, url, "GET", namesAndValues);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null both when the request fails and when the body is empty; any other body is
     * parsed by Gson into typeOfSrc.
     */
    public <T> T postJson(Map<String, ?> requestExtraHeader, String accessToken, long userId, String url, Type typeOfSrc, Object... namesAndValues) {
        String responseString = null;
        try {
            responseString = postWithUser(requestExtraHeader, accessToken, userId, url, "POST", namesAndValues);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (responseString != null && !responseString.equals("")) {
            Gson gson = new Gson();
            return gson.fromJson(responseString, typeOfSrc);
        } else {
            return null;
        }
    }

    /**
     * Passes an empty varargs array, so only accessToken, userId and pt are sent.
     */
    public <T> T postJson(Map<String, ?> requestExtraHeader, String accessToken, long userId, String url, Type typeOfSrc) {
        return postJson(requestExtraHeader, accessToken, userId, url, typeOfSrc, new Object[]{});
    }

    /**
     * The url is used as given, without toApiUrl, and cookies are always on.
     */
    public String postWithUser(Map<String, ?> requestExtraHeader, String accessToken, long userId, String url, String method, Object... namesAndValues) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (accessToken != null) {
            map.put("accessToken", accessToken);

        }
        // 0 and -1 both mean "no user", so neither is sent as a userId parameter.
        if (userId != 0L && userId != -1L) {
            map.put("userId", new Long(userId).toString());
        }
        // pt=1 is always added first; a name/value pair with the same name given later overwrites
        // it, and the same goes for accessToken and userId.
        map.put("pt", String.valueOf(1));
        if (namesAndValues != null) {
            // Arguments are read as name, value, name, value; an odd count has no value for its
            // last name.
            if (namesAndValues.length % 2 != 0) {
                throw new IllegalArgumentException("Must specify an even number of parameter names/values");
            } else {
                // Names are cast to String, while values go through String.valueOf, so a null
                // value is sent as the text "null".
                for (int i = 0; i < namesAndValues.length; i += 2) {
                    map.put((String) namesAndValues[i],
                            String.valueOf(namesAndValues[i + 1]));

                }
            }
        }
        return request(url, map, method, true, requestExtraHeader);
    }

    /**
     * Both overloads rewrite the path through toApiUrl and send the global cookies.
     */
    public <T> T getJson(String serviceUrlString, Map<String, String> params, Type typeOfSrc, Map<String, String>... requestExtraHeaders) throws IOException {
        return requestJson(serviceUrlString, params, typeOfSrc, "GET", true, requestExtraHeaders);
    }

    public <T> T postJson(String serviceUrlString, Map<String, String> params, Type typeOfSrc, Map<String, String>... requestExtraHeaders) throws IOException {
        return requestJson(serviceUrlString, params, typeOfSrc, "POST", true, requestExtraHeaders);
    }

    /**
     * Rewrites the path through toApiUrl and returns the body without parsing it.
     */
    public String get(String serviceUrlString, Map<String, String> params) throws IOException {
        return requestMc(serviceUrlString, params, "GET", true);
    }

    /**
     * HTTP请求处理
     *
     * @param serviceUrlString 请求URL
     * @param params           参数
     * @return 返回结果
     */
    private String requestMc(String serviceUrlString, Map<String, String> params, String requestType, boolean useCookie, Map<String, ?>... requestExtraHeaders) throws IOException {
        // Turns a bare service path into a full URL on the host that toApiUrl picks, then logs it
        // before sending.
        serviceUrlString = toApiUrl(serviceUrlString);
        Log.i("HttpEngine", "httpMcHandle: " + serviceUrlString);
        return request(serviceUrlString, params, requestType, useCookie, requestExtraHeaders);
    }

    /**
     * Values must be Strings because of the cast below. The map passed in goes into
     * executeRequest's responseExtraHeader slot, so cookies the server sets are written into it,
     * and no extra Cookie maps are sent.
     */
    public String postLogin(Map<String, String> requestExtraHeader, String url, Object... namesAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pt", String.valueOf(1));
        if (namesAndValues != null) {
            if (namesAndValues.length % 2 != 0) {
                throw new IllegalArgumentException("Must specify an even number of parameter names/values");
            } else {
                for (int i = 0; i < namesAndValues.length; i += 2) {
                    params.put((String) namesAndValues[i],
                            (String) namesAndValues[i + 1]);

                }
            }
        }
        // useCookie is true with no extra maps, so the Cookie header is built from globalParams
        // alone.
        try {
            return executeRequest(url, params, "POST", requestExtraHeader, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * HTTP请求处理
     *
     * @param serviceUrlString 请求URL
     * @param params           参数
     * @return 返回结果
     */
    private String request(String serviceUrlString, Map<String, String> params, String requestType, boolean useCookie, Map<String, ?>... requestExtraHeaders) throws IOException {
        // Passes null as responseExtraHeader, so these calls never set up a cookie store and
        // return no response cookies.
        return executeRequest(serviceUrlString, params, requestType, null, useCookie, requestExtraHeaders);
    }

    // global params whose keys are not already given by the request's own maps
    private Map<String, ?> buildCookies(boolean useCookie,
                                        Map<String, ?>... requestExtraHeaders) {

        // Global params are left out entirely when useCookie is false.
        if (!useCookie) {
            return null;
        }
        Map<String, ?> cookieMap = null;
        // With no per-request maps, the whole globalParams map is used as-is, including null.
        if (requestExtraHeaders == null || requestExtraHeaders.length <= 0) {
            cookieMap = globalParams;
        } else {
            // With per-request maps but empty or null globals there is nothing to add.
            if (globalParams == null || globalParams.isEmpty()
                    || requestExtraHeaders == null
                    || requestExtraHeaders.length <= 0) {
                cookieMap = null;
            } else {
                // Keeps only the global keys that no per-request map already has. For example,
                // extra map {a=1} and globals {a=9, b=2} leave {b=2}, so the request's own value
                // wins.
                Map<String, Object> filtered = new HashMap<String, Object>();
                boolean hasMapV = false;
                for (Map.Entry<String, ?> entry : globalParams.entrySet()) {
                    hasMapV = false;
                    String k = entry.getKey();
                    for (Map<String, ?> map : requestExtraHeaders) {
                        if (map.containsKey(k)) {
                            hasMapV = true;
                            break;
                        }
                    }
                    if (!hasMapV) {
                        // Values are turned into strings here, so a global entry with a null value
                        // would fail at this call.
                        filtered.put(k, entry.getValue().toString());
                    }
                }
                cookieMap = filtered;
            }
        }
        return cookieMap;
    }

    /**
     * responseExtraHeader is an output: when it is non-null, a cookie store is attached and the
     * cookies it holds after the call are copied into it.
     */
    private String executeRequest(String serviceUrlString,
                                  Map<String, String> params, String requestType,
                                  Map<String, String> responseExtraHeader, boolean useCookie,
                                  Map<String, ?>... requestExtraHeaders) throws IOException {
        String url = serviceUrlString;
        // Only GET puts params in the query string; every other method sends them as a form body
        // instead. The separator is '&' when the URL already has a '?'.
        if (requestType.equals("GET")) {
            String queryString = buildQuery(params);
            if (queryString != null) {
                url = serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + queryString;
            }
        }

        // Derives a client from the shared one so these timeouts (30 s connect, 30 s write, 60 s
        // read) apply only to this request.
        OkHttpClient.Builder builder = HttpClientHolder.client
                .newBuilder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS);

        CookieManager cookieMgr = null;
        // The cookie manager exists only when responseExtraHeader is non-null, and the reads below
        // follow the same check, so cookieMgr is never read while null.
        if (responseExtraHeader != null) {
            cookieMgr = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

            CookieJarAdapter cookieJar = new CookieJarAdapter(cookieMgr);
            builder.cookieJar(cookieJar);
        }

        final OkHttpClient client = builder.build();

        Request.Builder requestBuilder = new Request.Builder().url(url);

        //build the Cookie header
        StringBuilder cookieStr = new StringBuilder();
        // Every entry of every per-request map becomes name=value; in the Cookie header, in the
        // order the maps were passed.
        if (requestExtraHeaders != null && requestExtraHeaders.length > 0) {
            int rehLen = requestExtraHeaders.length;
            for (int i = 0; i < rehLen; i++) {
                for (Map.Entry<String, ?> entry : requestExtraHeaders[i].entrySet()) {
                    cookieStr.append(entry.getKey()).append("=").append(entry.getValue().toString()).append(";");
                }
            }

            //remove last ';'
            if (cookieStr.length() > 0) {
                cookieStr.setLength(cookieStr.length() - 1);
            }
        }

        // Global cookies come after the per-request ones, joined by ';', and buildCookies has
        // already removed keys that would appear twice. For example, extra {a=1} and globals {a=9,
        // b=2} give the header a=1;b=2.
        Map<String, ?> reqCookies = buildCookies(useCookie, requestExtraHeaders);
        if (reqCookies != null && !reqCookies.isEmpty()) {
            if (cookieStr.length() > 0) {
                cookieStr.append(";");
            }
            for (Map.Entry<String, ?> entry : reqCookies.entrySet()) {
                cookieStr.append(entry.getKey()).append("=").append(entry.getValue().toString()).append(";");
            }
            //remove last ';'
            if (cookieStr.length() > 0) {
                cookieStr.setLength(cookieStr.length() - 1);
            }
        }
        if (cookieStr.length() > 0) {
            requestBuilder.addHeader("Cookie", cookieStr.toString());
        }

        // A POST with null params still sends an empty form body.
        if (!requestType.equals("GET")) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    if (params.get(key) != null) {
                        formBodyBuilder.add(key, params.get(key));
                    } else {
                        // A null value is sent as an empty string, not left out.
                        formBodyBuilder.add(key, "");
                    }
                }
            }
            FormBody body = formBodyBuilder.build();
            requestBuilder.post(body);
        }

        // When StringUtil.getDomainIps returns entries, the same request is sent once per entry. A
        // failed status stops the loop with an IOException, and a body that XorCipher.decrypt
        // turns into null moves on to the next entry.
        List<String> hosts = StringUtil.getDomainIps(url);
        if (hosts.size() > 0) {
            // one attempt per resolved address; the next one is tried only if the body does not decode
            for (String host : hosts) {

                if (host != null) {
                    // Each dotted part is parsed as an int and cast to a byte, so "200" becomes
                    // -56. That byte has the same bit pattern, so InetAddress.getByAddress still
                    // reads it as 200. A part that is not a number throws NumberFormatException.
                    String[] ipStrs = host.split("\\.");
                    byte[] ips = new byte[ipStrs.length];

                    for (int i = 0; i < ipStrs.length; i++) {
                        ips[i] = (byte) Integer.parseInt(ipStrs[i]);
                    }
                    builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(ips), 80)));
                }
                Response response = client.newCall(requestBuilder.build()).execute();

                // Any status outside 2xx ends the whole call with an IOException, even when more
                // entries are left to try.
                if (!response.isSuccessful()) {
                    Log.i("HttpEngine", "Unexpected code " + response);
                    throw new IOException("Unexpected code " + response);
                }

                // Cookies with the same name overwrite each other in the order the store lists
                // them, and keys already in the caller's map are overwritten.
                if (responseExtraHeader != null) {
                    List<HttpCookie> list = cookieMgr.getCookieStore()
                            .getCookies();
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            responseExtraHeader.put(list.get(i).getName(),
                                    list.get(i).getValue());

                        }
                    }
                }
                // The body is read fully into a String before closing; an empty body returns null
                // at once and no further entries are tried.
                String s = response.body().string();
                response.body().close();
                if (s == null || s.equals("")) {
                    Log.i("HttpEngine", "response is null");

                    return null;
                } else {
                    //是否需要解密
                    boolean needEncrypt = !url.startsWith("http://games.example/api/");
                    // The check runs on the final URL, which may include the appended query
                    // string, but only its start matters.
                    if (needEncrypt) {
                        s = XorCipher.decrypt(s,
                                XorTextUtil.getDecodedText());
                        if (s != null) {
                            return s;
                        }
                        // Only a null result from XorCipher.decrypt leads to the next entry.
                        continue;
                    }
                    return s;
                }
            }
        } else {
            // With no entries, a single call is made and its decrypt result is returned even when
            // it is null.
            Response response = client.newCall(requestBuilder.build()).execute();

            if (!response.isSuccessful()) {
                Log.i("HttpEngine", "Unexpected code " + response);
                throw new IOException("Unexpected code " + response);
            }

            if (responseExtraHeader != null) {
                List<HttpCookie> list = cookieMgr.getCookieStore()
                        .getCookies();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        responseExtraHeader.put(list.get(i).getName(),
                                list.get(i).getValue());

                    }
                }
            }
            String s = response.body().string();
            response.body().close();
            if (s == null || s.equals("")) {
                Log.i("HttpEngine", "response is null");

                return null;
            } else {
                //是否需要解密
                boolean needEncrypt = !url.startsWith("http://games.example/api/");
                if (needEncrypt) {
                    s = XorCipher.decrypt(s, XorTextUtil.getDecodedText());
                    return s;
                } else {
                    return s;
                }
            }
        }
        // Reached only when every entry gave a body that XorCipher.decrypt turned into null.
        return null;
    }

    /**
     * Rewrites the path with toApiUrl before sending, and maps a null or empty body to null
     * instead of handing it to Gson.
     */
    public <T> T requestJson(String serviceUrlString, Map<String, String> params, Type typeOfSrc, String requestType, boolean useCookie, Map<String, ?>... requestExtraHeaders) throws IOException {
        String responseString = requestMc(serviceUrlString, params, requestType,
                useCookie, requestExtraHeaders);
        if (responseString == null || responseString.equals("")) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(responseString, typeOfSrc);
        }
    }

    /**
     * GET请求，Map方式的参数拼接.
     *
     * @param typeOfSrc 类型
     * @return 目标对象
     * @throws java.io.IOException
     */
    public <T> T getJson2(String url, Map<String, String> params, Type typeOfSrc, Map<String, ?>... requestExtraHeaders) throws IOException {
        // Unlike getJson, the url is sent without toApiUrl, so it must already be a full URL.
        String responseString = request(url, params, "GET", true,
                requestExtraHeaders);
        if (responseString == null || responseString.equals("")) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(responseString, typeOfSrc);
        }
    }

    /**
     * Makes the same GET as getJson2 but returns the body string without parsing; typeOfSrc is not
     * read.
     */
    public String getRawString(String url, Map<String, String> params, Type typeOfSrc, Map<String, ?>... requestExtraHeaders) throws IOException {
        String responseString = request(url, params, "GET", true,
                requestExtraHeaders);

        return responseString;
    }

    /**
     * Post请求.
     *
     * @param typeOfSrc 类型
     * @return 目标对象
     * @throws java.io.IOException
     */
    public <T> T postJson2(String url, Map<String, String> params, Type typeOfSrc, Map<String, ?>... requestExtraHeaders) throws IOException {
        // Sends a form POST to the url as given, with cookies on, and parses a non-empty body with
        // Gson.
        String responseString = request(url, params, "POST", true,
                requestExtraHeaders);

        if (responseString == null || responseString.equals("")) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(responseString, typeOfSrc);
        }
    }

    /**
     * Picks the host for a service path and appends a t parameter, a random number from 0 to 9999.
     * For example, "/user/x" with no '?' becomes the chosen base plus "/user/x?t=42".
     */
    public static String toApiUrl(String serviceUrlString) {
        boolean isResult = false;
        // URLs already on the games API prefix are returned unchanged and get no t parameter.
        if (serviceUrlString
                .startsWith("http://games.example/api/")
                || serviceUrlString
                .equals("http://games.example/api/game/download?channel=selbezo")) {
            return serviceUrlString;
        } else if (NetToolUtil.channel != null
                && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            // On the debug channel, "/tip" paths go to one test host and every other path goes to
            // another, so the live routing below is never reached.
            if (serviceUrlString.contains("/tip")) {
                return "http://pay-test.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);

            }
            return "http://api-test.example/api/m/mc/v6"
                    + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);

        } else if (serviceUrlString.contains("/tip")) {
            return "https://pay.example/api/m/mc/v6"
                    + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);

        } else {
            // Each pattern is compiled as a regex with "^" before it and ".*" after it, so it must
            // match from the first character of the path. The first match sends the path to the
            // base host, and this check runs before the substring checks below.
            String[] basePatterns = ApiHostPatterns.patterns;
            if (basePatterns != null) {
                for (int i = 0; i < basePatterns.length; i++) {
                    // Patterns are compiled again on every call.
                    Pattern p = Pattern
                            .compile("^" + basePatterns[i] + ".*");
                    Matcher m = p.matcher(serviceUrlString);

                    if (m.matches()) {
                        isResult = true;
                        break;
                    }
                }
            }

            if (isResult)
                return "http://base.api.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);

            // The substring checks run in this order, and the first one found wins, so a path
            // containing both "/pay/" and "/vip/" goes to the pay host.
            if (serviceUrlString.contains("/userDl/download/")) {
                return "http://base.api.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);
            } else if (serviceUrlString.contains("/perw/")) {
                return "http://perw.api.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);
            } else if (serviceUrlString.contains("/pay/")) {
                return "https://pay-api.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);
            } else if (serviceUrlString.contains("/vip/")) {
                return "http://user.api.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);
            } else {
                return "http://common.api.example/api/m/mc/v6"
                        + serviceUrlString
                        + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?")
                        + "t=" + random.nextInt(10000);
            }
        }
    }

    /**
     * Same t-parameter scheme as toApiUrl, but with a v7 path segment and only the debug/user
     * choice of host.
     */
    public static String toV7Url(String serviceUrlString) {
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://api-test.example/api/m/mc/v7" + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        } else {
            return "http://user.api.example/api/m/mc/v7"
                    + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        }
    }

    /**
     * No path-based routing: the host depends only on whether the channel is the debug channel.
     */
    public static String buildLoginUrl(String serviceUrlString) {
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://api-test.example/api/m/mc/v6" + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        } else {
            return "http://user.api.example/api/m/mc/v6"
                    + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        }
    }

    public static String toTiebaUrl(String serviceUrlString) {
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://api-test.example/api/m/mc/v6" + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        } else {
            return "http://tieba.api.example/api/m/mc/v6"
                    + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        }
    }

    public static String toResUrl(String serviceUrlString) {
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://api-test.example/api/m/mc/v6" + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        } else {
            return "http://res.api.example/api/m/mc/v6"
                    + serviceUrlString
                    + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                    + random.nextInt(10000);
        }
    }

    /**
     * 可缓存的接口地址: 与 buildLoginUrl 同一主机, 不带随机参数t
     */
    public static String buildCacheUrl(String serviceUrlString) {
        // Leaving out t keeps the same path on the same URL across calls.
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://api-test.example/api/m/mc/v6" + serviceUrlString;
        } else {
            return "http://user.api.example/api/m/mc/v6" + serviceUrlString;
        }
    }

    /**
     * baseUrl must not end with '/', since "/v6" is appended directly after it.
     */
    public static String buildUrl(String baseUrl, String serviceUrlString) {
        return baseUrl + "/" + "v6" + serviceUrlString
                + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                + random.nextInt(10000);
    }

    public static String buildV7Url(String baseUrl, String serviceUrlString) {
        return baseUrl + "/" + "v7" + serviceUrlString
                + (serviceUrlString.indexOf("?") >= 0 ? "&" : "?") + "t="
                + random.nextInt(10000);
    }

    /**
     * Unlike the API builders, stat and static URLs get no t parameter.
     */
    public static String toStatUrl(String serviceUrlString) {
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://stat-test.example/stat" + serviceUrlString;
        } else {
            return "http://stat.example/stat" + serviceUrlString;
        }
    }

    public static String toStaticUrl(String serviceUrlString) {
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            return "http://api-test.example/static/selbezo" + serviceUrlString;
        } else {
            return "http://api.example/static/selbezo" + serviceUrlString;
        }
    }

    /**
     * Returns null for a null or empty map, so executeRequest then leaves the URL unchanged.
     */
    private String buildQuery(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        final StringBuilder buffer = new StringBuilder();

        for (String key : params.keySet()) {
            buffer.append(key).append("=");
            try {
                // Values are URL-encoded as UTF-8 but keys are appended raw; for example {k="a b"}
                // gives "k=a+b".
                buffer.append(URLEncoder.encode(params.get(key), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            buffer.append("&");
        }
        if (buffer.length() == 0) {
            return null;
        }
        // Drops the trailing '&' that the loop leaves after the last pair.
        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * Shared by every URL builder to make the t values; it is a single static instance.
     */
    public static final java.util.Random random = new java.util.Random();

    /**
     * HTTP POST请求
     *
     * @param serviceUrlString 请求URL
     */
    public String upload(Map<String, String> cookies, String serviceUrlString, Object... namesAndValues) {
        // Uses a 180-second read timeout, longer than executeRequest's, and returns null on a
        // failed status or an IOException.
        OkHttpClient client = HttpClientHolder.client
                .newBuilder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(180000, TimeUnit.MILLISECONDS)
                .build();

        MediaType MEDIA_TYPE_OCTET = MediaType
                .parse("application/octet-stream"); // 设置格式

        // Always uploads the same file from external storage, whatever the arguments are.
        File file = new File(Environment.getExternalStorageDirectory(),
                "mctools/user/profile");

        MultipartBody.Builder builder = new MultipartBody.Builder();

        // The file goes in form part "faceFile" under filename "profile" as
        // application/octet-stream; extra pairs follow as text parts.
        builder.setType(MultipartBody.FORM).addFormDataPart("faceFile",
                "profile", RequestBody.create(MEDIA_TYPE_OCTET, file));


        if (namesAndValues != null && namesAndValues.length > 0) {
            if (namesAndValues.length % 2 != 0) {
                throw new IllegalArgumentException("Must specify an even number of parameter names/values");
            } else {
                for (int i = 0; i < namesAndValues.length; i += 2) {
                    builder.addFormDataPart(String.valueOf(namesAndValues[i]), String.valueOf(namesAndValues[i + 1]));

                }
            }
        }

        MultipartBody body = builder.build();

        Request.Builder requestBuilder = new Request.Builder().url(serviceUrlString);
        // Builds the Cookie header only from the cookies argument; globalParams are not used here.
        if (cookies != null && cookies.size() > 0) {
            StringBuilder cookieStr = new StringBuilder();

            if (cookies != null) {
                for (String key : cookies.keySet()) {
                    System.out.println(key);
                    cookieStr.append(key).append("=").append(cookies.get(key).toString()).append(";");

                }
            }

            if (cookieStr.length() > 0) {
                cookieStr.setLength(cookieStr.length() - 1);
            }
            requestBuilder.addHeader("Cookie", cookieStr.toString());

        }

        Request request = requestBuilder
                .post(body).build();

        Response response;
        try {
            response = client.newCall(request).execute();
            // The body is always passed through XorCipher.decrypt, with no check on the URL prefix
            // as executeRequest has.
            if (response.isSuccessful()) {
                String res = response.body().string();
                if (res == null || res.equals("")) {
                    Log.i("HttpEngine", "response is null");

                    return null;
                } else {
                    res = XorCipher.decrypt(res,
                            XorTextUtil.getDecodedText());
                    Log.i("HttpEngine", "response: " + res);
                    return res;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Reached when the status is not 2xx.
        return null;
    }

    /**
     * Returns a two-element array: index 0 holds the UDBSESSIONID cookie value or null, and index
     * 1 holds the decoded image or null.
     */
    public Object[] fetchSessionAndBitmap(String serviceUrlString) {
        Object[] resultArray = new Object[2];
        // A fresh cookie store for each call, so only cookies set by this one response are seen.
        CookieManager cookieMgr = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        CookieJarAdapter cookieJar = new CookieJarAdapter(cookieMgr);
        OkHttpClient client = HttpClientHolder.client
                .newBuilder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(180000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar).build();

        Request request = new Request.Builder().url(serviceUrlString)
                .build();

        Response response;
        try {
            response = client.newCall(request).execute();

            // check the response code
            if (response.isSuccessful()) {
                List<HttpCookie> list = cookieMgr.getCookieStore()
                        .getCookies();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        // The cookie name is compared without regard to case, and only the first
                        // match is kept.
                        if (list.get(i).getName().equalsIgnoreCase("UDBSESSIONID")) {
                            resultArray[0] = list.get(i).getValue();
                            break;
                        }
                    }
                }
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = response.body().byteStream();
            bos = new ByteArrayOutputStream();

            // Copies the body in 1024-byte chunks so the whole image sits in one array for
            // decoding.
            byte[] data = new byte[1024];
            int lf = 0;
            while ((lf = is.read(data)) != -1) {
                bos.write(data, 0, lf);
            }

            byte[] byteArray = bos.toByteArray();
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, leaving index
            // 1 null.
            resultArray[1] = BitmapFactory.decodeByteArray(byteArray, 0,
                    byteArray.length);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing the streams discards the whole result, even if the
                // session value and image were already read.
                return null;
            }

        }
        // A read error in the copy loop is only printed, so the array can still come back with a
        // session value and no image.
        return resultArray;
    }
}
