package pelvania.Controller;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A breakout room joined from a parent room: a second EnxRoom marked as breakout room, with the
 * parent's observers and a local stream built from the parent's publish options, published once
 * the breakout room is connected. It is disconnected when the parent room disconnects.
 */
public class EnxBreakoutRoom {

    /** Set when the breakout room connects; the rooms clear it on error or disconnect. */
    public boolean isConnected;

    private final JSONObject publishStreamInfo;
    private EnxRoom breakoutRoom;
    private EnxStream localStream;
    private EnxBreakoutRoomObserver breakoutRoomObserver;

    public EnxBreakoutRoom(JSONObject publishStreamInfo) {
        this.publishStreamInfo = publishStreamInfo;
    }

    public void joinBreakOutRoom(Activity activity, String token, JSONObject roomInfo,
                                 EnxRoomObserver roomObserver, EnxStreamObserver streamObserver) {
        breakoutRoom = new EnxRoom(roomObserver, streamObserver);
        // Must be set before init, so the shared utility manager keeps serving the parent room.
        breakoutRoom.isBreakoutRoom = true;
        breakoutRoom.init(activity);
        breakoutRoom.setBreakoutRoom(this);
        breakoutRoom.setBreakoutRoomObserver(breakoutRoomObserver);
        localStream = publishStreamInfo != null ? breakoutRoom.initLocalStream(publishStreamInfo) : null;
        breakoutRoom.connect(token, roomInfo, null);
    }

    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver breakoutRoomObserver) {
        this.breakoutRoomObserver = breakoutRoomObserver;
        if (breakoutRoom != null) {
            breakoutRoom.setBreakoutRoomObserver(breakoutRoomObserver);
        }
    }

    public void onBreakoutRoomConnected(JSONObject roomMetadata) {
        isConnected = true;
        if (localStream != null) {
            breakoutRoom.publish(localStream);
        }
    }

    public void parentsRoomDisconnected() {
        if (breakoutRoom != null) {
            breakoutRoom.disconnect();
        }
    }
}
