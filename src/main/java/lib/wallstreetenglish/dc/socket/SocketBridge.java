/*
 * Hosts a web page inside a WebView and drives it over a JavaScript bridge. Each public call wraps
 * the activity and student ids in a JSON string and invokes a named page handler, while three
 * registered handlers carry page events back. Construction runs init, which snapshots ids from the
 * application's UserData, installs a fresh client, loads APIconstants.PRIMUS and then registers
 * the incoming handlers. When that page finishes loading, the client sends openSocket. Incoming
 * "response" data and the "reconnected" signal reach the single videoListener, and "reconnect" is
 * only logged.
 */
package lib.wallstreetenglish.dc.socket;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;

import java.util.Calendar;

import lib.wallstreetenglish.dc.R;
import lib.wallstreetenglish.dc.app.ApplicationClass;
import lib.wallstreetenglish.dc.model.UserData;
import lib.wallstreetenglish.dc.utils.AppConstants;
import lib.wallstreetenglish.dc.webservices.APIconstants;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketBridge extends WVJBWebView {

  private static final String TAG = SocketBridge.class.getSimpleName();
  /**
   * Copied from UserData on every page load and sent with most outgoing calls; changes in UserData
   * after a load are not seen until the next load.
   */
  private String activityId,studentId;
  /**
   * Sent only by openSocket and subscribe, and taken from UserData at load time.
   */
  private int lastMsgId;
  /**
   * Cleared on each load and set after the one reload that a main-frame error triggers, so a
   * second main-frame error during that reload does not start another.
   */
  private boolean reloadedAfterError;
  /**
   * Single receiver for parsed page events; while it is null, "response" and "reconnected" data
   * are dropped.
   */
  private WebServiceHandlerListener videoListener;
    /**
     * Used for the reload after an error and as the dialog context on SSL errors; reassigned by
     * the constructors, by init and by every load.
     */
    Context mContext ;

    public SocketBridge(Context context) {
        super(context);
        init(context);
        this.mContext=context;
    }

    public SocketBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.mContext=context;
    }

    public SocketBridge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.mContext=context;
    }

    /**
     * Starts the page load, then registers the three incoming handlers; loadUrl returns before the
     * page has loaded, so the handlers are in place before onPageFinished sends openSocket.
     */
    public void init(Context context) {
        mContext=context;
        // init runs again after a main-frame load error, at most once per load, so the page reload
        // and the handler registration happen again then.
        loadReconnectOpenSocketUrl(context);
        addHandler();
    }

    // Web Socket Load.
    public void loadReconnectOpenSocketUrl(Context context) {
        mContext=context;

        Log.d(TAG, "loadReconnectOpenSocketUrl ");
        reloadedAfterError = false;
        // The cast needs the application object to be ApplicationClass; any other application
        // class makes this throw ClassCastException.
        UserData userData = ((ApplicationClass) context.getApplicationContext()).getUserDataInstance();
        this.activityId = userData.getActivityId();
        this.studentId = userData.getUserId();
        this.lastMsgId = userData.getLastMsgId();

        // Each load builds a new client bound to this view and replaces the previous one, so
        // callbacks go to the client of the latest load.
        customWebViewClient = new CustomWebViewClient(this);
        setWebViewClient(customWebViewClient);
        loadUrl(APIconstants.PRIMUS);
        Log.d(TAG, "load callOpenSocket Activity Id : " + userData.getUserId() + " StudentId : " + userData.getLastMsgId());
    }

    /**
     * Holds the client installed by the most recent load.
     */
    CustomWebViewClient customWebViewClient;

  /**
   * Inner class, so its callbacks read and write the enclosing bridge's reloadedAfterError and
   * call its init and callOpenSocket.
   */
  public class CustomWebViewClient extends WVJBWebViewClient {

    public CustomWebViewClient(WVJBWebView webView) {
      super(webView);
    }

    private boolean isOpen = false;

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Only a load finished in this bridge starts the socket, and it does so on every finished
      // load, including the reload after an error.
      if (view == SocketBridge.this) {
        callOpenSocket();
      }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      Log.e(TAG, error.toString());
      // A main-frame error reloads the whole page once per load. Subresource errors do not reload.
      if (request.isForMainFrame() && !reloadedAfterError) {
        // init resets reloadedAfterError to false inside loadReconnectOpenSocketUrl, so the flag
        // must be set after init returns; set before, the reset would undo it and each main-frame
        // error would reload again.
        init(mContext);
        reloadedAfterError = true;
      }
      // WebResourceError.getErrorCode and getDescription exist only from API level 23 (M), hence
      // the version check around this extra logging.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Log.e(TAG, error.getErrorCode() + "");
        Log.e(TAG, error.getDescription().toString());
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Adds nothing to the bridge client's own URL handling.
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

      // Cancelling makes the load fail instead of proceeding past the certificate error; the
      // dialog only informs and offers no way to continue.
      handler.cancel();
      // Without a context no dialog is shown, and the cancelled load stays cancelled.
      if ((mContext) != null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.notification_ssl_error);
        // The only button dismisses the dialog; nothing is reloaded.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
      }
    }

  }

  // Step 0 Cal
  // Open socket cal on page finished
  public void callOpenSocket() {
        Log.d(TAG, "callOpenSocket Activity Id : " + activityId + " StudentId : " + studentId + " LastMsgId : " + lastMsgId);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
      json.put("studentId", studentId);
      json.put("lastMsgId", lastMsgId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"openSocket "+json.toString());
        // The JSON travels as a string, so the page receives text to parse, not an object; the
        // same holds for every outgoing call here.
        callHandler("openSocket", json.toString());
  }

    /**
     * Sends activityId and studentId only, with no lastMsgId, to the "joinMe" handler.
     */
    public void callJoinMe() {
        Log.d(TAG, "callJoinMe Activity Id : " + activityId + " StudentId : " + studentId);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
            json.put("studentId", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"joinMe "+json.toString());
        callHandler("joinMe", json.toString());
  }


  /*Action : Mute/Unmute Mic
  *Status:true to mute the mic
  *status:false to unmute the mic
  * */
    public void callAudioMute(boolean status) {
        Log.d(TAG, "callAudioMute Activity Id : " + activityId + " StudentId : " + studentId + " status : " + status);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
            json.put("studentId", studentId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"muteMic "+json.toString());
        callHandler("muteMic", json.toString());
    }

  /*send that mic is available
  *Status:true to tell that mic is available
  * */

    public void micAvailable(boolean status) {
        Log.d(TAG, "micAvailable Activity Id : " + activityId + " StudentId : " + studentId + " status : " + status);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
            json.put("studentId", studentId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"micAvailable "+json.toString());
        callHandler("micAvailable", json.toString());
    }
    /*send that cam is available
    *Status:true to tell that cam is available
    * */

    public void camAvailable(boolean status) {
        Log.d(TAG, "camAvailable Activity Id : " + activityId + " StudentId : " + studentId + " status : " + status);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
            json.put("studentId", studentId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"camAvailable "+json.toString());
        callHandler("camAvailable", json.toString());
    }

    /*Action : Mute/Unmute Cam
    *Status:true to mute the cam
    *status:false to unmute the cam
    * */

    public void callVideoOnOff(boolean status) {
        Log.d(TAG, "callVideoOnOff Activity Id : " + activityId + " StudentId : " + studentId + " status : " + status);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
            json.put("studentId", studentId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"muteCam "+json.toString());
        callHandler("muteCam", json.toString());
    }

    /**
     * The student id goes under "uid" here, not "studentId".
     */
    public void callLogout() {
        Log.d(TAG, "callLogout ");
        JSONObject json = new JSONObject();
        try {
            json.put("uid", studentId);
            json.put("activityId", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"appLogout "+json.toString());
        callHandler("appLogout", json.toString());
    }
  // Step 1 Cal
  // call hand rise or hand down based on status(true / false)
  public void callHandrise(boolean status, boolean shouldPublish) {
        Log.d(TAG, "callHandrise");

        Log.d(TAG, " callHandrise  -  student id:" + studentId + " activity id :" + activityId);
    JSONObject json = new JSONObject();
    try {
      json.put("uid", studentId);
      json.put("activityId", activityId);
      json.put("shouldPublish", shouldPublish);
      json.put("status", status);
    } catch (JSONException e) {
      e.printStackTrace();
    }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"handrise "+json.toString());
        callHandler("handrise", json.toString());
  }

  /**
   * The boolean goes under "isAway", and the handler name contains a colon, "user:away".
   */
  public void userAway(boolean status) {
        Log.d(TAG, "userAway Activity Id : " + activityId + " StudentId : " + studentId + " status : " + status);
        JSONObject json = new JSONObject();
        try {
            json.put("activityId", activityId);
            json.put("isAway", status);
            json.put("studentId", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"userAway "+json.toString());
        callHandler("user:away", json.toString());
  }


  /**
   * Same payload as openSocket, but it catches any Exception and writes nothing to the file
   * logger.
   */
  public void subscribeUser() {
        Log.d(TAG, "SubscribeUser- activity id : " + activityId + " User Id : " + studentId + " last msg id:" + lastMsgId);
    JSONObject json = new JSONObject();
    try {
      json.put("activityId", activityId);
      json.put("studentId", studentId);
      json.put("lastMsgId", lastMsgId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    callHandler("subscribe", json.toString());
  }

  /**
   * The activityId parameter shadows the field, so the caller's value is sent, not the load-time
   * one. chatData nests publish (always true), sentOn from System.currentTimeMillis, recipient,
   * taggedTo, sender with its id, and text; the logged sentOn comes from a separate clock read and
   * can differ by a few milliseconds.
   */
  public void storeMessageSentInServerDB(String activityId, String taggedTo, String senderId, String msgText, String recipient) {
    Log.d(TAG, "storePublicMessageSentInServerDB - sentOn" + Calendar.getInstance().getTimeInMillis() + " taggedTo-" + taggedTo + " senderId-" + senderId + " msgText-" + msgText);
    JSONObject json = new JSONObject();
    try {
      json.put("activityId", activityId);
      JSONObject chatData = new JSONObject();
      chatData.put("publish", true);
      chatData.put("sentOn", System.currentTimeMillis());
      chatData.put("recipient", recipient);
      chatData.put("taggedTo", taggedTo);
      JSONObject sender = new JSONObject();
      sender.put("id", senderId);
      chatData.put("sender", sender);
      chatData.put("text", msgText);
      json.put("chatData", chatData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A case-insensitive match picks the channel: a recipient equal to the public-chat key in any
    // letter case goes to "chat:public", every other value to "chat:private". A null recipient
    // throws NullPointerException here, after the JSON is built.
    if (recipient.equalsIgnoreCase(AppConstants.INSTANCE.getKEY_PUBLIC_CHAT())) {
      callHandler("chat:public", json.toString());
    } else {
      callHandler("chat:private", json.toString());
    }
        // Logged to file after the call is sent, whereas the other senders log first.
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"chat:recipient "+json.toString());
  }

  /**
   * The activityId parameter again shadows the field; sender, receiver and count go inside
   * chatData, with the count sent as a JSON number.
   */
  public void updateNotificationCountInServerDB(String activityId, String senderId, String receiverId, int notificationCount) {
    Log.d(TAG, "updateNotificationCounttInServerDB senderId-" + senderId + " receiverId-" + receiverId + " notificationCount-" + notificationCount);
    JSONObject json = new JSONObject();
    try {
      json.put("activityId", activityId);
      JSONObject chatData = new JSONObject();
      chatData.put("senderId", senderId);
      chatData.put("receiverId", receiverId);
      chatData.put("notificationCount", notificationCount);
      json.put("chatData", chatData);
    } catch (Exception e) {
      e.printStackTrace();
    }
        ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"chat:notification "+json.toString());
        callHandler("chat:notification", json.toString());

  }


  /**
   * Sends "endPrimus" with no data.
   */
  public void callEndSocket() {
        Log.d(TAG, "callEndSocket ");
        callHandler("endPrimus");
  }

  /**
   * Can be set or replaced at any time; events that arrive before it is set are dropped, not
   * queued.
   */
  public void setVideoListener(WebServiceHandlerListener videoListener) {
    this.videoListener = videoListener;
  }

  /**
   * A JSONException thrown here is caught and printed by the handlers, so it never reaches the
   * bridge library.
   */
  public interface WebServiceHandlerListener {
    void response(JSONObject jsonObject) throws JSONException;
  }

  // Add Handler
  private void addHandler() {
    assignHandler("response");
    assignReconnectHandler("reconnect");
    assignReconnectedHandler("reconnected");
  }

  // Assign Handler
  private void assignHandler(String handler) {
    Log.d(TAG, "Assign Handler " + handler);
    registerHandler(handler, new WVJBHandler() {
      @Override
      public void request(Object data, WVJBResponseCallback jsCallback) {
        if (data != null && videoListener != null) {
          try {
            Log.d(TAG, data.toString());
            // getClass() here returns the anonymous handler class, so file log entries from
            // handlers carry a different class name than the bridge's own entries.
            ApplicationClass.Companion.getFileLogger().i(getClass().getName(),data.toString());
            videoListener.response(new JSONObject(data.toString()));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  // Assign Handler
  private void assignReconnectHandler(String handler) {
    Log.d(TAG, "Assign Handler" + handler);
    registerHandler(handler, new WVJBHandler() {
      @Override
      public void request(Object data, WVJBResponseCallback jsCallback) {
        if (data != null) {
          ApplicationClass.Companion.getFileLogger().i(getClass().getName(),data.toString());
        }
      }
    });
  }

  // Assign Handler
  private void assignReconnectedHandler(String handler) {
    Log.d(TAG, "Assign Handler" + handler);
    registerHandler(handler, new WVJBHandler() {
      @Override
      public void request(Object data, WVJBResponseCallback jsCallback) {
        if (data != null && videoListener != null) {
          try {
            ApplicationClass.Companion.getFileLogger().i(getClass().getName(),"{\"key\":\"reconnected\",\"event\":\"reconnected\"}");
            videoListener.response(new JSONObject("{\"key\":\"reconnected\",\"event\":\"reconnected\"}"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }
}
