/*
 * Declares three callbacks that each receive the event's data as one JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Live streaming acknowledgements and notifications.
 */
public interface EnxLiveStreamingObserver {
    void onAckStartStreaming(JSONObject jsonObject);

    void onAckStopStreaming(JSONObject jsonObject);

    void onStreamingNotification(JSONObject jsonObject);
}
