/*
 * Builds one HTTP request to a sign-in service from three insertion-ordered maps (headers, query,
 * body), can sign it the OAuth 1 way, and sends it over HttpURLConnection. Add query and body
 * parameters before calling signOAuth1, because the signature covers those maps as they stand at
 * that moment. Headers added later are still sent. Each send call encodes the maps again and opens
 * a fresh connection, so a request can be sent more than once.
 */
package com.norratia.auth.oauth.model;

import android.util.Base64;

import com.norratia.android.Norratia;
import com.norratia.auth.oauth.util.UrlEncoder;
import com.selbezo.netapi.http.HttpEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A request to a sign-in service (token exchange, user info, a post): sent to the address
 * HttpEngine.localize gives, query parameters on the URL and body parameters form-encoded.
 */
public class OAuthRequest {
    private final HttpVerb verb;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * LinkedHashMap keeps the order in which parameters were added; putting a name again replaces
     * its earlier value.
     */
    private final Map<String, String> queryParameters = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();

    public OAuthRequest(HttpVerb verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQuerystringParameter(String name, String value) {
        queryParameters.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParameters.put(name, value);
    }

    /**
     * Joins the pairs as name=value with '&' between them, each side encoded by UrlEncoder, so a
     * null value becomes empty. For example {a="b c"} gives "a=b%20c", and an empty map gives "".
     */
    private static String encode(Map<String, String> parameters) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(UrlEncoder.encode(p.getKey())).append('=').append(UrlEncoder.encode(p.getValue()));
        }
        return s.toString();
    }

    /**
     * Signs the request as OAuth 1 does: HMAC-SHA1, keyed with the app's and the token's secrets,
     * over the verb, the URL and every parameter; the oauth parameters go in the Authorization header.
     */
    public void signOAuth1(String consumerSecret, String tokenSecret, Map<String, String> oauth) {
        // The nonce and the timestamp in seconds are drawn anew on every call, so signing twice
        // yields different signatures. The caller's oauth map is filled in place and ends up
        // holding the signature too.
        oauth.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");
        // TreeMap sorts every name in String order for the base string. Query and body entries are
        // put after the oauth ones, so a same-named query or body entry takes the place of the
        // oauth one here.
        Map<String, String> all = new TreeMap<String, String>(oauth);
        all.putAll(queryParameters);
        all.putAll(bodyParameters);
        // The joined parameters are encoded a second time, for example "a=1&b=2" becomes
        // "a%3D1%26b%3D2". Verb, URL and parameters are joined with '&'.
        String base = verb + "&" + UrlEncoder.encode(url) + "&" + UrlEncoder.encode(encode(all));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC key is the encoded consumer secret, then '&', then the encoded token
            // secret.
            mac.init(new SecretKeySpec((UrlEncoder.encode(consumerSecret) + "&" + UrlEncoder.encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the Base64 signature on a single line so it fits in a header value.
            oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (Exception e) {
            // Any crypto or charset failure becomes unchecked, so callers see no checked
            // exception.
            throw new IllegalStateException(e);
        }
        StringBuilder header = new StringBuilder();
        // The header lists only the oauth map, signature included, sorted by name, as OAuth
        // key="encoded value" pairs joined by ", "; query and body parameters are not repeated in
        // it.
        for (Map.Entry<String, String> p : new TreeMap<String, String>(oauth).entrySet()) {
            header.append(header.length() == 0 ? "OAuth " : ", ").append(p.getKey()).append("=\"").append(UrlEncoder.encode(p.getValue())).append('"');
        }
        // headers is a map, so signing again replaces the earlier Authorization header.
        addHeader("Authorization", header.toString());
    }

    /**
     * Sends the request and answers the reply's code and body; a service that can't be reached
     * answers code -1 with an empty body.
     */
    public OAuthResponse send() {
        HttpURLConnection conn = null;
        try {
            String query = encode(queryParameters);
            // '?' is added only when there are query parameters. The full URL passes through
            // HttpEngine.localize before the connection opens.
            conn = (HttpURLConnection) new URL(HttpEngine.localize(query.length() == 0 ? url : url + "?" + query)).openConnection();
            conn.setRequestMethod(verb.name());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // Body parameters are written only for POST, always form-encoded, even when the map is
            // empty.
            if (verb == HttpVerb.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.getOutputStream().write(encode(bodyParameters).getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Codes from 400 up are read from the error stream, which may be null; the loop's null
            // check then leaves the body empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return new OAuthResponse(code, body.toString("UTF-8"));
        } catch (IOException e) {
            Norratia.NorratiaLog.warn("OAuthRequest", verb + " " + url + ": " + e);
            return new OAuthResponse(-1, "");
        } finally {
            // Runs on success and on failure, so every connection opened is disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
