package pelvania.Controller;

import org.json.JSONObject;

/**
 * Screen sharing started or stopped in the room, and the acknowledgements of own requests.
 */
public interface EnxScreenShareObserver {
    void onScreenSharedStarted(EnxStream enxStream);

    void onScreenSharedStopped(EnxStream enxStream);

    void onStartScreenShareACK(JSONObject jsonObject);

    void onStoppedScreenShareACK(JSONObject jsonObject);
}
