/*
 * Receives room signaling events and turns each into state changes plus a callback to an
 * app-registered observer. Callbacks always run on mActivity's UI thread, and every path skips
 * that UI work when mActivity is null. Floor-control events pass their message straight to the
 * chair-control observer. Mute and recording events first update the shared eventState flags and
 * the published stream. Active-talker updates build or refresh player views, then deliver either a
 * RecyclerView or the raw list. Each active-talker update is compared with the list stored by the
 * previous update, so the order in which these updates arrive matters.
 */
package pelvania.Controller;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.enablex.pelvania.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Implements EnxSignalingObserver, so the trigger methods below are entry points for signaling
 * messages, not calls made by the app.
 */
public class EnxRoom implements EnxSignalingObserver {

    //Member Variables
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    /**
     * Compared case-insensitively with "moderator" to choose the mute and recording branches. A
     * null role always takes the non-moderator path.
     */
    private String mRole;
    private String mClientId;

    /**
     * Volatile so a write to it is visible to every thread that delivers signaling events. Each
     * trigger checks it for null and drops the UI callback when it is null.
     */
    protected volatile Activity mActivity;
    private EnxUtilityManager mEnxUtilityManager = null;

    /**
     * activeTalkerList holds the latest list handed in. storedActiveList is the previous update's
     * list, which triggerActiveTalkerList uses to work out which streams left and which arrived.
     */
    private List<EnxStream> activeTalkerList, storedActiveList;
    private EnxChairControlObserver mEnxChairControlObserver;

    /**
     * Keys written in this code: "muteroom" ("mutedroom"/"muteroom"), "self_mute_audio"
     * ("hard_mute_audio"/"self_mute_audio") and "startrecord" ("recording"/"startrecord");
     * "annotations" is only read.
     */
    protected JSONObject eventState; //event state flags for mute room, self mute audio, recording and annotations
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    private EnxRecordingObserver mEnxRecordingObserver;
    /**
     * Compared case-insensitively with "view". A match makes active-talker updates produce a
     * RecyclerView; any other value, including the default "list", hands the observer the stream
     * list instead.
     */
    protected String isPlayerViewReturns = "list";
    private EnxActiveTalkerListObserver mEnxActiveTalkerListObserver;
    /**
     * When true, player views are created without screenshot overlay icons.
     */
    protected boolean isAudioOnlyRoom;
    protected JSONObject mPlayerConfiguration;
    /**
     * Static, so one setting is shared by every EnxRoom instance. It decides whether stats overlay
     * icons are created or removed on each player view.
     */
    protected static boolean stasEnable;
    /**
     * Target of every mute trigger. It must be set before mute or participant-audio events arrive.
     */
    private EnxStream publishedStream;

    private EnxScreenShareObserver mEnxScreenShareObserver;

    private EnxActiveTalkerViewObserver mEnxActiveTalkerViewObserver;


    /**
     * False until the first non-empty list in "view" mode builds the RecyclerView. An empty list
     * sets it back to false, so the next non-empty list builds a fresh RecyclerView.
     */
    private boolean isSdkFirst = false;
    /**
     * Adapter whose items are swapped slot by slot when the active talkers change but their count
     * stays the same.
     */
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;

    /**
     * Stored screen size passed to adjustLayout whenever the number of active talkers changes.
     */
    private int mScreenWidth, mScreenHeight;

    private EnxScreenShotObserver mEnxScreenShotObserver;


    /**
     * Posts to the UI thread and reads mEnxChairControlObserver only when the runnable runs. An
     * observer set or cleared between the post and the run is therefore respected. The message is
     * forwarded unchanged to onFloorRequested.
     */
    private void triggerAcknowledgeFloorRequest(final JSONObject message) {
        if (mActivity != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorRequested(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onFloorCancelled.
     */
    private void triggerAcknowledgeFloorCancel(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorCancelled(message);
                    }
                }
            });
        }

    }

    /**
     * Same UI-thread relay, forwarding to onFloorFinished.
     */
    private void triggerAcknowledgeFloorFinish(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorFinished(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onGrantedFloorRequest.
     */
    private void triggerGrantSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onGrantedFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onDeniedFloorRequest.
     */
    private void triggerDenySuccess(final JSONObject message) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onDeniedFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onReleasedFloorRequest.
     */
    private void triggerReleasedSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onReleasedFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onCancelledFloorRequest.
     */
    private void triggerCancelledSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onCancelledFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onFinishedFloorRequest.
     */
    private void triggerFinishedSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFinishedFloorRequest(message);
                    }
                }
            });
        }

    }


    /**
     * Applies a room-wide hard mute. A moderator marks the room muted, mutes their own published
     * audio through muteAudioForModerator, and the observer is always notified. Anyone else is
     * notified only when hardMuteAudioRemotely reports the mute took effect. If eventState.put or
     * a stream call throws, the exception is caught and printed, and the notification is skipped
     * unless it was already posted.
     */
    private void triggerHardMuteRoom(final JSONObject message) {

        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

                // Writes "mutedroom"; triggerHardUnMuteRoom writes "muteroom" back under the same
                // key.
                eventState.put("muteroom", "mutedroom");
                publishedStream.muteAudioForModerator(true);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardMute(message);
                            }
                        }
                    });
                }
            } else {

                // The first argument is false for a mute and true for an unmute. The returned flag
                // decides whether the state is recorded and the observer hears about it.
                boolean audioMute = publishedStream.hardMuteAudioRemotely(false, message, "");


                if (audioMute) {

                    eventState.put("self_mute_audio", "hard_mute_audio");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteRoomObserver != null) {
                                    mEnxMuteRoomObserver.onReceivedHardMute(message);
                                }
                            }
                        });
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses triggerHardMuteRoom, using the same moderator and non-moderator split.
     */
    private void triggerHardUnMuteRoom(final JSONObject message) {
        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

                eventState.put("muteroom", "muteroom");
                publishedStream.muteAudioForModerator(false);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardUnMute(message);
                            }
                        }
                    });
                }
            } else {

                // Written before hardMuteAudioRemotely runs, so the self-mute flag is reset even
                // when that call returns false and no callback is sent. In the mute path the flag
                // is written only on success.
                eventState.put("self_mute_audio", "self_mute_audio");

                boolean audioMute = publishedStream.hardMuteAudioRemotely(true, message, "");

                if (audioMute) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteRoomObserver != null) {
                                    mEnxMuteRoomObserver.onReceivedHardUnMute(message);
                                }
                            }
                        });
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the calling thread with no UI hop and no null check. The message is handed to the
     * published stream unchanged.
     */
    private void triggerUserAudioMuted(JSONObject message) {

        publishedStream.participantMutedAudio(message);
    }

    //    Passes a participant's audio unmute to the published Stream
    private void triggerUserAudioUnMuted(JSONObject message) {
        publishedStream.participantUnMutedAudio(message);
    }

    /**
     * Only moderators set "startrecord" to "recording". Every role is notified. A failed put is
     * caught on its own, so the notification still goes out.
     */
    private  void triggerRoomRecordOn() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")){
            try{
                eventState.put("startrecord","recording");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRecordingObserver != null){
                        // The payload is built inside the runnable, on the UI thread, from a fixed
                        // text.
                        mEnxRecordingObserver.onRoomRecordingOn(getJsonObject("Room Recording On"));
                    }
                }
            });
        }

    }

    /**
     * Mirrors triggerRoomRecordOn. Moderators reset "startrecord" to its idle value, and the
     * observer is always notified.
     */
    private  void triggerRoomRecordOff() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")){
            try{
                eventState.put("startrecord","startrecord");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRecordingObserver != null){
                        mEnxRecordingObserver.onRoomRecordingOff(getJsonObject("Room Recording Off"));
                    }
                }
            });
        }

    }

    /**
     * All work runs in one UI-thread runnable in four phases. First it prepares a player view for
     * each stream. Then it delivers either a RecyclerView ("view" mode) or the list. Next it
     * releases views of streams that dropped out when the list shrank. Finally it stores a copy of
     * the list for the next comparison. Nothing happens when mActivity is null.
     */
    private void triggerActiveTalkerList(final List<EnxStream> enxStreamList) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activeTalkerList = enxStreamList;

                    for (int i = 0; i < enxStreamList.size(); i++) {
                        EnxStream mStream = enxStreamList.get(i);

                        // A stream seen for the first time gets a SCALE_ASPECT_FILL view with
                        // false as the third argument; screen shares use true. Its overlays are
                        // set up to match the stream's current audio and video state.
                        if (mStream.mEnxPlayerView == null) {
                            mEnxUtilityManager.d(EnxConstant.LogId, "PlayerView Created");

                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FILL, false);


                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            mStream.attachRenderer(playerView);

                            if (!isAudioOnlyRoom) {
                                playerView.createScreenShotOverlayIcons();
                            }
                            if (stasEnable) {
                                playerView.createStatsOverlayIcons();
                            } else playerView.removeStatsOverlayIcons();

                            // The audio overlay is set only here, when the view is created. The
                            // existing-view branch leaves it as it is.
                            if (mStream.mAudioActive) {
                                playerView.createAudioOverlayIcons();
                            } else
                                playerView.removeAudioOverlayIcons();

                            // Active video turns the first video track on and clears the video-off
                            // and low-bandwidth overlays. Muted video turns the track off and
                            // shows the video-off overlay, adding the bandwidth icon when the mute
                            // reason contains "bandwidth". getReasonForMuteVideo must not return
                            // null.
                            if (mStream.mVideoActive) {
                                if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                    mStream.getMedia().videoTracks.get(0).setEnabled(true);
                                }
                                playerView.removeVideoOverlayIcons();
                                playerView.removeBandwidthOverlayIcons();

                            } else {
                                if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                    mStream.getMedia().videoTracks.get(0).setEnabled(false);
                                }
                                playerView.createVideoOverlayIcons();
                                if (mStream.getReasonForMuteVideo().contains("bandwidth")) {
                                    playerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                }
                            }


                        } else {
                            // A stream that already has a view only has its screenshot, stats,
                            // video and pinned overlays refreshed. The view itself is kept.
                            EnxPlayerView playerView = mStream.mEnxPlayerView;

                            if (playerView != null) {
                                if (!isAudioOnlyRoom) {
                                    playerView.createScreenShotOverlayIcons();
                                }
                                if (EnxRoom.stasEnable) {
                                    playerView.createStatsOverlayIcons();
                                } else playerView.removeStatsOverlayIcons();

                                if (mStream.mVideoActive) {
                                    if (playerView != null) {
                                        if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                            mStream.getMedia().videoTracks.get(0).setEnabled(true);
                                        }
                                        playerView.removeVideoOverlayIcons();
                                        playerView.removeBandwidthOverlayIcons();
                                    }
                                } else {
                                    if (playerView != null) {
                                        if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                            mStream.getMedia().videoTracks.get(0).setEnabled(false);
                                        }
                                        playerView.createVideoOverlayIcons();
                                        if (mStream.getReasonForMuteVideo().contains("bandwidth")) {
                                            playerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                        }
                                    }
                                }
                                // Pinned state is applied only to existing views; newly created
                                // views get no pinned overlay here.
                                if (mStream.isPinned()){
                                    playerView.createPinnedOverlayIcons();
                                }
                                else playerView.removePinnedOverlayIcons();
                            }
                        }


                    }

                    if (isPlayerViewReturns.equalsIgnoreCase("view")) {

                        if (enxStreamList.size() != 0) {
                            // The RecyclerView is built once from the first non-empty list and
                            // handed to the observer. Later updates change that same RecyclerView
                            // in place instead of sending a new one.
                            if (!isSdkFirst) {
                                RecyclerView recyclerView = handleView(enxStreamList);

                                if (mEnxActiveTalkerViewObserver != null) {
                                    mEnxActiveTalkerViewObserver.onActiveTalkerList(recyclerView);
                                }

                                isSdkFirst = true;
                            } else {
                                if (enxStreamList.size() == 0 && storedActiveList.size() == 0) {
                                    return;
                                }
                                List<EnxStream> removeList;
                                List<Integer> removedItemPosition;

                                // Same count means some streams were swapped for others. Streams
                                // are matched by id, ignoring case. Example: stored [A,B,C] and
                                // incoming [A,C,D] give removeList [B], removedItemPosition [1]
                                // and addList [D].
                                if (storedActiveList.size() == enxStreamList.size()) {
                                    removeList = new ArrayList<>();
                                    removedItemPosition = new ArrayList<>();

                                    for (int i = 0; i < storedActiveList.size(); i++) {
                                        boolean itemFound = false;
                                        for (int j = 0; j < enxStreamList.size(); j++) {
                                            if (storedActiveList.get(i).getId().equalsIgnoreCase(enxStreamList.get(j).getId())) {
                                                itemFound = true;
                                            }
                                        }
                                        if (!itemFound) {
                                            removeList.add(storedActiveList.get(i));
                                            removedItemPosition.add(i);
                                        }
                                    }

                                    List<EnxStream> addList = new ArrayList<>();

                                    for (int i = 0; i < enxStreamList.size(); i++) {
                                        boolean alreadyStored = false;
                                        for (int j = 0; j < storedActiveList.size(); j++) {
                                            if (enxStreamList.get(i).getId().equalsIgnoreCase(storedActiveList.get(j).getId())) {
                                                alreadyStored = true;
                                            }
                                        }
                                        if (!alreadyStored) {
                                            addList.add(enxStreamList.get(i));
                                        }
                                    }


                                    // Detaches and releases the view of each departed stream. The
                                    // inner loop stops at the first matching stored entry that
                                    // still had a view.
                                    for (int i = 0; i < removeList.size(); i++) {
                                        for (int j = 0; j < storedActiveList.size(); j++) {
                                            if (removeList.get(i).getId().equalsIgnoreCase(storedActiveList.get(j).getId())) {
                                                EnxStream enxStream = storedActiveList.get(j);
                                                enxStream.detachRenderer();
                                                if(enxStream.mEnxPlayerView!= null) {
                                                    enxStream.mEnxPlayerView.clearImage();
                                                    enxStream.mEnxPlayerView.release();
                                                    enxStream.mEnxPlayerView = null;
                                                    mEnxUtilityManager.d(EnxConstant.LogId, "PlayerView removed");
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Writes added streams into the vacated slots, resets the
                                    // adapter items and notifies only that slot, so just that cell
                                    // is rebound. In the example, slot 1 changes from B to D, and
                                    // the adapter shows [A,D,C].
                                    for (int i = 0; i < removedItemPosition.size(); i++) {
                                        for (int j = 0; j < addList.size(); j++) {
                                            int item = removedItemPosition.get(i);

                                            storedActiveList.set(item, addList.get(j));
                                            mEnxRecyclerViewAdapter.setItems(storedActiveList);
                                            mEnxRecyclerViewAdapter.notifyItemChanged(item);

                                        }
                                    }

                                    // Highlights the first incoming stream with padding 5 and the
                                    // selected background; all others get padding 2. Every stream
                                    // already has a view from the first loop.
                                    for (int i = 0; i < enxStreamList.size(); i++) {
                                        if (i == 0) {
                                            enxStreamList.get(i).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                            enxStreamList.get(i).mEnxPlayerView.setSelectedColorBackground();
                                        } else {
                                            enxStreamList.get(i).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                            enxStreamList.get(i).mEnxPlayerView.setUnSelectedColorBackground();
                                        }
                                    }
                                    // Returns early. The shrink cleanup and the snapshot below are
                                    // skipped, so storedActiveList keeps its slot-edited contents
                                    // for the next comparison.
                                    return;
                                } else {

                                    // The count changed. Entries are restyled and the layout is
                                    // recomputed for the new count. If the list shrank, the
                                    // cleanup below releases the departed views.
                                    if (enxStreamList.size() > 0) {


                                        for (int i = 0; i < enxStreamList.size(); i++) {
                                            if (i == 0) {
                                                enxStreamList.get(0).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                                enxStreamList.get(0).mEnxPlayerView.setSelectedColorBackground();
                                            } else {
                                                enxStreamList.get(i).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                                enxStreamList.get(i).mEnxPlayerView.setUnSelectedColorBackground();
                                            }
                                        }
                                    }
                                    adjustLayout(mScreenWidth, mScreenHeight);
                                }

                            }


                        } else {
                            // An empty list clears the RecyclerView state and tells the observer
                            // with null.
                            isSdkFirst = false;

                            if (mEnxActiveTalkerViewObserver != null) {
                                mEnxActiveTalkerViewObserver.onActiveTalkerList(null);
                            }
                        }


                    } else {
                        // List mode: the observer gets the incoming list itself, after its views
                        // were prepared above.
                        if (mEnxActiveTalkerListObserver != null) {
                            mEnxActiveTalkerListObserver.onActiveTalkerList(enxStreamList);
                        }

                    }

                    // Runs only when the list shrank. Example: stored [A,B,C] and incoming [A]
                    // give remainingItems [B,C]. Each of those has its renderer detached, its view
                    // cleared and released, and is removed from storedActiveList.
                    if (storedActiveList != null && storedActiveList.size() > enxStreamList.size()) {
                        List<EnxStream> remainingItems = new ArrayList<>();
                        for (int s = 0; s < storedActiveList.size(); s++) {
                            boolean completed = false;
                            for (int d = 0; d < enxStreamList.size(); d++) {
                                if (storedActiveList.get(s).getId().equalsIgnoreCase(enxStreamList.get(d).getId())) {
                                    completed = true;
                                }
                            }
                            if (!completed) {
                                remainingItems.add(storedActiveList.get(s));
                            }

                        }

                        for (int r = 0; r < remainingItems.size(); r++) {
                            for (int b = 0; b < storedActiveList.size(); b++) {
                                if (remainingItems.get(r).getId().equalsIgnoreCase(storedActiveList.get(b).getId())) {
                                    EnxStream enxremaningStream = storedActiveList.get(b);
                                    enxremaningStream.detachRenderer();
                                    enxremaningStream.mEnxPlayerView.clearImage();
                                    enxremaningStream.mEnxPlayerView.release();
                                    enxremaningStream.mEnxPlayerView = null;

                                    storedActiveList.remove(enxremaningStream);


                                    mEnxUtilityManager.d(EnxConstant.LogId, "PlayerView removed");


                                    break;
                                }

                            }
                        }

                    }

                    // Keeps a copy rather than the caller's list, so later edits to
                    // storedActiveList do not change the list that was delivered.
                    storedActiveList = new ArrayList<>();
                    storedActiveList.addAll(enxStreamList);


                }
            });
        }
    }

    /**
     * If eventState marks "annotations" as "screenshare_started", only onStartScreenShareACK is
     * called, on the calling thread, and no view work is done. Otherwise the message describes a
     * remote share. Its stream is reset and given a fresh view on the UI thread.
     */
    private void triggerScreenSharedStart(JSONObject message) {
        try {
            if (eventState.has("annotations") && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                if (mEnxScreenShareObserver != null) {
                    mEnxScreenShareObserver.onStartScreenShareACK(message);
                }

            } else {
                // getString throws when "streamId", "clientId" or "name" is missing. An unknown id
                // gives a null stream. Both cases end in the catch below before anything is
                // posted.
                final EnxStream stream = mRemoteStream.get(message.getString("streamId"));
                // Clears the media type, mute reason and aspect ratio and marks the stream as not
                // audio-only. The name is stored both in the attributes and through setName.
                stream.setMediaType("");
                stream.mClientId = message.getString("clientId");
                stream.setAudioOnlyStream(false);
                String name = message.getString("name");
                stream.getAttributes().put("name", name);
                stream.setName(name);
                stream.setReasonForMuteVideo("");
                stream.setVideoAspectRatio("");

                if (mActivity != null) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Screen shares always get a SCALE_ASPECT_FIT view with true as the
                            // third argument. An existing view is released and replaced, because
                            // it may have been created as a FILL talker view. Screenshot icons are
                            // always added, whatever isAudioOnlyRoom says.
                            if (stream.mEnxPlayerView == null) {


                                EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);

                                playerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(playerView);

                                playerView.createScreenShotOverlayIcons();
                                playerView.setScreenShotObserver(mEnxScreenShotObserver);

                                if (stasEnable) {
                                    playerView.createStatsOverlayIcons();
                                } else playerView.removeStatsOverlayIcons();
                            } else {
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                                EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);

                                playerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(playerView);
                                playerView.createScreenShotOverlayIcons();
                                playerView.setScreenShotObserver(mEnxScreenShotObserver);

                                if (stasEnable) {
                                    playerView.createStatsOverlayIcons();
                                } else playerView.removeStatsOverlayIcons();


                            }


                            // Called only after the new view is attached, so the observer receives
                            // a stream that is ready to display.
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onScreenSharedStarted(stream);
                            }
                        }
                    });
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
