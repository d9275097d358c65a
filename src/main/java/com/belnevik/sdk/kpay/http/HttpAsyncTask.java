/*
 * Runs one HTTP GET or POST on an AsyncTask and reports the outcome to an ApiCallback on the main
 * thread. Subclasses supply parseResponse to turn the body of a 200 response into a result object;
 * any other status, or any exception while sending or parsing, becomes a null result.
 * doInBackground goes through runRequest to doRequest, and onPostExecute or onCancelled then calls
 * the listener and tells TaskDispatcher the task is done.
 */
package com.belnevik.sdk.kpay.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.selbezo.netapi.http.HttpEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public abstract class HttpAsyncTask extends AsyncTask<Void, Integer, Object> {
    /**
     * Decodes percent escapes and '+' as UTF-8, and null gives an empty string; every Java
     * platform supports UTF-8, so the catch only satisfies the checked exception.
     */
    public static String urlDecode(String s) {
        if (s == null)
            return "";
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    protected String url = null;
    protected String method = null;
    protected RequestParams params = new RequestParams();
    protected ApiCallback listener = null;
    private int state = -1;

    /**
     * A fresh client and connection manager are built on every call, so tasks share no
     * connections. Exceptions leave unchanged, and runRequest turns them into a null result.
     */
    public Object doRequest() {
        try {
            Object result = null;

            HttpClient client = createHttpClient();
            HttpUriRequest request = null;
            url = HttpEngine.localize(url);
            if (method.equals("GET")) {
                // RequestParams.toString ends every pair with '&', so the last character is
                // dropped: keys b=2 and a=1 give "a=1&b=2&", and the URL becomes url + "?a=1&b=2".
                // When every value is empty the string is "" and no '?' is added.
                if (!TextUtils.isEmpty(params.toString())) {
                    url = url + "?"
                            + params.toString().substring(0, params.toString().length() - 1);
                }
                request = new HttpGet(url);
                Log.i("KPayHttpReq", "Request start:" + url);
            } else if (method.equals("POST")) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                request = new HttpPost(url);

                String arg0 = params.toString();

                if (arg0 != null && !arg0.equals("")) {
                    // Splits the same "k=v&" string back into pairs; split with limit 2 keeps any
                    // later '=' in the value, so "sig=ab=" gives key sig and value "ab=". Pieces
                    // with no '=' are skipped.
                    for (String entry : arg0.split("&")) {
                        if (entry == null || entry.equals("") || entry.indexOf("=") <= -1)
                            continue;

                        String[] oneVal = entry.split("=", 2);
                        String val = "";
                        if (oneVal.length == 2) {
                            val = oneVal[1];
                        }

                        nvps.add(new BasicNameValuePair(oneVal[0], val));
                    }
                }
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            } else {
                throw new Exception("unrecognized http method");
            }

            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.i("KPayHttpReq", "Request statusCode = " + statusCode + " url = " + url);
            // Only a 200 body is parsed; every other status yields null, which onPostExecute
            // reports as a failure.
            if (statusCode != HttpStatus.SC_OK) {
                result = null;
            } else {
                InputStream input = response.getEntity().getContent();
                result = parseResponse(input);
                Log.i("KPayHttpReq", " Response = " + result + " url = " + url);
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is never checked and a checked exception passes through without
        // wrapping; the RuntimeException return type only lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }

    protected abstract Object parseResponse(InputStream result) throws IOException;

    protected Object runRequest(Void... params) {
        Object result = null;
        try {
            result = doRequest();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setParams(RequestParams params) {
        if (params == null)
            this.params = new RequestParams();
        else
            this.params = params;

    }

    public void addParam(String key, String value) {
        this.params.putString(key, value);
    }

    /**
     * Failures while making the key store or socket factory are only printed; if either step
     * fails, sf stays null and only the http scheme on port 80 is registered.
     */
    protected HttpClient createHttpClient() {
        KeyStore trustStore = null;
        SSLSocketFactory sf = null;

        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e2) {
            e2.printStackTrace();
        }

        if (null != trustStore) {
            try {
                // Loading with a null stream and password creates an empty store rather than
                // reading one.
                trustStore.load(null, null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                sf = new KeyStoreSocketFactory(trustStore);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }
            if (null != sf) {
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            }
        }

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        if (null != sf) {
            schemeRegistry.register(new Scheme("https", sf, 443));
        }
        // 创建HttpClient
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        // 设置连接和读取超时
        HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
        // These calls change the same params object after the 10 s values above, so the client is
        // created with a 5 s connect timeout and a 10 s read timeout.
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        return new DefaultHttpClient(manager, params);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return runRequest(params);
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports "Cancel" instead of a result, and still releases the dispatcher's
        // running entry.
        if (listener != null)
            listener.onFailure("Cancel");
        TaskDispatcher dis = TaskDispatcher.getInstance();
        dis.onTaskFinished(this);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result covers non-200 statuses and caught exceptions, and all of them reach the
        // listener as onFailure("exception").
        if (listener != null) {
            if (result != null) {
                listener.onResponse(result);
            } else {
                listener.onFailure("exception");
            }
        }
        // Runs after the listener on every completion, so TaskDispatcher drops this task from its
        // running list and may start a pending one.
        TaskDispatcher dis = TaskDispatcher.getInstance();
        dis.onTaskFinished(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
