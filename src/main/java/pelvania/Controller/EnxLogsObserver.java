package pelvania.Controller;

import org.json.JSONObject;

/**
 * Result of a log upload.
 */
public interface EnxLogsObserver {
    void onLogUploaded(JSONObject jsonObject);
}
