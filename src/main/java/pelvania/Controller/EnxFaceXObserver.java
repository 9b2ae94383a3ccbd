package pelvania.Controller;

import org.json.JSONObject;

/**
 * Acknowledgements of pingBack and of the client usage requests.
 */
public interface EnxFaceXObserver {
    void onPingBack(JSONObject jsonObject);

    void onStartedClientUsage(JSONObject jsonObject);

    void onStoppedClientUsage(JSONObject jsonObject);
}
