/*
 * Tracks each subscribed stream from its periodic video stats. A stream is marked dead when its
 * packet and byte counts stop changing for TIMEOUT, and alive again when they move; each change is
 * reported through Callback.statusChange. setSubscriberPackage also runs a 60-second window, after
 * which teacher or own-user streams get a bandwidth estimate that testNetwork checks against the
 * all-video budget. All state lives in stream-id maps on the single instance.
 */
package lib.wallstreetenglish.dc.VideoAudio

import android.util.Log
import com.opentok.android.SubscriberKit
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass

class CheckSubscriber private constructor() {


    /**
     * Holds the last stats whose counts differed from the previous sample, per stream. This is the
     * baseline for both the stall check and the bandwidth test.
     */
    private val packSubscriber : HashMap<String,SubscriberKit.SubscriberVideoStats> = HashMap();
    private val streamEnable : HashMap<String,Boolean> = HashMap();
    /**
     * Every stream in packSubscriber also has an entry here, because both are added together and
     * removed together. setSubscriberPackage reads this map with !!.
     */
    private val streamAlive: HashMap<String, Boolean> = HashMap();
    /**
     * Start of the current test window in epoch seconds; 0 means no window is open.
     */
    private var mStartTestTime:Long=0;
    var callback:Callback ? =null;
    /**
     * Shared byte baseline; testStreamNetwork loads and saves it per stream, so streams keep
     * separate baselines.
     */
    private var prevVideoBw:Long =0
    private var mVideoBw:Long =0
    private val prevVideoBwByStream : HashMap<String,Long> = HashMap();

    val SINGLE_AUDIO_VIDEO_IN_KBPS: Int = 200
    val SINGLE_AUDIO_IN_KBPS: Int = 50
    val BITS_IN_BYTE: Int = 8
    val BITS_IN_KBPS: Int = 1000
    /**
     * Budgets are in bytes per second: 200/8 = 25, times 1000 gives 25000. The audio-only value is
     * 50/8 = 6 by integer division, times 1000 = 6000.
     */
    val STREAM_VIDEO_AUDIO: Int = (SINGLE_AUDIO_VIDEO_IN_KBPS/BITS_IN_BYTE)*BITS_IN_KBPS   // in bytes 25000
    val STREAM_AUDIO_ONLY:Int = (SINGLE_AUDIO_IN_KBPS/BITS_IN_BYTE)*BITS_IN_KBPS  // in bytes 6000 (integer division)
    val TEACHER_STREAM_COUNT:Int = 1                                               // number of teacher stream count(should be 1)
    val SELF_STREAM_COUNT:Int = 1                                                  // number of self stream count(should be 1)
    /**
     * Read once when the singleton is built, so later changes to the user list leave the budgets
     * below unchanged. With 3 users this is 2.
     */
    val OTHER_STUDENTS_STREAM_COUNT:Int = ApplicationClass.getInstance()!!.userDataInstance.getUserList().size - SELF_STREAM_COUNT   // number of other students present in the session
    private val TIME_VIDEO_TEST: Int = 60                                          // time in seconds after which you want to test the bandwidth.
    /**
     * With 2 other students this is (1+1+2)*25000 = 100000. The next two values give
     * 2*25000+2*6000 = 62000 and 25000+3*6000 = 43000.
     */
    val allVideoSession:Int = ((TEACHER_STREAM_COUNT+SELF_STREAM_COUNT+OTHER_STUDENTS_STREAM_COUNT)*STREAM_VIDEO_AUDIO)
    val selfTeacherVideoSession:Int = (TEACHER_STREAM_COUNT+SELF_STREAM_COUNT)*STREAM_VIDEO_AUDIO+OTHER_STUDENTS_STREAM_COUNT*STREAM_AUDIO_ONLY
    val teacherOnlyVideoSession:Int = TEACHER_STREAM_COUNT*STREAM_VIDEO_AUDIO+(SELF_STREAM_COUNT+OTHER_STUDENTS_STREAM_COUNT)*STREAM_AUDIO_ONLY




    companion object {
        private var checkSubscriber:CheckSubscriber ? =null;
        private val TIMEOUT: Int = 3000;
        private val TAG:String = CheckSubscriber::class.java.simpleName;

        fun getInstance():CheckSubscriber{
            if(checkSubscriber==null){
                checkSubscriber = CheckSubscriber();
            }

            return checkSubscriber!!
        }

    }



    /**
     * The first value seen for a stream is stored without notifying anyone. Later calls notify
     * only when the value flips, and pass the combined isStreamHasVideo result.
     */
    fun setStreamQuality(subscriberKit: SubscriberKit,isEnable: Boolean){
        if(streamEnable.containsKey(subscriberKit.stream.streamId)){
            if(streamEnable.get(subscriberKit.stream.streamId)!=isEnable){
                streamEnable.put(subscriberKit.stream.streamId,isEnable);
                if(callback!=null){
                    ApplicationClass.getFileLogger()!!.i(TAG,subscriberKit.stream.streamId+" "+isStreamHasVideo(subscriberKit.stream.streamId));
                    callback!!.statusChange(subscriberKit,isStreamHasVideo(subscriberKit.stream.streamId))
                }
            }
        }else{
            streamEnable.put(subscriberKit.stream.streamId,isEnable);

        }
    }

    fun isStreamQuality(streamId: String):Boolean{
        var booleanValue:Boolean ;
        if(streamEnable.containsKey(streamId)){
            booleanValue = streamEnable.get(streamId)!!
        }else{
            booleanValue =true;
        }
        return booleanValue;
    }

     /**
      * A stream counts as having video only if it is both alive and enabled. A stream with no
      * alive entry returns true.
      */
     fun isStreamHasVideo(streamId: String):Boolean{
        if(streamAlive.containsKey(streamId)){
            Log.d(TAG,"isStreamHasVideo has key "+streamId+" "+(streamAlive.get(streamId)!!&&isStreamQuality(streamId)));
          return (streamAlive.get(streamId)!!&&isStreamQuality(streamId))
        }
         Log.d(TAG,"isStreamHasVideo "+streamId+" "+false);
          return true;
    }


    /**
     * Clears the stats and alive state, so the next sample treats the stream as new. The flag in
     * streamEnable is kept.
     */
    fun onStreamDestroyed(subscriberKit: SubscriberKit?) {

        if(subscriberKit!=null&&subscriberKit.stream!=null) {
            Log.d(TAG,"onStreamDestroyed " +subscriberKit.stream.streamId);

            if(packSubscriber.containsKey(subscriberKit.stream.streamId)){
                packSubscriber.remove(subscriberKit.stream.streamId)
            }

            if(streamAlive.containsKey(subscriberKit.stream.streamId)){
                streamAlive.remove(subscriberKit.stream.streamId);
            }

        }
    }
    interface Callback{
        fun statusChange(subscriber:SubscriberKit,isVideo:Boolean);

    }
    /**
     * Averages the byte growth over TIME_VIDEO_TEST seconds. For example, 6000000 bytes over 60
     * gives 100000, which meets a 100000 budget and selects ALL_VIDEO. A zero baseline is first
     * set to the current count, so the first test yields 0 and selects ONLY_TEACHER_VIDEO.
     */
    fun testNetwork(stats: SubscriberKit.SubscriberVideoStats){
        if(prevVideoBw==0L){
            prevVideoBw = stats.videoBytesReceived

        }
        mVideoBw  = (stats.videoBytesReceived-prevVideoBw)/TIME_VIDEO_TEST;
        Log.e(TAG, "testnetwork Bandwidth received : " + mVideoBw / 1000 + "kbps");
        Log.e(TAG, "testnetwork required bandwidth to show video" + allVideoSession / 1000 + "kbps")

        if (mVideoBw >= allVideoSession) {
            BandwidthCalc.getInstance().callback!!.networkQualityChange(DashboardActivity.VideoMode.ALL_VIDEO)
        } else  {
            BandwidthCalc.getInstance().callback!!.networkQualityChange(DashboardActivity.VideoMode.ONLY_TEACHER_VIDEO)
        }

        prevVideoBw = stats.videoBytesReceived;

    }

    private fun testStreamNetwork(streamId: String, stats: SubscriberKit.SubscriberVideoStats){
        prevVideoBw = prevVideoBwByStream[streamId] ?: 0L
        testNetwork(stats)
        prevVideoBwByStream.put(streamId, prevVideoBw)
    }

    fun setSubscriberPackage(subscriberKit: SubscriberKit,subscriberVideoStats: SubscriberKit.SubscriberVideoStats){

        // Opens a window on the first sample, or on the first sample after the previous window
        // closed.
        if(mStartTestTime==0L){
            mStartTestTime =System.currentTimeMillis()/1000;
        }
        if(packSubscriber.containsKey(subscriberKit.stream.streamId)){
            val prevSubscriberVideoStats = packSubscriber.get(subscriberKit.stream.streamId);

            // The test uses the stored stats rather than the new sample, and runs only for streams
            // named after the teacher or the current user. The window closes even when no test
            // runs.
            if(System.currentTimeMillis()/1000-mStartTestTime>TIME_VIDEO_TEST) {
                if(prevSubscriberVideoStats!!.videoBytesReceived>0) {
                    if(subscriberKit.stream.name ==ApplicationClass.getInstance()!!.userDataInstance.teacherName){
                        testStreamNetwork(subscriberKit.stream.streamId,prevSubscriberVideoStats)
                    }else if(subscriberKit.stream.name ==ApplicationClass.getInstance()!!.userDataInstance.userId){
                        testStreamNetwork(subscriberKit.stream.streamId,prevSubscriberVideoStats)
                    }

                }
                mStartTestTime =0;
            }

            // Unchanged counts mean no video arrived. The stored stats are not replaced, so the
            // gap below keeps growing from the last sample that carried data.
            if(prevSubscriberVideoStats!!.videoPacketsReceived==subscriberVideoStats.videoPacketsReceived&&prevSubscriberVideoStats.videoBytesReceived==subscriberVideoStats.videoBytesReceived){
                // A gap of at least 3000 in timestamp units marks a live stream dead and notifies
                // once. A shorter gap just keeps the stream alive, with no callback.
                if((subscriberVideoStats.timeStamp-prevSubscriberVideoStats.timeStamp)>= TIMEOUT){
                    if(streamAlive.get(subscriberKit.stream.streamId)!!){
                        streamAlive.put(subscriberKit.stream.streamId,false);
                        if(callback!=null){
                            ApplicationClass.getFileLogger()!!.i(TAG,subscriberKit.stream.streamId+" "+isStreamHasVideo(subscriberKit.stream.streamId));
                            callback!!.statusChange(subscriberKit,isStreamHasVideo(subscriberKit.stream.streamId))
                        }
                    }
                }else{
                    streamAlive.put(subscriberKit.stream.streamId,true);
                }
            }else{
                // When data has moved, the new sample becomes the baseline, and a dead stream is
                // revived with a notification.
                packSubscriber.put(subscriberKit.stream.streamId,subscriberVideoStats);

                if(!streamAlive.get(subscriberKit.stream.streamId)!!){
                    streamAlive.put(subscriberKit.stream.streamId,true);
                    if(callback!=null){
                        ApplicationClass.getFileLogger()!!.i(TAG,subscriberKit.stream.streamId+" "+isStreamHasVideo(subscriberKit.stream.streamId));

                        callback!!.statusChange(subscriberKit,isStreamHasVideo(subscriberKit.stream.streamId))
                    }
                }
            }
        }else{
            // On the first sample for a stream, it is stored as the baseline and marked alive,
            // with no callback.
            streamAlive.put(subscriberKit.stream.streamId,true);
            packSubscriber.put(subscriberKit.stream.streamId,subscriberVideoStats);
        }
    }
}
