/*
 * Manages a room's published and remote media streams over the signaling connection, keeping local
 * and remote EnxStream maps keyed by stream id. Requested video limits are clamped by resolution
 * range and quality, adapted for bandwidth, then pushed to both the published stream and the
 * VideoSource. Info and error events reach the room observer on the UI thread of mActivity. Timers
 * delay publish and subscribe log emission by five seconds so WebRTC stats can name the active
 * candidate pair, and another feeds snapshots of the published view to a facial-expression
 * fragment. Room state, subscription preferences and file transfers are held as JSON that the
 * helpers read and rewrite.
 */
package pelvania.Controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoSource;

/**
 * Fields here are written from timer threads, stats callbacks and the UI thread, so every method
 * below shares one mutable instance.
 */
public class EnxRoom implements EnxSignalingObserver {
	
    /**
     * Activity whose support fragment manager hosts the facial-expression fragment;
     * startFacialExpression casts it to FragmentActivity, so it must be one.
     */
    private Activity mFacialExpressionActivity;
    /**
     * Peer connection of the published stream; sendPublishLogs reads its stats five seconds after
     * scheduling.
     */
    private PeerConnection pc_local = null;
    /**
     * The address and codec strings start empty so log payloads carry text even before any stats
     * arrive; processClientId holds the client of the latest floor action.
     */
    private String processClientId, googLocalAddress = "", googRemoteAddress = "", loggingVideoCodecName = "", externalIp = "";
    private EnxSignaling enxSignaling;
    private VideoSource mVideoSource;
    /**
     * A zero width or height means no user value, so handleResolutions takes the server bound
     * instead; mServerMaxVideoBW feeds the capture quality controller.
     */
    private int mFrameRate, mMinWidth, mMinHeight, mMaxHeight, mMaxWidth, mServerMaxVideoBW;
    /**
     * Each timer is single use: the log timers are cancelled and nulled after their log is sent,
     * and the facial-expression timer in stopFacialExpression.
     */
    private Timer publishTimer, subscribeTimer, facialExpressionTimer;
    /**
     * Remote stream descriptors, each with an id; the event-state helpers mark every id as
     * subscribe.
     */
    private JSONArray streams;
    private EnxStream publishedStream;
    private Bitmap bitmap;
    private String quality;
    private EnxUtilityManager mEnxUtilityManager = null;

    /**
     * eventState holds a publish key, a subscribe object keyed by stream id, and optionally
     * startrecord, which resetEventState uses to restore recording.
     */
    protected JSONObject eventState, subscriptionJsonObject;
    /**
     * Pending file jobs, matched by upJobId for uploads and by jobId for downloads.
     */
    private List<JSONObject> uploadsInProgress, downloadInProgress;
    protected HashMap<String, Boolean> facialExpressionMap = new HashMap<>();
    /**
     * Concurrent maps keyed by stream id, so entries can be removed while another loop iterates
     * them.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    private EnxRoomObserver mEnxRoomObserver;

    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private EnxFacialExpression enxFacialExpression;
    private EnxStream canvasStream;
    private MediaStream canvasMediaStream;

    /**
     * Volatile because timer and stats callbacks read it off the UI thread to post reports back;
     * while it is null, reports are dropped.
     */
    protected volatile Activity mActivity;

    /**
     * tempLocalStream is the same map as mLocalStream, not a copy. The local entry whose id
     * matches the canvas stream, ignoring case, is reported removed, then canvasMediaStream is put
     * back on the canvas stream and its id cleared so a later canvas publish starts fresh.
     * Removing during the key loop works because ConcurrentHashMap iterators never throw
     * ConcurrentModificationException.
     */
    protected void unPublishCanvas() {
        try {
            ConcurrentHashMap<String, EnxStream> tempLocalStream = mLocalStream;
            for (String streamId : tempLocalStream.keySet()) {
                if (streamId.equalsIgnoreCase(canvasStream.getId())) {
                    EnxStream tempStream = tempLocalStream.get(streamId);
                    if (tempStream != null && tempStream.isLocal() && tempStream.getMedia() != null) {
                        streamRemoved(tempStream, true);
                        canvasStream.setMedia(canvasMediaStream);
                        canvasStream.setId("");
                        mLocalStream.remove(streamId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers which client the latest floor action targeted, then hands the action to signaling.
     */
    private void processFloorRequest(String action, String clientId) {
        processClientId = clientId;
        enxSignaling.processFloorRequest(action, clientId);
    }

    /**
     * Generic error payload: msg holds the text and result is the string "0", unlike
     * getInfoJsonObject, which stores a numeric code under result.
     */
    private JSONObject getJsonObject(String errorString) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorString);
            jsonObject.put("result", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Payload for onEventError: the code goes under errorCode, not result.
     */
    private JSONObject getCustomJsonObject(String errorString, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorString);
            jsonObject.put("errorCode", errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Payload for onEventInfo: the text goes under msg and the code under result as a number.
     */
    private JSONObject getInfoJsonObject(String errorString, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorString);
            jsonObject.put("result", errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Five seconds after the call, reads the local peer connection stats so the publish log
     * carries the active candidate pair addresses and codecs. If enxSignaling is null at that
     * point the timer is kept, not cancelled.
     */
    private void sendPublishLogs() {
        if (publishTimer != null) {
            publishTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pc_local.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            parseStatReports(statsReports);
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishSuccess(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                                // Cancelling and nulling makes this one shot; later calls do
                                // nothing until a new Timer is assigned.
                                publishTimer.cancel();
                                publishTimer = null;
                            }
                        }
                    }, null);
                }
            }, 5000);
        }
    }

    /**
     * Same five-second delay as the publish log, but per subscribed peer connection. The shared
     * timer stays alive for further subscriptions and is cancelled only when isSubscribedDone is
     * true.
     */
    private void sendSubscribeLogs(final PeerConnection peerConnection, final String streamId, final boolean isSubscribedDone) {
        if (subscribeTimer != null) {
            subscribeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A peer connection torn down before the delay ends produces no log.
                    if (peerConnection == null) return;
                    peerConnection.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            parseStatReports(statsReports);
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSubscribeSuccess(EnxRoom.this, streamId, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                                if (subscribeTimer != null) {
                                    if(isSubscribedDone){
                                        subscribeTimer.cancel();
                                        subscribeTimer = null;
                                    }
                                }
                            }
                        }
                    }, null);
                }
            }, 5000);
        }
    }

    /**
     * Flattens a report's values into a name-to-value map; a repeated name keeps its last value.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<>();
        for (StatsReport.Value value : report.values) {
            String name = value.name;
            reportMap.put(name, value.value);
        }
        return reportMap;
    }

    /**
     * Copies the local and remote address from the googCandidatePair report flagged
     * googActiveConnection true. With several active pairs the last one wins; with none, the
     * previous addresses stay.
     */
    private void parseStatReports(StatsReport[] reports) {
        for (StatsReport report : reports) {
            if (report.type.equals("googCandidatePair")) {
                Map<String, String> reportMap = getReportMap(report);
                String activeConnection = reportMap.get("googActiveConnection");
                if (activeConnection != null) {
                    if (activeConnection.equals("true")) {
                        for (StatsReport.Value v : report.values) {
                            if (v.name.equalsIgnoreCase("googLocalAddress") && v.value != null) googLocalAddress = v.value.toString();
                            if (v.name.equalsIgnoreCase("googRemoteAddress") && v.value != null) googRemoteAddress = v.value.toString();

                        }
                    }
                }
            }
        }
    }

    /**
     * Audio is always reported as opus; video uses loggingVideoCodecName as it currently stands.
     */
    private JSONObject sendNegotiatedCodec() {
        JSONObject object = new JSONObject();
        try {
            JSONObject audio = new JSONObject();
            audio.put("codec", ("opus"));
            object.put("audio", audio);
            JSONObject video = new JSONObject();
            video.put("codec", loggingVideoCodecName);
            object.put("video", video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Compares areas, not sides. A user minimum or maximum whose width times height lies outside
     * the server range is replaced by the server bound and reported with code 1184, and an unset
     * value takes the bound silently. Example: server 320x240 to 1280x720 gives 76800 to 921600; a
     * user max of 1920x1080 is 2073600, so it becomes 1280x720. The max width is then adapted for
     * bandwidth.
     */
    private void handleResolutions(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        int minResolution = minWidth * minHeight;
        int maxResolution = maxWidth * maxHeight;

        if (this.mMinWidth != 0 && this.mMinHeight != 0) {
            int mMinResolution = this.mMinWidth * this.mMinHeight;
            if (mMinResolution < minResolution || mMinResolution > maxResolution) {
                this.mMinWidth = minWidth;
                this.mMinHeight = minHeight;
                reportEventInfo("user video resolution invalid range", 1184);
            }
        } else {
            this.mMinWidth = minWidth;
            this.mMinHeight = minHeight;
        }

        if (this.mMaxWidth != 0 && this.mMaxHeight != 0) {
            int mMaxResolution = this.mMaxWidth * this.mMaxHeight;
            if (mMaxResolution < minResolution || mMaxResolution > maxResolution) {
                this.mMaxWidth = maxWidth;
                this.mMaxHeight = maxHeight;
                reportEventInfo("user video resolution invalid range", 1184);
            }
        } else {
            this.mMaxWidth = maxWidth;
            this.mMaxHeight = maxHeight;
        }

        // The controller returns width, height and frame rate at positions 0 to 2; because of
        // Math.max, the frame rate can only rise here, never drop.
        EnxCaptureQualityController captureQualityController = new EnxCaptureQualityController();
        List<Object> list = captureQualityController.adaptOutputFormat(mMaxWidth, mServerMaxVideoBW);
        this.mMaxWidth = Integer.parseInt(list.get(0).toString());
        this.mMaxHeight = Integer.parseInt(list.get(1).toString());
        mFrameRate = Math.max(mFrameRate, Integer.parseInt(list.get(2).toString()));

        publishedStream.mMinWidth = this.mMinWidth;
        publishedStream.mMinHeight = this.mMinHeight;
        publishedStream.mMaxWidth = this.mMaxWidth;
        publishedStream.mMaxHeight = this.mMaxHeight;

        // Without a video source the new limits live only on this room and the published stream.
        if (mVideoSource != null) {
            mVideoSource.adaptOutputFormat(this.mMaxWidth, this.mMaxHeight, mFrameRate);
        }
    }

    /**
     * Caps each side separately by the quality string: HD at 1280x720, SD at 640x480, anything
     * else at 352x288, so a smaller value is kept. Example: 1920x1080 with SD becomes 640x480
     * before bandwidth adaptation. A missing quality key throws before any field changes.
     */
    private void gettingPublishVideoQuality(JSONObject data) {
        try {
            quality = data.getString("quality");
            if (quality.equalsIgnoreCase("HD")) {
                if (mMaxWidth > 1280) mMaxWidth = 1280;
                if (mMaxHeight > 720) mMaxHeight = 720;
            } else if (quality.equalsIgnoreCase("SD")) {
                if (mMaxWidth > 640) mMaxWidth = 640;
                if (mMaxHeight > 480) mMaxHeight = 480;

            } else {
                if (mMaxWidth > 352) mMaxWidth = 352;
                if (mMaxHeight > 288) mMaxHeight = 288;
            }

            EnxCaptureQualityController captureQualityController = new EnxCaptureQualityController();
            List<Object> list = captureQualityController.adaptOutputFormat(mMaxWidth, mServerMaxVideoBW);
            mMaxWidth = Integer.parseInt(list.get(0).toString());
            mMaxHeight = Integer.parseInt(list.get(1).toString());
            mFrameRate = Math.max(mFrameRate, Integer.parseInt(list.get(2).toString()));
            publishedStream.mMaxWidth = mMaxWidth;
            publishedStream.mMaxHeight = mMaxHeight;

            if (mVideoSource != null) {
                mVideoSource.adaptOutputFormat(mMaxWidth, mMaxHeight, mFrameRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry points for streams to raise room events through the same UI-thread dispatch.
     */
    protected void setEnxStreamEventInfo(String error, int code) {
        reportEventInfo(error, code);
    }

    protected void setEnxStreamEventError(String error, int code) {
        reportEventError(error, code);
    }


    /**
     * Posts to the UI thread so observers can touch views; the observer is checked inside the
     * Runnable because it may change before the post runs.
     */
    private void reportEventError(final String error, final int code) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject(error, code));
                    }
                }
            });
        }
    }

    private void reportEventInfo(final String info, final int code) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventInfo(getInfoJsonObject(info, code));
                    }
                }
            });
        }
    }

    /**
     * Creates eventState on first use, sets publish, and marks every id in streams as subscribe,
     * replacing any earlier subscribe object; other keys such as startrecord stay. If parsing
     * fails partway, publish is set but subscribe is not replaced.
     */
    private JSONObject createStateMechanismJsonObject() {
        if (null == eventState) {
            eventState = new JSONObject();
        }
        try {
            eventState.put("publish", "publish");
            JSONObject pubObj = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                pubObj.put(streams.getJSONObject(i).getString("id"), "subscribe");
            }

            eventState.put("subscribe", pubObj);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return eventState;
    }

    /**
     * Rebuilds the same base state as createStateMechanismJsonObject, restarts recording if the
     * state showed recording or recording_in_progress, then republishes the published stream.
     * eventState must already exist, or the first put throws and nothing is republished.
     */
    private void resetEventState() {
        try {
            eventState.put("publish", "publish");// initial publish state
            JSONObject pubObj = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                pubObj.put(streams.getJSONObject(i).getString("id"), "subscribe");
            }
            eventState.put("subscribe", pubObj);// pushing remote stream in subscribe object
            mEnxUtilityManager.d(EnxConstant.LogId, "resetEventState : " + eventState);

            if (eventState.has("startrecord")
                    && (eventState.getString("startrecord")
                    .equalsIgnoreCase("recording")
                    || eventState.getString("startrecord")
                    .equalsIgnoreCase("recording_in_progress"))) {
                // The marker is reset before startRecord so the state shows a fresh request rather
                // than the old progress value.
                eventState.put("startrecord", "startrecord");
                startRecord();
            }
            publish(publishedStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when rtmpDetails has rtmpUrl and urlDetails has url; a non-object value under
     * either key throws and yields false.
     */
    private boolean validateStreamingConfig(JSONObject object) {
        JSONObject rtmpConfig = null;
        JSONObject httpConfig = null;
        try {
            if (object.has("rtmpDetails") && object.has("urlDetails")) {
                rtmpConfig = object.getJSONObject("rtmpDetails");
                httpConfig = object.getJSONObject("urlDetails");
                if (rtmpConfig.has("rtmpUrl") && httpConfig.has("url"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Groups statData.stats entries by subscriberStreamId in first-seen order, plus a group for
     * the published stream id that also collects selfPubStat entries. Each group goes to the
     * matching remote stream's player view, or to the published stream's view when the id is not
     * remote. All groups are returned keyed by id. Example: stats for A, B, A plus one selfPubStat
     * give A two entries, B one, and the published id one.
     */
    private JSONObject parseJsonStats(JSONObject object) {
        ConcurrentHashMap<String, EnxStream> stream = mRemoteStream;
        if (stream == null && stream.size() == 0) {
            return null;
        } else {
            JSONObject userStats = new JSONObject();
            try {
                JSONArray allStats = object.getJSONObject("statData").getJSONArray("stats");
                List<String> subscriberStreamIds = new ArrayList<>();
                for (int i = 0; i < allStats.length(); i++) {
                    JSONObject sinlgeStat = allStats.getJSONObject(i);
                    if (sinlgeStat.has("subscriberStreamId")) {
                        subscriberStreamIds.add(sinlgeStat.getString("subscriberStreamId"));
                    }
                }

                // LinkedHashSet drops duplicate ids while keeping their order, so each stream gets
                // exactly one group.
                Set<String> result = new LinkedHashSet<>(subscriberStreamIds);
                result.add(publishedStream.getId());

                for (String subscriberStreamId : result) {
                    JSONArray streamObject = new JSONArray();
                    for (int i = 0; i < allStats.length(); i++) {
                        JSONObject sinlgeStat = allStats.getJSONObject(i);
                        if (sinlgeStat.has("subscriberStreamId") && subscriberStreamId.equalsIgnoreCase(sinlgeStat.getString("subscriberStreamId"))) {
                            streamObject.put(sinlgeStat);
                        } else if (sinlgeStat.has("streamType") && sinlgeStat.getString("streamType").equalsIgnoreCase("selfPubStat") && subscriberStreamId.equalsIgnoreCase(publishedStream.getId())) {
                            streamObject.put(sinlgeStat);
                        }
                    }
                    JSONObject perSubscriberStream = new JSONObject();
                    perSubscriberStream.put(subscriberStreamId, streamObject);
                    EnxStream stream1 = mRemoteStream.get(subscriberStreamId);
                    if (stream1 != null) {
                        if (stream1.mEnxPlayerView != null)
                            stream1.mEnxPlayerView.setPlayerViewStats(perSubscriberStream);
                    } else {
                        if (publishedStream.mEnxPlayerView != null) {
                            publishedStream.mEnxPlayerView.setPlayerViewStats(perSubscriberStream);
                        }
                    }
                    userStats.put(subscriberStreamId, streamObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userStats;
        }
    }

    /**
     * Copies six boolean preferences into a fresh object; a missing or non-boolean key throws and
     * stops copying, leaving only the keys copied before it.
     */
    private void handleSubscription(JSONObject serverPreferences) {
        try {
            subscriptionJsonObject = new JSONObject();
            subscriptionJsonObject.put("audio_video", serverPreferences.getBoolean("audio_video"));
            subscriptionJsonObject.put("audio_only", serverPreferences.getBoolean("audio_only"));
            subscriptionJsonObject.put("hd", serverPreferences.getBoolean("hd"));
            subscriptionJsonObject.put("recording", serverPreferences.getBoolean("recording"));
            subscriptionJsonObject.put("sip_outbound", serverPreferences.getBoolean("sip_outbound"));
            subscriptionJsonObject.put("canvas", serverPreferences.getBoolean("canvas"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the facial-expression fragment over the activity's content view, then starts the
     * capture timer immediately. Needs mActivity plus an activity set through
     * setEnxFacialExpressionObserver; only stopFacialExpression ends the timer.
     */
    protected void startFacialExpression() {
        final View content = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        enxFacialExpression = EnxFacialExpression.newInstance();
        enxFacialExpression.setEnxFacialExpressionObserver(mEnxFacialExpressionObserver, this);
        FragmentManager fm = ((FragmentActivity) mFacialExpressionActivity).getSupportFragmentManager();
        FragmentTransaction ftrans = fm.beginTransaction();
        // The fragment is added under the tag morphous-fragment in the content view's container.
        ftrans.add(content.getId(), enxFacialExpression, "morphous-fragment").commit();

        // Captures the published view every second as PNG for the facial expression analysis
        facialExpressionTimer = new Timer();
        facialExpressionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (publishedStream != null && publishedStream.mEnxPlayerView != null) {
                    publishedStream.mEnxPlayerView.captureScreenShot(new EnxScreenShotObserver() {
                        @Override
                        public void OnCapturedView(Bitmap b) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            // Each capture overwrites EnxConstant.g_data, so only the latest frame
                            // is held.
                            EnxConstant.g_data = byteArray;
                        }
                    });
                }
            }
        }, 0, 1000);

    }

    /**
     * The timer is nulled so a repeated call skips it, but the fragment reference is kept, so
     * removeFragment runs on every call.
     */
    protected void stopFacialExpression() {
        if (facialExpressionTimer != null) {

            facialExpressionTimer.cancel();
            facialExpressionTimer = null;
        }
        if (enxFacialExpression != null) {
            enxFacialExpression.removeFragment();
        }
    }

    // facialExpressionMap keys: Features, ArousalValence, Attention, Age, Pose, Gender, Emotion, Detector, Wish
    protected void setEnxFacialExpressionObserver(EnxFacialExpressionObserver observer, Activity activity) {
        mEnxFacialExpressionObserver = observer;
        mFacialExpressionActivity = activity;
    }

    /**
     * Each enable method writes one key in facialExpressionMap; a repeated call overwrites the
     * earlier value.
     */
    protected void enableFeatures(boolean value) {
        facialExpressionMap.put("Features", value);
    }

    protected void enableArousalValence(boolean value) {
        facialExpressionMap.put("ArousalValence", value);
    }

    protected void enableAttention(boolean value) {
        facialExpressionMap.put("Attention", value);
    }

    protected void enableAge(boolean value) {
        facialExpressionMap.put("Age", value);
    }

    protected void enablePose(boolean value) {
        facialExpressionMap.put("Pose", value);
    }

    protected void enableGender(boolean value) {
        facialExpressionMap.put("Gender", value);
    }

    protected void enableEmotion(boolean value) {
        facialExpressionMap.put("Emotion", value);
    }

    protected void enableDetector(boolean value) {
        facialExpressionMap.put("Detector", value);
    }

    protected void enableWish(boolean value) {
        facialExpressionMap.put("Wish", value);
    }

    // File transfer bookkeeping
    private void removeFromUploadList(JSONObject data) {
        // Removes only the first upload whose upJobId matches the data's, ignoring case; data
        // without upJobId removes nothing. Removal goes through the iterator so the list is not
        // changed behind the loop.
        try {
            if (uploadsInProgress.size() > 0) {
                Iterator<JSONObject> iterator = uploadsInProgress.iterator();
                while (iterator.hasNext()) {
                    JSONObject object = iterator.next();
                    if (data.has("upJobId")) {
                        if (object.optString("upJobId").equalsIgnoreCase(data.optString("upJobId"))) {
                            System.out.println("Removing " + object.toString());
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as the upload removal, but keyed by jobId on the download list.
     */
    private void removeFromDownloadList(JSONObject data) {
        try {
            if (downloadInProgress.size() > 0) {
                Iterator<JSONObject> iterator = downloadInProgress.iterator();
                while (iterator.hasNext()) {
                    JSONObject object = iterator.next();
                    if (data.has("jobId")) {
                        if (object.optString("jobId").equalsIgnoreCase(data.optString("jobId"))) {
                            System.out.println("Removing " + object.toString());
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the file description for an event type: available files carry timing and limits,
     * upload-started reads the entry under data.0, and other types give an empty object. optString
     * turns an absent field into an empty string, and size gets a KB suffix, so 120 becomes 120KB
     * and a missing size becomes just KB.
     */
    private JSONObject fileDetails(JSONObject data, String type) throws JSONException {
        JSONObject obj = new JSONObject();
        switch (type) {
            case "fs-file-available":
                obj.put("name", data.optString("name"));
                obj.put("size", data.optString("size") + "KB");
                obj.put("speed", data.optString("speed"));
                obj.put("createdAt", data.optString("createdAt"));
                obj.put("dlimit", data.optString("dlimit"));
                obj.put("time", data.optString("time"));
                obj.put("expiresAt", data.optString("expiresAt"));
                obj.put("timeLimit", data.optString("timeLimit"));
                return obj;
            case "fs-upload-started":
                // optJSONObject returns null for a missing key, so an absent data or 0 entry
                // throws a NullPointerException here instead of giving an empty object.
                JSONObject fileData = data.optJSONObject("data").optJSONObject("0");
                obj.put("name", fileData.optString("name"));
                obj.put("type", fileData.optString("type"));
                obj.put("size", fileData.optString("size") + "KB");
                obj.put("lastModifiedDate", fileData.optString("lastModifiedDate"));
                obj.put("lastModified", fileData.optString("lastModified"));
                return obj;

            default:
                return obj;
        }
    }

}
