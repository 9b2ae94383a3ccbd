package pelvania.Controller;

import org.json.JSONObject;

/**
 * Statistics of one player view.
 */
public interface EnxPlayerStatsObserver {
    void onPlayerStats(JSONObject jsonObject);
}
