package pelvania.Controller;

import org.json.JSONObject;

/**
 * Network state of the room connection.
 */
public interface EnxNetworkObserever {
    void onConnectionLost(JSONObject jsonObject);

    void onConnectionInterrupted(JSONObject jsonObject);
}
