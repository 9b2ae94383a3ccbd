package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small static helpers shared by the room and the event logger.
 */
public class EnxUtils {

    /**
     * Metadata of an event log: the message (usually an error code), the attribute text and the
     * values that go with it.
     */
    public static JSONObject getEventMeta(String message, String attributeFormat, Object... attributeParams) {
        JSONObject meta = new JSONObject();
        try {
            meta.put("message", message);
            meta.put("attributes", attributeFormat);
            if (attributeParams != null && attributeParams.length > 0) {
                JSONArray params = new JSONArray();
                for (Object param : attributeParams) {
                    params.put(String.valueOf(param));
                }
                meta.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meta;
    }

    /** Milliseconds since the epoch. */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
