// Stand-in for the lzyzsd JsBridge library (not served): the platform WebView with a JavaScript bridge.
// The page gets window.WebViewJavascriptBridge {registerHandler, callHandler}; calls go both ways through
// a JavascriptInterface, and replies come back by callback id.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String SHIM = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;window.WebViewJavascriptBridge={"
            + "init:function(f){h._default=f;},"
            + "registerHandler:function(name,f){h[name]=f;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++n);c[id]=cb;}"
            + "_JsBridge.send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_reply:function(id,data){var f=c[id];delete c[id];if(f)f(data);},"
            + "_handle:function(name,data,id){var f=h[name]||h._default;"
            + "if(f)f(data,function(r){if(id)_JsBridge.reply(id,typeof r==='string'?r:JSON.stringify(r));});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private int nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Bridge traffic runs through this JavaScript interface, where the library passes messages
     * through hidden iframe URL loads caught by its WebViewClient.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_JsBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    void injectBridge() {
        evaluateJavascript(SHIM, null);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler; its reply reaches callback. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "";
        if (callback != null) {
            id = "java_" + (++nextId);
            callbacks.put(id, callback);
        }
        evaluateJavascript("WebViewJavascriptBridge._handle(" + JSONObject.quote(name) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(id) + ")", null);
    }

    /** Page to Java: runs the named handler (the default one when none has that name) on the UI thread. */
    @JavascriptInterface
    public void send(final String name, final String data, final String id) {
        post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler h = handlers.get(name);
                if (h == null) {
                    h = defaultHandler;
                }
                if (h != null) {
                    h.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            if (id != null && id.length() > 0) {
                                evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(id) + ","
                                        + JSONObject.quote(reply) + ")", null);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Page to Java: the page's reply to a callHandler call. */
    @JavascriptInterface
    public void reply(final String id, final String data) {
        post(new Runnable() {
            @Override
            public void run() {
                CallBackFunction cb = callbacks.remove(id);
                if (cb != null) {
                    cb.onCallBack(data);
                }
            }
        });
    }
}
