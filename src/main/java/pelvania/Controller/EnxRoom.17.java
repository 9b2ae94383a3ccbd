/*
 * Manages the file-sharing, voice-activity and room-event side of a room connection and reports
 * results to observers registered on it. Upload and download listeners attached to the
 * EnxFileShare instance keep the downloadInProgress and uploadsInProgress lists current. They
 * relay upload notices through sendFileData and switch to the activity's UI thread before calling
 * observers. A voice recorder listener counts speech and noise detections and notifies the VAD
 * observer only at growing thresholds. Signaling events are turned into observer callbacks, or
 * into automatic subscriptions during breakout or reconnect.
 */
package pelvania.Controller;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import com.enablex.vad.EnxVadConfig;
import com.enablex.vad.EnxVadObserver;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observers are optional: every callback checks its observer for null, so an unset observer
 * silently drops that kind of notification.
 */
public class EnxRoom implements EnxSignalingObserver {

    private EnxRoomObserver mEnxRoomObserver;
    private EnxFileShareObserver mEnxFileShareObserver;
    private EnxFaceXObserver mEnxFaceXObserver;
    private EnxChairControlObserver mEnxChairControlObserver;
    private EnxVadObserver mEnxVadObserver;
    /**
     * Set when the file share reports a cancel-all; while set, later upload or download failure
     * callbacks are ignored so a mass cancel does not also surface as failures.
     */
    private boolean isAllUploadCancelled = false;
    private boolean isAllDownloadCancelled = false;

    /**
     * Defaults fed into the first EnxVadConfig built by initVad; updateVadConfig replaces that
     * config wholesale rather than changing these fields.
     */
    private EnxVadConfig.SampleRate DEFAULT_SAMPLE_RATE = EnxVadConfig.SampleRate.SAMPLE_RATE_16K;
    private EnxVadConfig.FrameSize DEFAULT_FRAME_SIZE = EnxVadConfig.FrameSize.FRAME_SIZE_160;
    private EnxVadConfig.Mode DEFAULT_MODE = EnxVadConfig.Mode.VERY_AGGRESSIVE;
    private int DEFAULT_SILENCE_DURATION = 500;
    private int DEFAULT_VOICE_DURATION = 500;

    /**
     * Consecutive detection counts; a speech callback zeroes the noise state and a noise callback
     * zeroes the speech state, so only an unbroken run reaches a notify threshold.
     */
    private int speechDetectedCount = 0;
    private int noiseDetectedCount = 0;
    private int baseforSpeech = 3;
    private int baseforNoise = 4;

    /**
     * The thresholds are 70 times resultForSpeechDedector for speech and 500 times
     * resultForNoiseDedector for noise, and each notification multiplies the result by its base.
     * The exponent allows two such steps before the count restarts from zero.
     */
    private int exponentForSpeechDedector = 2;
    private long resultForSpeechDedector = 1;

    private int exponentForNoiseDedector = 2;
    private long resultForNoiseDedector = 1;

    /**
     * Room settings object; isFileSharingAllowed reads its fsDetails entry, so it must be set
     * before any file-share validation runs.
     */
    private JSONObject fileObject;
    private EnxFileShare fileShare;
    private List<JSONObject> availableFilesJSON;
    private List<JSONObject> downloadInProgress;
    private List<JSONObject> uploadsInProgress;
    private EnxSignaling enxSignaling;
    /**
     * Checked by triggerStreamAdded: a "reconnect" value of "reconnect_in_progress" makes new
     * streams subscribe automatically instead of being announced.
     */
    protected JSONObject eventState;
    protected boolean isBreakoutRoom;
    /**
     * Volatile because file-share and recorder callbacks read it from other threads to post work
     * onto its UI thread.
     */
    protected volatile Activity mActivity;
    private EnxStream publishedStream;

    /**
     * Builds a flat list from the stored file records, copying sender fields from each record and
     * the descriptive fields from its nested "message" object. It expects every record to carry
     * that object. Size gains a "KB" suffix, so "120" becomes "120KB". The method returns
     * {"files": [...]} with an empty array when the list is empty, and null when no list exists.
     */
    public JSONObject getAvailableFiles() throws JSONException {

        // Reports permission or policy errors through reportEventError but does not stop this
        // method, so the listing is still built afterwards.
        fileShareValidation();

        JSONObject mainobj = new JSONObject();
        JSONArray filesArray = new JSONArray();
        if (availableFilesJSON != null) {
            for (int i = 0; i < availableFilesJSON.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("senderId", availableFilesJSON.get(i).optString("senderId"));
                obj.put("sender", availableFilesJSON.get(i).optString("sender"));

                JSONObject msgObj = availableFilesJSON.get(i).optJSONObject("message");
                obj.put("name", msgObj.optString("name"));
                obj.put("size", msgObj.optString("size") + "KB");
                obj.put("speed", msgObj.optString("speed"));
                obj.put("createdAt", msgObj.optString("createdAt"));
                obj.put("dlimit", msgObj.optString("dlimit"));
                obj.put("time", msgObj.optString("time"));
                obj.put("expiresAt", msgObj.optString("expiresAt"));
                obj.put("timeLimit", msgObj.optString("timeLimit"));
                obj.put("index", msgObj.optString("index"));
                filesArray.put(obj);
            }
            mainobj.put("files", filesArray);
            return mainobj;
        }

        return null;

    }

    /**
     * Both storage permissions must be granted; 0 is PackageManager.PERMISSION_GRANTED, so a grant
     * of only one of them returns false.
     */
    private boolean checkStoragePermissions() {
        int writePermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int readPermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(),
                "android.permission.READ_EXTERNAL_STORAGE");
        return writePermission == 0 && readPermission == 0;
    }

    // File sharing is allowed when the room's file share details carry a host name
    private boolean isFileSharingAllowed() {
        return !fileObject.optJSONObject("fsDetails").optString("hostName").equalsIgnoreCase("");
    }

    /**
     * The permission check comes first and returns early, so a device without storage access
     * reports only 5089, never 5091 as well.
     */
    private void fileShareValidation() {
        if (!checkStoragePermissions()) {
            reportEventError("Storage access Denied", 5089);
            return;
        }
        if (!isFileSharingAllowed()) {
            reportEventError("File Sharing not allowed in your room", 5091);
        }
    }

    /**
     * Replaces any earlier download listener on the current fileShare and does nothing if none
     * exists yet; the parameters are not read by the listener.
     */
    private void setFileDownloadListener(JSONObject dlFileDetails, boolean selfDownload) {
        if (fileShare != null) {
            fileShare.setDownloadListener(new EnxFileShare.FileDownloadListener() {
                @Override
                public void onDownloadStarted(JSONObject data) {
                    mEnxUtilityManager.d("onDownloadStarted", data.toString());
                    // optJSONObject returns the stored object, so adding jobId below also changes
                    // the entry just placed in downloadInProgress. That happens only when an
                    // observer is set.
                    downloadInProgress.add(data.optJSONObject("downloadInfo"));
                    if (mEnxFileShareObserver != null) {
                        JSONObject obj = data.optJSONObject("downloadInfo");
                        try {
                            obj.put("jobId", data.optInt("jobId"));
                            mEnxFileShareObserver.onInitFileDownload(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onDownloadCompleted(String data, int jobId) {
                    mEnxUtilityManager.d("onDownloadCompleted", data);
                    // The completion result is wrapped as {"data", "jobId"}, and that object is
                    // both passed to removeFromDownloadList and delivered to the observer on the
                    // UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject downloadObj = new JSONObject();
                            try {
                                downloadObj.put("data", data);
                                downloadObj.put("jobId", jobId);
                                removeFromDownloadList(downloadObj);
                                if (mEnxFileShareObserver != null) {
                                    mEnxFileShareObserver.onFileDownloaded(downloadObj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadCancelled(JSONObject data) {
                    mEnxUtilityManager.d("onDownloadCancelled", data.toString());
                    // A cancel-all is recognised only by this exact description, compared ignoring
                    // case. Any other cancel removes just the entry named by its downloadInfo.
                    if (data.optString("description").equalsIgnoreCase("Cancelled all downloads")) {
                        downloadInProgress.clear();
                        isAllDownloadCancelled = true;
                    } else {
                        removeFromDownloadList(data.optJSONObject("downloadInfo"));
                    }
                    if (mEnxFileShareObserver != null) {
                        mEnxFileShareObserver.onFileDownloadCancelled(data);
                    }
                }

                @Override
                public void onDownloadFailed(JSONObject data) {
                    mEnxUtilityManager.d("onDownloadFailed", data.toString());
                    if (isAllDownloadCancelled) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxFileShareObserver != null) {
                                try {
                                    // Three failure shapes are handled. An errorCode means the
                                    // file could not be saved: it is reported and nothing is
                                    // removed or forwarded. A result entry is reported only for
                                    // 1181 and is then removed and forwarded as a whole. Anything
                                    // else is removed by its downloadInfo and forwarded.
                                    if (data.has("errorCode")) {
                                        reportEventError("Failed to save file", data.optInt("errorCode"));
                                        return;
                                    } else if (data.has("result")) {
                                        if (data.optInt("result") == 1181) {
                                            reportEventError(data.optString("desc"), data.optInt("result"));
                                        }
                                        removeFromDownloadList(data);
                                        mEnxFileShareObserver.onFileDownloadFailed(data);
                                        return;
                                    }
                                    removeFromDownloadList(data.optJSONObject("downloadInfo"));
                                    mEnxFileShareObserver.onFileDownloadFailed(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The recipients given here are captured by the listener: onUploadStart sends its notice to
     * them and stores them, so onReceiveFile can later address the same peers.
     */
    private void setFileUploadListener(boolean isBroadcast, List<String> clientIdList) {
        if (fileShare != null) {
            fileShare.setUploadListener(new EnxFileShare.FileUploadListener() {
                @Override
                public void onUploadStart(JSONObject data) {
                    mEnxUtilityManager.d("onUploadStart", data.toString());
                    JSONObject socketjsonMessage;
                    try {
                        if (data.has("result")) {
                            // Results 1185 and 5100 end the upload start: the message is reported
                            // as an error and no start notice is sent or recorded.
                            if (data.optInt("result") == 1185) {
                                reportEventError(data.optString("msg"), data.optInt("result"));
                                return;
                            } else if (data.optInt("result") == 5100) {
                                reportEventError(data.optString("msg"), data.optInt("result"));
                                return;
                            }
                        }
                        socketjsonMessage = new JSONObject();
                        // The upload info is wrapped as an array-like object, {"0": uploadInfo,
                        // "length": 1}, under "data" with type "fs-upload-started".
                        JSONObject fName = new JSONObject();
                        fName.put("0", data.optJSONObject("uploadInfo"));
                        fName.put("length", 1);
                        socketjsonMessage.put("data", fName);
                        socketjsonMessage.put("type", "fs-upload-started");
                        sendFileData(socketjsonMessage, isBroadcast, clientIdList);
                        mEnxUtilityManager.d("onUploadStart", socketjsonMessage.toString());
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxFileShareObserver != null) {
                                    mEnxFileShareObserver.onInitFileUpload(data.optJSONObject("uploadInfo"));
                                    try {
                                        // The upload is tagged with its delivery mode and
                                        // recipients and then queued. This runs only when a file
                                        // share observer is set, so without one onReceiveFile
                                        // finds no matching entry and sends no file-available
                                        // message.
                                        data.put("isBroadcast", isBroadcast);
                                        if (clientIdList != null && clientIdList.size() > 0) {
                                            JSONArray clientIdArray = new JSONArray();
                                            for (int i = 0; i < clientIdList.size(); i++) {
                                                clientIdArray.put(clientIdList.get(i));
                                            }
                                            data.put("clientIdList", clientIdArray);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    uploadsInProgress.add(data);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onReceiveFile(String data) {
                    mEnxUtilityManager.d("onReceiveFile", data);
                    try {
                        JSONObject dataJsonObject = new JSONObject(data);

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxFileShareObserver != null) {
                                    try {
                                        JSONObject fileDetailObj = fileDetails(dataJsonObject.optJSONObject("uploadInfo"), "fs-file-available");
                                        fileDetailObj.put("upJobId", dataJsonObject.optInt("upJobId"));
                                        mEnxFileShareObserver.onFileUploaded(fileDetailObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        JSONObject fileObj = dataJsonObject.optJSONObject("uploadInfo");
                        fileObj.put("type", "fs-file-available");

                        if (uploadsInProgress.size() > 0) {
                            for (int i = 0; i < uploadsInProgress.size(); i++) {
                                // Matches the pending upload by upJobId compared as strings and
                                // stops at the first match. A broadcast goes to everyone;
                                // otherwise the stored clientIdList array is rebuilt into a list,
                                // which is empty when none was stored.
                                if (uploadsInProgress.get(i).optString("upJobId").equalsIgnoreCase(dataJsonObject.optString("upJobId"))) {
                                    boolean mIsBroadcast = uploadsInProgress.get(i).optBoolean("isBroadcast");
                                    if (mIsBroadcast) {
                                        sendFileData(fileObj, mIsBroadcast, null);
                                    } else {
                                        List<String> mClientIdList = new ArrayList<>();
                                        JSONArray mClientIdListArray = uploadsInProgress.get(i).optJSONArray("clientIdList");

                                        if (mClientIdListArray != null) {
                                            for (int j = 0; j < mClientIdListArray.length(); j++) {
                                                mClientIdList.add(mClientIdListArray.get(j).toString());
                                            }
                                        }
                                        sendFileData(fileObj, mIsBroadcast, mClientIdList);
                                    }
                                    break;
                                }
                            }
                        }
                        // Runs whether or not a matching pending upload was found, so the entry is
                        // dropped even when no relay happened.
                        removeFromUploadList(dataJsonObject);
                        mEnxUtilityManager.d("onReceiveFile", dataJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onUploadCancelled(JSONObject data) {
                    mEnxUtilityManager.d("onUploadCancelled", data.toString());
                    if (mEnxFileShareObserver != null) {
                        // List cleanup and the cancel-all flag are applied only when an observer
                        // is set; without one the cancel leaves uploadsInProgress unchanged.
                        if (data.optString("description").equalsIgnoreCase("Cancelled all uploads")) {
                            uploadsInProgress.clear();
                            isAllUploadCancelled = true;
                        } else {
                            removeFromUploadList(data);
                        }
                        mEnxFileShareObserver.onFileUploadCancelled(data);
                    }
                }

                @Override
                public void onUploadFailed(String data) {
                    mEnxUtilityManager.d("onUploadFailed", data);
                    if (isAllUploadCancelled) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxFileShareObserver != null) {
                                try {
                                    // The failure string must parse as JSON; the observer gets
                                    // only its uploadInfo part, and the whole parsed object is
                                    // then passed to removeFromUploadList.
                                    JSONObject dataJSON = new JSONObject(data);
                                    mEnxFileShareObserver.onFileUploadFailed(dataJSON.optJSONObject("uploadInfo"));
                                    removeFromUploadList(dataJSON);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });

        }
    }

    /*-------------------------- Ping Back for FaceX  ---------------------------*/

    public void pingBack(EnxFaceXObserver enxFaceXObserver) {
        // The observer is stored before the connection check, so it stays registered even when the
        // call fails with 5086.
        mEnxFaceXObserver = enxFaceXObserver;
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
        } else {
            if (enxSignaling != null) {
                enxSignaling.pingBack();
            }
        }
    }

    /*-------------------------- Ping Back for FaceX  ---------------------------*/

    /*-------------------------- Start Stop client usage  ---------------------------*/

    public void startClientUsage(JSONObject startClientUsageObj) {
        // Forwards the caller's object unchanged to signaling when connected; otherwise reports
        // 5086 and sends nothing.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
        } else {
            if (enxSignaling != null) {
                enxSignaling.startClientUsage(startClientUsageObj);
            }
        }
    }

    public void stopClientUsage(JSONObject stopClientUsageObj) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
        } else {
            if (enxSignaling != null) {
                enxSignaling.stopClientUsage(stopClientUsageObj);
            }
        }
    }

    /**
     * Every listener callback and report helper calls through this field without a null check, so
     * it must be assigned before file sharing or event logging is used.
     */
    private EnxUtilityManager mEnxUtilityManager = null;

    /**
     * The five report helpers differ only in log level; each builds metadata from the message and
     * the formatted attributes and logs it under the "room-event" category.
     */
    private void reportErrorEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, type, attribute);
    }

    private void reportDebugEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.DEBUG, type, attribute);
    }

    private void reportWarningEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.WARNING, type, attribute);
    }

    private void reportInfoEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.INFO, type, attribute);
    }

    private void reportTraceEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.TRACE, type, attribute);
    }

    /*-------------------------- VAD  Code ---------------------------*/

    private EnxVoiceRecorder recorder;
    private EnxVadConfig config;

    /**
     * Builds the recorder with the default settings: 16K sample rate, 160-sample frames, very
     * aggressive mode, and 500 ms for both silence and voice duration.
     */
    private void initVad() {

        config = EnxVadConfig.newBuilder()
                .setSampleRate(DEFAULT_SAMPLE_RATE)
                .setFrameSize(DEFAULT_FRAME_SIZE)
                .setMode(DEFAULT_MODE)
                .setSilenceDurationMillis(DEFAULT_SILENCE_DURATION)
                .setVoiceDurationMillis(DEFAULT_VOICE_DURATION).build();

        recorder = new EnxVoiceRecorder(new EnxVoiceRecorder.Listener() {
            @Override
            public void onSpeechDetected() {
                // Detecting speech resets the noise run, so noise notifications restart from the
                // first threshold of 500.
                noiseDetectedCount = 0;
                resultForNoiseDedector = 1;
                exponentForNoiseDedector = 2;

                // Speech is handled only while the published stream reports isAudioActive() true,
                // and the count advances on the UI thread only when a VAD observer is set.
                if (publishedStream != null && publishedStream.isAudioActive()) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", 0);
                        result.put("msg", "Audio is muted, Please unmute");
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxVadObserver != null) {
                                    speechDetectedCount++;
                                    // With the initial result of 1, notifications fall at counts
                                    // 70 and 210. At 210 the exponent reaches 0, the count resets
                                    // and the result becomes 3, so later cycles notify at 210 and
                                    // 630.
                                    if (speechDetectedCount == (70 * resultForSpeechDedector)) {
                                        resultForSpeechDedector = resultForSpeechDedector * baseforSpeech;
                                        exponentForSpeechDedector--;
                                        if (exponentForSpeechDedector == 0) {
                                            exponentForSpeechDedector = 2;
                                            speechDetectedCount = 0;
                                            resultForSpeechDedector = 3;
                                        }
                                        mEnxVadObserver.onSpeechDetected(result);
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNoiseDetected() {
                speechDetectedCount = 0;
                resultForSpeechDedector = 1;
                exponentForSpeechDedector = 2;

                // This branch mirrors the speech one for noise and needs isAudioActive() to be
                // false. The first cycle notifies at 500 and 2000, the reset sets the result to 8,
                // and later cycles notify at 4000 and 16000.
                if (publishedStream != null && !publishedStream.isAudioActive()) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", 0);
                        result.put("msg", "Too much Noise, Mute your audio");

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxVadObserver != null) {
                                    noiseDetectedCount++;
                                    if (noiseDetectedCount == (500 * resultForNoiseDedector)) {
                                        resultForNoiseDedector = resultForNoiseDedector * baseforNoise;
                                        exponentForNoiseDedector--;
                                        if (exponentForNoiseDedector == 0) {
                                            exponentForNoiseDedector = 2;
                                            noiseDetectedCount = 0;
                                            resultForNoiseDedector = 8;
                                        }
                                        mEnxVadObserver.onNoiseDetected(result);
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, config);
    }

    /* update vad config */
    public void updateVadConfig(EnxVadConfig enxVadConfig) {
        // Ignored until initVad has created the recorder. Each setting is copied into a fresh
        // config that replaces the stored one and is pushed to the recorder.
        if (recorder != null) {
            config = EnxVadConfig.newBuilder()
                    .setSampleRate(enxVadConfig.getSampleRate())
                    .setFrameSize(enxVadConfig.getFrameSize())
                    .setMode(enxVadConfig.getMode())
                    .setSilenceDurationMillis(enxVadConfig.getSilenceDurationMillis())
                    .setVoiceDurationMillis(enxVadConfig.getVoiceDurationMillis()).build();
            recorder.updateConfig(config);
        }

    }


    /*-------------------------- VAD  Code Ends---------------------------*/

    /*-------------------------- EventTrigger  Codes ---------------------------*/

    private void triggerStreamAdded(EnxStream stream) {
        // Streams are subscribed automatically in a breakout room or while a reconnect is in
        // progress. Only in the normal case is the app told through onStreamAdded, posted to the
        // UI thread and skipped when no activity is set.
        try {
            if (isBreakoutRoom) {
                subscribe(stream);
            } else {
                if (eventState != null && eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {
                    subscribe(stream);
                } else {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxRoomObserver != null) {
                                    mEnxRoomObserver.onStreamAdded(stream);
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
     * Hands incoming chat data to the published stream, so a stream must have been published
     * before chat arrives.
     */
    private void triggerChatAdded(JSONObject data) {
        publishedStream.receivedData(data);
    }

    /**
     * Both floor-request triggers relay the signaling payload unchanged to the chair-control
     * observer on the UI thread and drop it when no activity is set.
     */
    private void triggerReceivedFloorRequest(JSONObject dataJsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorRequestReceived(dataJsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeProcessFloorRequest(JSONObject dataJsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onProcessFloorRequested(dataJsonObject);
                    }
                }
            });
        }
    }

    /*-------------------------- EventTrigger  Codes Ends ---------------------------*/

}
