/*
 * Declares ten callbacks for the floor-request cycle, each receiving the event's data as one
 * JSONObject: eight follow a single request from being made to its grant, denial, release,
 * cancellation or finish, and two report cancelling or finishing the floor.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Floor requests of a moderated (lecture) room, for participants and moderators.
 */
public interface EnxChairControlObserver {
    void onFloorRequested(JSONObject jsonObject);

    void onFloorRequestReceived(JSONObject jsonObject);

    void onProcessFloorRequested(JSONObject jsonObject);

    void onGrantedFloorRequest(JSONObject jsonObject);

    void onDeniedFloorRequest(JSONObject jsonObject);

    void onReleasedFloorRequest(JSONObject jsonObject);

    void onCancelledFloorRequest(JSONObject jsonObject);

    void onFinishedFloorRequest(JSONObject jsonObject);

    void onFloorCancelled(JSONObject jsonObject);

    void onFloorFinished(JSONObject jsonObject);
}
