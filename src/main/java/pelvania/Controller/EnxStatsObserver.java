package pelvania.Controller;

import org.json.JSONObject;

/**
 * Stream statistics: the subscription acknowledgement and each stats report.
 */
public interface EnxStatsObserver {
    void onAcknowledgeStats(JSONObject jsonObject);

    void onReceivedStats(JSONObject jsonObject);
}
