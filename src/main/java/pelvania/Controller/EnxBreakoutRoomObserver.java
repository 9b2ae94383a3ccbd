/*
 * The onAck callbacks answer this client's own breakout requests with the server's JSON. The rest
 * report invitations, joins, leaves, failures and the life of the breakout room.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Breakout rooms: acknowledgements, invitations and connection events.
 */
public interface EnxBreakoutRoomObserver {
    void onAckCreateBreakOutRoom(JSONObject jsonObject);

    void onAckCreateAndInviteBreakOutRoom(JSONObject jsonObject);

    void onAckInviteBreakOutRoom(JSONObject jsonObject);

    void onAckPause(JSONObject jsonObject);

    void onAckResume(JSONObject jsonObject);

    void onAckMuteRoom(JSONObject jsonObject);

    void onAckUnmuteRoom(JSONObject jsonObject);

    /**
     * This is the only callback that also hands over the breakout room's EnxRoom.
     */
    void onConnectedBreakoutRoom(EnxRoom enxRoom, JSONObject jsonObject);

    void onFailedJoinBreakOutRoom(JSONObject jsonObject);

    void onInvitationForBreakoutRoom(JSONObject jsonObject);

    void onDestroyedBreakoutRoom(JSONObject jsonObject);

    void onUserJoinedBreakoutRoom(JSONObject jsonObject);

    void onUserDisconnectedFromBreakoutRoom(JSONObject jsonObject);

    void onDisconnectedBreakoutRoom(JSONObject jsonObject);
}
