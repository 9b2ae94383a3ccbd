/*
 * Provides one lazily created shared instance that holds a callback for
 * DashboardActivity.VideoMode changes. CheckSubscriber.testNetwork reports each bandwidth result
 * through it, so the callback must be set before that runs.
 */
package lib.wallstreetenglish.dc.VideoAudio

import android.content.Context
import lib.wallstreetenglish.dc.activity.DashboardActivity

class BandwidthCalc {


    var callback:Callback ? =null;

    companion object {
        private val TAG:String = BandwidthCalc::class.java.getSimpleName();

        private  var bandwidthCalc:BandwidthCalc ? =null;

        private val TIMEOUT: Int = 3000;


        private var mContext: Context?=null;



        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance():BandwidthCalc{
            if(bandwidthCalc==null){
                bandwidthCalc = BandwidthCalc();
            }

            return bandwidthCalc!!
        }

    }




    interface Callback{
        fun networkQualityChange(videoMode: DashboardActivity.VideoMode);

    }
}
