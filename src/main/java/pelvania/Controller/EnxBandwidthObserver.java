package pelvania.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bandwidth alerts for subscribed streams and state events of shared and canvas streams.
 */
public interface EnxBandwidthObserver {
    void onBandWidthUpdated(JSONArray jsonArray);

    void onShareStreamEvent(JSONObject jsonObject);

    void onCanvasStreamEvent(JSONObject jsonObject);
}
