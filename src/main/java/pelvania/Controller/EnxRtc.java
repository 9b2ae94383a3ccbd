/*
 * Wraps one EnxRoom per instance. Each constructor stores the activity and observers, then
 * configureRoom builds the room with or without the advanced-options observer, initialises it with
 * the activity and hands it this object and the screenshot observer. joinRoom creates the local
 * stream and connects on the first call only, and destroy drops both references.
 */
package pelvania.Controller;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnxRtc {

    private EnxRoomObserver mEnxRoomObserver;
    private Activity activity;
    private EnxRoom enxRoom;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    private EnxStream localStream;
    /**
     * Class constructor
     */

    //Constructors
    public EnxRtc(Activity activity, EnxRoomObserver mRoomObserver, EnxStreamObserver mStreamObserver) {
        // init must come before configureRoom, which reads the observers it stores.
        init(activity, mRoomObserver, mStreamObserver);
        configureRoom();
    }

    public EnxRtc(Activity activity, EnxRoomObserver mRoomObserver, EnxStreamObserver mStreamObserver, EnxAdvancedOptionsObserver mAdvanceOptionObserver) {
        init(activity, mRoomObserver, mStreamObserver);
        // Set before configureRoom so the room is built with the three-observer constructor.
        this.mEnxAdvancedOptionsObserver = mAdvanceOptionObserver;
        configureRoom();
    }
    public EnxRtc(Activity activity, EnxRoomObserver mRoomObserver, EnxStreamObserver mStreamObserver, EnxAdvancedOptionsObserver mAdvanceOptionObserver, EnxScreenShotObserver mScreenShotObserver) {
        init(activity, mRoomObserver, mStreamObserver);
        this.mEnxAdvancedOptionsObserver = mAdvanceOptionObserver;
        this.mEnxScreenShotObserver = mScreenShotObserver;
        configureRoom();
    }

    /**
     * Initialize objects for EnxRtc
     *
     * @param activity
     * @param mRoomObserver
     * @param mStreamObserver
     */
    private void init(Activity activity, EnxRoomObserver mRoomObserver,
                      EnxStreamObserver mStreamObserver) {
        this.activity = activity;
        this.mEnxStreamObserver = mStreamObserver;
        this.mEnxRoomObserver = mRoomObserver;
    }

    /**
     * join the existing room
     *
     * @param token
     * @param mediaConstraints
     * @param mSDPConstraints
     * @param appKeyRegex
     * @return the local stream
     */
    public EnxStream joinRoom(String token, JSONObject mediaConstraints, JSONObject mSDPConstraints, JSONArray appKeyRegex) {
        // Only the first call creates the stream and connects; later calls return the same stream
        // and ignore their token and constraints.
        if (localStream==null) {
            // The local stream is created from the media constraints before connect is called.
            localStream = enxRoom.initLocalStream(mediaConstraints);
            // Connect to room.
            enxRoom.connect(token, mSDPConstraints, appKeyRegex);
        }
        return localStream;
    }

    /**
     * configure the Room
     */
    private void configureRoom() {
        //use to configure room for video call
        if(mEnxAdvancedOptionsObserver != null) {
            enxRoom = new EnxRoom(mEnxRoomObserver, mEnxStreamObserver, mEnxAdvancedOptionsObserver);
        }else{
            enxRoom = new EnxRoom(mEnxRoomObserver, mEnxStreamObserver);
        }
        enxRoom.init(activity);
        enxRoom.setRtcObject(this);
        // Null for the first two constructors, and handed to the room unchanged.
        enxRoom.setScreenShotObserver(mEnxScreenShotObserver);
    }

    /**
     * Only the two references are cleared; no method is called on the room or the stream.
     */
    protected void destroy() {
        localStream=null;
        enxRoom=null;
    }

}
