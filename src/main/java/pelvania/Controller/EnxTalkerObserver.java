package pelvania.Controller;

import org.json.JSONObject;

/**
 * Answers to the talker count requests.
 */
public interface EnxTalkerObserver {
    void onSetTalkerCount(JSONObject jsonObject);

    void onGetTalkerCount(JSONObject jsonObject);

    void onMaxTalkerCount(JSONObject jsonObject);
}
