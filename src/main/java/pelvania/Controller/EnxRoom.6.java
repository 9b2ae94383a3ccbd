/*
 * Implements the room-level controls of a conferencing client: stats subscription, live streaming,
 * file transfer, chat and user-data messages, breakout-room requests and the video grid layout.
 * Most public calls first check room state (connected, not chat-only, signaling present) and
 * report failures through reportEventError. Where a request must not be sent twice, they read and
 * update string states in the shared eventState JSON before forwarding the request to
 * enxSignaling. File transfers go through an EnxFileShare fragment that is added to the activity's
 * content view on first use, and each transfer wires its listener before it starts. adjustLayout
 * turns the active talker count and the screen orientation into a grid span and a tile size, then
 * rebuilds the RecyclerView adapter; queued user data is drained by a timer.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * EnxRoom provides basic functionality of the room created using the access token.
 */
public class EnxRoom implements EnxSignalingObserver{
    /**
     * Access token handed to EnxFileShare.newInstance whenever the file share fragment has to be
     * created.
     */
    private String mToken;
    /**
     * Compared case-insensitively: "group" selects the published stream id for stats, and
     * "lecture" blocks every breakout request. The breakout methods dereference it directly, so it
     * must be set before they are called.
     */
    private String mMode;
    /**
     * adjustLayout only rebuilds the grid when this is non-null.
     */
    private RecyclerView mRecyclerView;
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    /**
     * Its size picks the grid shape in adjustLayout; a null list makes adjustLayout return before
     * touching the view.
     */
    private List<EnxStream> activeTalkerList;
    /**
     * When stats are toggled, every stream in this list gets its player view's stats overlay icons
     * created or removed.
     */
    private List<EnxStream> storedActiveList;// To stored last active talkerList in it to hide or show media elements
    private GridLayoutManager mGridLayoutManager;

    /**
     * These fields keep the full size last passed to adjustLayout. The per-tile divisions there
     * act on the same-named parameters, so the fields are never divided.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Static, so the flag is shared by every EnxRoom instance; enableStats writes the last
     * requested value here.
     */
    protected static boolean stasEnable;
    /**
     * Supplies the resources for the orientation check, the content view that hosts the file
     * fragment, and the fragment manager used in downloadFile.
     */
    protected volatile Activity mActivity;
    /**
     * Stats and streaming requests are refused with 5097 while this is true.
     */
    protected boolean isChatOnly;
    /**
     * All four breakout-room methods are refused with 5003 while this is true.
     */
    protected boolean isBreakoutRoom;
    /**
     * In "group" mode its id is the stream named in the stats request; in other modes the literal
     * "localstream" is sent instead.
     */
    private EnxStream publishedStream;
    /**
     * Remote streams keyed by stream id; the screen-share and canvas entries are looked up here by
     * their "streamId".
     */
    private  ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    /**
     * Holds request progress as strings: "subscribe_stats" for stats and "streamingstart" for
     * streaming. A missing key means no request was ever made.
     */
    protected JSONObject eventState;
    private EnxSignaling enxSignaling;

    private EnxRoomObserver mEnxRoomObserver;
    /**
     * Replaced on every accepted stats start or stop request.
     */
    private EnxStatsObserver mEnxStatsObserver;
    /**
     * Current file share fragment, reused by later transfers; the cancel methods call it directly.
     */
    private EnxFileShare fileShare;

    /** Timer that sends the queued user data one message per second */
    Timer userDataTimer;

    /**
     * When the screen-share or canvas object is non-null, the stream named by its "streamId" also
     * gets stats overlays. fileObject must be non-null for a file share fragment to be created.
     */
    private JSONObject screenSharedJsonObject, canvasJsonObject, fileObject;
    /**
     * availableFilesJSON is addressed by the "index" of a download request. The two in-progress
     * lists are searched by "upJobId" when a single job is cancelled, and an empty list makes any
     * cancel call fail.
     */
    private List<JSONObject> availableFilesJSON, uploadsInProgress, downloadInProgress;


    /**
     * Each flag is reset to false at the start of every new upload or download, so an earlier
     * cancel-all does not carry over.
     */
    private boolean isAllUploadCancelled = false;
    private boolean isAllDownloadCancelled = false;
    /**
     * FIFO queue of user-data payloads waiting for the timer; the caller appends to it and the
     * timer thread takes from its head.
     */
    List<JSONObject> userData = new ArrayList<>();



    /**
     * Starts or stops the subscription of room stats.
     *
     */

    public void enableStats(boolean b, EnxStatsObserver mEnxStatsObserver){
        // Any JSON or runtime exception below is only printed, and the observer is not told about
        // it.
        try{
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086);
                return;
            }//if
            if (isChatOnly) {
                reportEventError("Room is chat only", 5097);
                return;
            }
            // Unlike the two checks above, a missing signaling channel or room observer makes the
            // call return without any error report.
            if (enxSignaling == null || mEnxRoomObserver == null) {
                return;
            }
            if (getMode() == null){
                return;
            }
            // Once a request has been made, the stored state decides the outcome. For example,
            // "subscribe_in-progress" rejects a start with 5075 and a stop with 5079, while
            // "stop_subscribe_in-progress" rejects them with 5076 and 5080.
            if (eventState.has("subscribe_stats")) {
                if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribe_in-progress")) {
                    if (b) {
                        reportEventError("Please wait Subscription of Stats is In progress", 5075);
                    }else {
                        reportEventError("Please Wait your's previous event for start Subscription of Stats is in progress", 5079);
                    }//else
                    return;
                }else if (eventState.getString("subscribe_stats").equalsIgnoreCase("stop_subscribe_in-progress")) {
                    if (b) {
                        reportEventError("Please Wait your previous event for stop Subscription of Stats is in progress", 5076);
                    }else {
                        reportEventError("Please Wait stop Subscription of Stats is in progress", 5080);
                    }//else
                    return;
                }else if(eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")){
                    if (!b) {
                        this.mEnxStatsObserver = mEnxStatsObserver;
                        this.stasEnable = b;
                        // Group rooms name the published stream; every other mode sends
                        // "localstream". In group mode publishedStream is dereferenced here, so a
                        // stream must already be published.
                        if (getMode().equalsIgnoreCase("group")) {
                            enxSignaling.enableStats(publishedStream.getId(), b);
                        } else {
                            enxSignaling.enableStats("localstream", b);
                        }
                        eventState.put("subscribe_stats", "stop_subscribe_in-progress");
                        if (storedActiveList != null && storedActiveList.size()>0){
                            for (int i = 0; i < storedActiveList.size(); i++) {
                                storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                            }
                        }//if
                        // Screen-share and canvas tiles live in mRemoteStream rather than the
                        // talker list, so they are handled separately; a missing stream or player
                        // view is skipped.
                        if (screenSharedJsonObject!=null){
                            String sStream = screenSharedJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(sStream);
                            if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                                enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //screen
                            }//if
                        }//if
                        if (canvasJsonObject!=null) {
                            String cStream = canvasJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(cStream);
                            if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                                enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //Canvas
                            }//if
                        }//if
                    }else {
                        reportEventError("You have all ready Subscribed Stats", 5077);
                    }//else
                    return;
                }else {
                    if (b) {
                        this.mEnxStatsObserver = mEnxStatsObserver;
                        this.stasEnable = b;
                        if (getMode().equalsIgnoreCase("group")) {
                            enxSignaling.enableStats(publishedStream.getId(), b);
                        } else {
                            enxSignaling.enableStats("localstream", b);
                        }
                        eventState.put("subscribe_stats", "subscribe_in-progress");
                        if (storedActiveList != null && storedActiveList.size() > 0) {
                            for (int i = 0; i < storedActiveList.size(); i++) {
                                storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                            }
                        }//if
                        if (screenSharedJsonObject != null) {
                            String sStream = screenSharedJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(sStream);
                            if (enxStream != null && enxStream.mEnxPlayerView != null) {
                                enxStream.mEnxPlayerView.createStatsOverlayIcons(); // screen
                            }//if
                        }//if
                        if (canvasJsonObject != null) {
                            String cStream = canvasJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(cStream);
                            if (enxStream != null && enxStream.mEnxPlayerView != null) {
                                enxStream.mEnxPlayerView.createStatsOverlayIcons(); // canvas
                            }//if
                        }//if
                    } else {
                        reportEventError("You can not stop before start subscription", 5078);
                    }//else
                    return;
                }//else
            }//if
            // No request has been made yet, so there is nothing to stop.
            if(!b){
                reportEventError("You can not stop before start subscription", 5078);
                return;
            }//if
            // The observer and the static flag are stored before the signaling request is sent.
            this.mEnxStatsObserver = mEnxStatsObserver;
            this.stasEnable = b;
            if (getMode().equalsIgnoreCase("group")) {
                enxSignaling.enableStats(publishedStream.getId(), b);
            } else {
                enxSignaling.enableStats("localstream", b);
            }//else
            // Overlays are created as soon as the request is sent, before the server has confirmed
            // the subscription.
            if (b){
                eventState.put("subscribe_stats", "subscribe_in-progress");
                if (storedActiveList!=null && storedActiveList.size()>0) {
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                    }
                }//if
                // The shared screen stream gets its overlay too, looked up by the "streamId" of
                // the screen-share object.
                if (screenSharedJsonObject!=null){
                    String sStream = screenSharedJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(sStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.createStatsOverlayIcons(); // screen
                    }//if
                }//if
                // The canvas stream gets the same treatment, looked up by its own "streamId".
                if (canvasJsonObject!=null){
                    String cStream = canvasJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(cStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.createStatsOverlayIcons(); // canvas
                    }//if
                }//if
            }else {
                eventState.put("subscribe_stats", "stop_subscribe_in-progress");
                if (storedActiveList!=null && storedActiveList.size()>0) {
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                    }//for
                }//if
                if (screenSharedJsonObject!=null){
                    String sStream = screenSharedJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(sStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //screen
                    }//if
                }//if
                if (canvasJsonObject!=null) {
                    String cStream = canvasJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(cStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //Canvas
                    }//if
                }//if
            }//else
        }catch (Exception e){
            e.printStackTrace();
        }//catch
    }//enableStats


    /**
     * start streaming.
     *
     * @param streamIdobject streaming
     */
    public void startStreaming(JSONObject streamIdobject) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if
        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return;
        }
        // The config is validated before the streaming state is read, so an invalid config is
        // refused with 5125 whatever the state is.
        if(!validateStreamingConfig(streamIdobject)){
            reportEventError("Invalid streaming config", 5125);
            return;
        }
        try{
            // "streamingstart_in_progress" rejects with 5121 and "streamingstarted" with 5122.
            // Every other value, including the stop-in-progress state written by stopStreaming,
            // lets a new start go out.
            if (eventState.has("streamingstart")) {
                if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstart_in_progress")) {
                    reportEventError("Wait, Streaming is started in progress", 5121);
                }else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                    reportEventError("You have already Streaming Started", 5122);
                }else {
                    if (enxSignaling != null) {
                        enxSignaling.startStreaming(streamIdobject);
                        // The state changes only after a request was really sent. Without
                        // signaling, nothing is sent, the state is left unchanged and no error is
                        // reported.
                        eventState.put("streamingstart","streamingstart_in_progress");
                    }//if
                }//else
            } else {
                if (enxSignaling != null) {
                    enxSignaling.startStreaming(streamIdobject);
                    eventState.put("streamingstart","streamingstart_in_progress");
                }//if
            }//else
        }catch (Exception e){
            e.printStackTrace();
        }//catch
    }//startStreaming

    /**
     * stop streaming
     *
     * @param streamIdobject stop streaming
     */
    public void stopStreaming(JSONObject streamIdobject) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if
        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return;
        }
        if(!validateStreamingConfig(streamIdobject)){
            reportEventError("Invalid streaming config", 5125);
            return;
        }
        try{
            // A stop is accepted only when the state reads "streamingstarted". Right after
            // startStreaming it reads "streamingstart_in_progress", so an immediate stop gets
            // 5124.
            if (eventState.has("streamingstart")) {
                if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstop_in_progress")) {
                    reportEventError("Wait, Streaming stopped is in progress", 5123);
                }else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                    if (enxSignaling != null) {
                        enxSignaling.stopStreaming(streamIdobject);
                        // Marking the stop as in progress makes a repeated stop fail with 5123
                        // until the state changes again.
                        eventState.put("streamingstart","streamingstop_in_progress");
                    }//if
                } else {
                    reportEventError("Can not stop without start streaming", 5124);
                }//else
            } else {
                reportEventError("Can not stop without start streaming", 5124);
            }//else
        }catch (Exception e){
            e.printStackTrace();
        }//catch
    }//stopStreaming

    /**
     * Send files.
     *
     * @param type Is the file to be send to all participant.
     * TRUE sends the file to the whole room, FALSE only to the given participants
     * @param participantId the participants id
     * @param activity activity that hosts the file share fragment
     */
    public void sendFiles(final boolean type, final List<String> participantId, final Activity activity) {
        fileShareValidation();
        // Clears any earlier cancel-all, so that it does not apply to this new upload.
        isAllUploadCancelled = false;


        // A fragment is created only when no static EnxFileShare instance exists and fileObject is
        // known; otherwise the fileShare this room already holds is reused.
        if (EnxFileShare.enxFileShare == null && fileObject != null ) {
            // The activity's root content view is the container the fragment is added to.
            View uiView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        /* add in activity container */
            fileShare = EnxFileShare.newInstance(mToken, fileObject);
            // The fragment transaction uses the activity argument, which must be a
            // FragmentActivity or the cast throws; this method has no catch for it.
            FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
            transaction.add(uiView.getId(), fileShare, "fileShare-fragment");
            // commit only schedules the transaction, so the upload cannot start here; it waits for
            // onFragmentAvailable.
            transaction.commit();

            fileShare.setFileListener(new EnxFileShare.FileShareChannel() {

                // upload fragment listeners
                @Override
                public void onFragmentAvailable() {
                    // The upload listener is attached before uploadFile so that the callbacks of
                    // this job reach the room.
                    setFileUploadListener(type, participantId);
                    if (fileShare != null)
                        fileShare.uploadFile();
                }

                // Detaches the fragment when it reports that it was destroyed.
                public void onFragmentDestroyed() {
                    if (fileShare != null) {
                        fileShare.removeFragment();
                    }
                }
            });

        }else {
            // Reuse path: the listener is rewired for the new recipients, and nothing is uploaded
            // if this room holds no fileShare.
            setFileUploadListener(type, participantId);
            if (fileShare != null) {
                fileShare.uploadFile();
            }
        }//else

    }//sendFiles

    /**
     * Download file.
     *
     * @param jsonObject      the json object
     * @param isAutoSave Is file to be saved automatically
     */
    public void downloadFile(final JSONObject jsonObject, final boolean isAutoSave) {
        fileShareValidation();
        // Clears any earlier cancel-all before this download starts.
        isAllDownloadCancelled = false;

        // A request without an "index" key does nothing and reports nothing.
        if (jsonObject.has("index")) {
            final int index = jsonObject.optInt("index");
            // Bounds check: with 3 available files, index 3 or higher is refused with 1181.
            if (availableFilesJSON.size() <= index) {
                reportEventError("File is not available for downloading.", 1181);
                return;
            }
            // Same create-or-reuse choice as sendFiles, except that the fragment manager comes
            // from mActivity.
            if (EnxFileShare.enxFileShare == null && fileObject != null && availableFilesJSON != null) {
                View uiView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                fileShare = EnxFileShare.newInstance(mToken, fileObject);
                FragmentTransaction transaction = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
                transaction.add(uiView.getId(), fileShare, "fileShare-fragment");
                transaction.commit();

                fileShare.setFileListener(new EnxFileShare.FileShareChannel() {

                    // download fragment listeners
                    @Override
                    public void onFragmentAvailable() {

                        try {
                            // The listener is wired first, then the download starts, and only then
                            // is the file recorded in downloadInProgress, the list that
                            // cancelDownload searches.
                            setFileDownloadListener(jsonObject, isAutoSave);
                            fileShare.downloadFile(availableFilesJSON.get(index), isAutoSave);
                            downloadInProgress.add(availableFilesJSON.get(index));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }


                    }


                    public void onFragmentDestroyed() {
                        if (fileShare != null) {
                            fileShare.removeFragment();
                        }
                    }

                });

            } else {
                // Reuse path: the already attached fragment starts the download at once.
                setFileDownloadListener(jsonObject, isAutoSave);
                if (fileShare != null) {
                    fileShare.downloadFile(availableFilesJSON.get(index), isAutoSave);
                }
            }
        }

    }


    /**
     * Cancel upload.
     *
     * @param jobID the job ID
     */
    public void cancelUpload(int jobID) {

        // Cancelling needs at least one tracked upload; with an empty list the call fails with
        // 5098.
        if (uploadsInProgress.size() == 0) {
            reportEventError("upload already completed.", 5098);
            return;
        }

        // Only the first entry whose "upJobId" equals jobID is cancelled. An unknown id does
        // nothing and reports nothing, and optInt reads a missing "upJobId" as 0.
        for (int i = 0; i < uploadsInProgress.size(); i++) {
            if (uploadsInProgress.get(i).optInt("upJobId") == jobID) {
                fileShare.cancelUpload(false, jobID);
                return;
            }
        }

    }


    /**
     * Cancel download.
     *
     * @param jobID the job ID
     */
    public void cancelDownload(int jobID) {
        // Same lookup as cancelUpload, also keyed on "upJobId", but over downloadInProgress and
        // failing with 5101 when the list is empty.
        if (downloadInProgress.size() == 0) {
            reportEventError("download already completed.", 5101);
            return;
        }

        for (int i = 0; i < downloadInProgress.size(); i++) {
            if (downloadInProgress.get(i).optInt("upJobId") == jobID) {
                fileShare.cancelDownload(false, jobID);
                return;
            }
        }

    }



    /**
     * Cancel all uploads.
     *
     */
    public void cancelAllUploads() {
        // Fails with 5098 when no tracked upload exists; otherwise the fragment is asked to cancel
        // every job.
        if (uploadsInProgress.size() == 0) {
            reportEventError("no running uploads found to cancel", 5098);
            return;
        }

        // cancel all jobs = true
        fileShare.cancelUpload(true, -1);
    }




    /**
     * Cancel all download.
     *
     */
    public void cancelAllDownloads() {
        // Fails with 5101 when no tracked download exists; otherwise every download job is
        // cancelled.
        if (downloadInProgress.size() == 0) {
            reportEventError("no running downloads found to cancel", 5101);
            return;
        }

        // cancel all jobs = true
        fileShare.cancelDownload(true, -1);
    }

    /**
     * Adjust the layout of elements received from server
     *
     * @param mScreenWidth  the screen width
     * @param mScreenHeight the screen height
     */
    public void adjustLayout(int mScreenWidth, int mScreenHeight) {
        // The full size is stored before any early return, so it is kept even when the grid cannot
        // be built yet.
        this.mScreenWidth = mScreenWidth;
        this.mScreenHeight = mScreenHeight;

        if (mActivity == null) {
            return;
        }//if

        if (activeTalkerList == null) {
            return;
        }//if

        if (mRecyclerView != null) {
            // This default span is replaced in every branch below; zero talkers falls through to
            // the final else with span 1.
            int span = 4;
            // Portrait stacks up to 3 tiles in one column and then widens to 2 and 3 columns. For
            // example, 5 talkers on 1080x1920 give 540x640 tiles with span 2, so 3 rows.
            if (mActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait

                if (activeTalkerList.size() == 1) {
                    span = 1;// 1 x 1
                } else if (activeTalkerList.size() == 2) {
                    mScreenHeight = mScreenHeight / 2;
                    span = 1;// 2 x 1
                } else if (activeTalkerList.size() == 3) {
                    mScreenHeight = mScreenHeight / 3;
                    span = 1;// 3 x 1
                } else if (activeTalkerList.size() == 4) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 2
                } else if (activeTalkerList.size() == 5 || activeTalkerList.size() == 6) {
                    mScreenHeight = mScreenHeight / 3;
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 3          => total 6 items
                } else if (activeTalkerList.size() == 7 || activeTalkerList.size() == 8 || activeTalkerList.size() == 9) {
                    mScreenHeight = mScreenHeight / 3;
                    mScreenWidth = mScreenWidth / 3;
                    span = 3;// 3 x 3
                } else if (activeTalkerList.size() > 9) {
                    mScreenHeight = mScreenHeight / 3;
                    mScreenWidth = mScreenWidth / 3;
                    span = 3;// 3 x 3
                } else {
                    span = 1;
                }

            } else {
                // In Landscape

                if (activeTalkerList.size() == 1) {
                    span = 1;// 1 x 1
                } else if (activeTalkerList.size() == 2) {
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 1
                } else if (activeTalkerList.size() == 3) {
                    mScreenWidth = mScreenWidth / 3;
                    span = 3;// 3 x 1
                } else if (activeTalkerList.size() == 4) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 2
                } else if (activeTalkerList.size() == 5 || activeTalkerList.size() == 6) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 3;// 3 columns ==> 2 x 3 ==> 6
                    span = 3;// 2 x 3
                } else if (activeTalkerList.size() == 7 || activeTalkerList.size() == 8) {
                    mScreenHeight = mScreenHeight / 2;
                    // The integer division truncates: a width of 1922 split 4 ways gives 480 per
                    // tile.
                    mScreenWidth = mScreenWidth / 4;
                    span = 4;// 2 x 4
                } else if (activeTalkerList.size() == 9) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 5;
                    span = 5;// 2 x 5
                } else if (activeTalkerList.size() > 9) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 5;
                    span = 5;// 2 x 5
                } else {
                    span = 1;
                }


            }

            // A new adapter and layout manager are built on every call, so each change in talker
            // count or orientation re-lays out the whole grid.
            mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity,
                    activeTalkerList, mScreenHeight, mScreenWidth);

            mGridLayoutManager = new GridLayoutManager(mActivity,
                    span, GridLayoutManager.VERTICAL, false);

            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        }//mRecyclerView
    }//adjustLayout


    /**
     * Send message.
     *
     * @param message the msg
     * @param type    whether the message is broadcast to all participants.
     * @param list    list of client IDs
     */
    public void sendMessage(String message, boolean type, List<String> list) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if

        try {
            JSONObject jsonObject = new JSONObject();
            // The "broadcast" flag in the payload marks the message as going to everyone or only
            // to the listed clients; both kinds use the same signaling call.
            jsonObject.put("broadcast", type);
            jsonObject.put("msg", message);
            jsonObject.put("type", "chat");

            // A private message needs a non-empty client list, which is copied into the "clients"
            // array.
            if (!type) {
            /* For user send message */
                if (list != null && list.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        array.put(list.get(i));
                    }//for

                    jsonObject.put("clients", array);
                } else {
                    if (mEnxRoomObserver != null) {
                        // The failure goes both to the observer as error 1155 and to the error
                        // event log with the broadcast flag as context.
                        mEnxRoomObserver.onEventError(getCustomJsonObject("clients undefined", 1155));
                        reportErrorEventLogs("1155", "event_send_message_failed", "clients undefined", "broadcast:" + type);
                        return;
                    }//if
                }//else
            }//if

            if (enxSignaling != null) {
                enxSignaling.sendPrivateMessage(jsonObject);
            }//if

        } catch (Exception e) {
            e.printStackTrace();
        }//catch
    }


    /**
     * Send user data.
     *
     * @param message the msg
     * @param type    whether the data is broadcast to all participants.
     * @param list    list of client IDs
     */
    public void sendUserData(JSONObject message, boolean type, List<String> list) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("broadcast", type);
            // The JSON payload is stored under "msg" and tagged "user_data", so it differs from a
            // chat message only in its type.
            jsonObject.put("msg", message);
            jsonObject.put("type", "user_data");

            if (!type) {
            /* For user send message */
                if (list != null && list.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        array.put(list.get(i));
                    }//for

                    jsonObject.put("clients", array);
                } else {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject("clients undefined", 1155));
                        reportErrorEventLogs("1155", "event_send_data_failed", "clients undefined", "broadcast:" + type);
                        return;
                    }//if
                }//else
            }//if

            // The size is measured in UTF-16BE bytes, two per char. A serialized payload of 60000
            // chars is therefore 120000 bytes and is refused with 5127, so the limit is about
            // 50000 chars.
            if (jsonObject.toString().getBytes("UTF-16BE").length > 100000) {
                reportEventError("Data should not be more than 100 K.B.", 5127);
                return;
            }

            // Payloads are queued rather than sent directly, so a burst of calls goes out at one
            // message per second.
            userData.add(jsonObject);
            // Only one timer runs at a time. Its first run is immediate, and each later run comes
            // 1000 ms after the previous one.
            if (userDataTimer == null) {
                userDataTimer = new Timer();
                userDataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (userData.size()>0){
                            if (userData.size() > 0) {
                                // Each tick sends the oldest queued payload and then removes it
                                // from the queue.
                                JSONObject obj = userData.get(0);
                                if (enxSignaling != null) {
                                    enxSignaling.sendPrivateMessage(obj);
                                }
                                userData.remove(obj);
                            }//if
                        }else if (userDataTimer != null) {
                            userDataTimer.cancel();
                            userDataTimer = null;
                        }
                    }
                }, 0, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }//catch
    }
    /**
     * Create breakout room
     *
     * @param config config of breakout room
     */
    public void createBreakOutRoom(JSONObject config) {
        // Breakout requests are refused with 5003 from inside a breakout room or in lecture mode
        // (case-insensitive). Otherwise the config is forwarded unchanged, with no local state
        // tracking.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }//if
        if (enxSignaling != null) {
            enxSignaling.requestForCreateBreakOutRoom(config);
        }//if
    }//createBreakOutRoom



    /**
     * Create breakout room and invite participants to it
     *
     * @param config config of breakout room
     */
    public void createAndInviteBreakoutRoom(JSONObject config) {
        // Same guard as createBreakOutRoom; creating and inviting happen in a single signaling
        // request.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }//if
        if (enxSignaling != null) {
            enxSignaling.requestForCreateAndInviteBreakOutRoom(config);
        }//if
    }//createAndInviteBreakoutRoom

    /**
     * Join breakout room
     *
     * @param config   Join breakout Config
     * @param response Join breakout room
     */
    public void joinBreakOutRoom(JSONObject config, JSONObject response) {

        // Same guard. The config and the response object are both forwarded unchanged to
        // signaling.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }

        if (enxSignaling != null) {
            enxSignaling.requestForJoinBreakOutRoom(config, response);
        }//if
    }//joinBreakOutRoom

    /**
     * invite  breakout room
     *
     * @param config config invite breakout room
     */
    public void inviteToBreakOutRoom(JSONObject config) {

        // Same guard; the invite config is forwarded as given, and nothing happens without a
        // signaling channel.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }//if
        if (enxSignaling != null) {
            enxSignaling.requestForinviteToBreakOutRoom(config);
        }//if
    }//inviteToBreakOutRoom

}//EnxRoom
