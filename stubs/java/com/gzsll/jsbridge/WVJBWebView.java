// Stand-in for the JavaScript bridge library (com.gzsll.jsbridge), which no registry serves: a
// WebView that exchanges named messages with its page. Native-to-page: callHandler queues a
// message {handlerName, data} until the page reports that its bridge is loaded, then each message
// goes to the page through evaluateJavascript. Page-to-native: the page signals through a
// wvjbscheme:// URL (see WVJBWebViewClient), native asks for the page's queue, and the queue's
// JSON text comes back through flushMessageQueue, which runs the registered handlers. No bridge
// script is injected, and a WebView under Robolectric runs no JavaScript: there, the page side is
// driven by calling flushMessageQueue with the messages the page would send, and the messages
// sent to the page are read from getMessageQueue (before the bridge is loaded) or from the
// evaluated JavaScript.
package com.gzsll.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WVJBWebView extends WebView {

    private static final String TAG = "WVJBWebView";
    static final String SCHEME = "wvjbscheme";
    static final String BRIDGE_LOADED = "__BRIDGE_LOADED__";
    static final String QUEUE_HAS_MESSAGE = "__WVJB_QUEUE_MESSAGE__";

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /** Messages waiting for the page's bridge; null once the bridge is loaded. */
    private List<JSONObject> startupMessageQueue = new ArrayList<>();

    public WVJBWebView(Context context) {
        super(context);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Registers (or replaces) the handler the page reaches under this name. */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null);
    }

    public void callHandler(String handlerName, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        queueMessage(message);
    }

    /** The messages for the page that wait for its bridge to load, oldest first. */
    public synchronized List<JSONObject> getMessageQueue() {
        return startupMessageQueue == null ? new ArrayList<>() : new ArrayList<>(startupMessageQueue);
    }

    private void queueMessage(JSONObject message) {
        synchronized (this) {
            if (startupMessageQueue != null) {
                startupMessageQueue.add(message);
                return;
            }
        }
        dispatchMessage(message);
    }

    private void dispatchMessage(JSONObject message) {
        final String script = "WebViewJavascriptBridge._handleMessageFromObjC("
                + JSONObject.quote(message.toString()) + ");";
        runOnUi(() -> evaluateJavascript(script, null));
    }

    /** The page's bridge reported itself loaded: the held messages go to the page. */
    void injectJavascriptBridge() {
        List<JSONObject> queued;
        synchronized (this) {
            queued = startupMessageQueue;
            startupMessageQueue = null;
        }
        if (queued != null) {
            for (JSONObject message : queued) {
                dispatchMessage(message);
            }
        }
    }

    /** The page has messages: asks the page for its queue, whose text comes to flushMessageQueue. */
    void fetchPageQueue() {
        runOnUi(() -> evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", value -> {
            if (value != null && !"null".equals(value)) {
                flushMessageQueue(value);
            }
        }));
    }

    /**
     * Takes the page's message queue (a JSON array of {handlerName, data, callbackId}, or that
     * array as a JSON string, as evaluateJavascript returns it) and runs each message's handler.
     * A handler's response goes back to the page as {responseId, responseData}.
     */
    public void flushMessageQueue(String messageQueueString) {
        try {
            Object value = new JSONTokener(messageQueueString).nextValue();
            JSONArray messages = value instanceof String ? new JSONArray((String) value) : (JSONArray) value;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String handlerName = message.optString("handlerName", null);
                WVJBHandler handler = handlerName == null ? null : handlers.get(handlerName);
                if (handler == null) {
                    Log.w(TAG, "no handler for message from the page: " + message);
                    continue;
                }
                final String callbackId = message.optString("callbackId", null);
                Object data = message.isNull("data") ? null : message.get("data");
                handler.request(data, responseData -> {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", responseData == null ? JSONObject.NULL : responseData);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    queueMessage(response);
                });
            }
        } catch (JSONException | ClassCastException e) {
            Log.w(TAG, "bad message queue from the page: " + messageQueueString, e);
        }
    }

    private void runOnUi(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            post(action);
        }
    }
}
