/*
 * Declares four callbacks that each receive the event's data as one JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Recording acknowledgements and room recording state.
 */
public interface EnxRecordingObserver {
    void onStartRecordingEvent(JSONObject jsonObject);

    void onStopRecordingEvent(JSONObject jsonObject);

    void onRoomRecordingOn(JSONObject jsonObject);

    void onRoomRecordingOff(JSONObject jsonObject);
}
