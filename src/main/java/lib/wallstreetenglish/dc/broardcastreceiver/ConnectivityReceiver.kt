/*
 * Tracks network changes by classifying the active network as Wi‑Fi, mobile or neither on each
 * connectivity broadcast. It reports the result, plus a speed verdict, to the one listener held in
 * the companion and writes it to the app's file logger. The companion also answers on-demand
 * checks that query ConnectivityManager through ApplicationClass.instance, so they need the
 * application instance set. Speed is judged from the network type and, for mobile, its subtype.
 */
package lib.wallstreetenglish.dc.broardcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import lib.wallstreetenglish.dc.app.ApplicationClass

class ConnectivityReceiver : BroadcastReceiver() {
    internal var isMobileDataConnected = false
    internal var isWifiConnected = false

    /**
     * Inside this method the flag names resolve to the instance fields, not the companion getters
     * of the same names. A null active network, or one not connected, lands in the else branch and
     * clears both flags.
     */
    override fun onReceive(context: Context, arg1: Intent) {

        val networkInfo = getNetworkInfo(context)
        if (networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            isWifiConnected = true
            isMobileDataConnected = false
        } else if (networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            isWifiConnected = false
            isMobileDataConnected = true
        } else {
            isWifiConnected = false
            isMobileDataConnected = false
        }

        // With no listener registered both callbacks are skipped, but the log line below still
        // runs. The change callback fires before the speed callback, and isConnectedFast queries
        // the active network again.
        connectivityReceiverListener?.apply {
            onNetworkConnectionChanged(isWifiConnected, isMobileDataConnected)
            onNetworkConnectionFast(isConnectedFast(context))
        }
        // Requires ApplicationClass.fileLogger to be set; the !! throws when it is null.
        ApplicationClass.fileLogger!!.i(javaClass.simpleName,
            "isWifiConnected $isWifiConnected isMobileDataConnected $isMobileDataConnected")

    }

    /**
     * Implemented by whoever sets connectivityReceiverListener. The second method's parameter
     * receives the isConnectedFast result, not the Wi‑Fi state.
     */
    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isWifiConnected: Boolean,isMobileDataConnected: Boolean)
        fun onNetworkConnectionFast(isWifiConnected: Boolean)


    }

    companion object {

        /**
         * A single static slot, so setting a new listener replaces the previous one; setting null
         * stops callbacks.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null

        /**
         * Returns null when the device has no active network.
         */
        fun getNetworkInfo(context: Context): NetworkInfo? {
            val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo
        }

        /**
         * Reads live state on every access, unlike the instance field of the same name, which only
         * changes in onReceive.
         */
        val isWifiConnected: Boolean
            get() {
                val cm = ApplicationClass.instance!!.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                return activeNetwork != null && activeNetwork.isConnected && activeNetwork.type == ConnectivityManager.TYPE_WIFI
            }

        val isMobileDataConnected: Boolean
            get() {
                val cm = ApplicationClass.instance!!.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                return activeNetwork != null && activeNetwork.isConnected && activeNetwork.type == ConnectivityManager.TYPE_MOBILE
            }


        /**
         * Not limited to Wi‑Fi or mobile: any active network that is both available and connected
         * counts.
         */
        val isInternetConnected: Boolean
            get() {
                val cm = ApplicationClass.instance!!.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isAvailable && cm.activeNetworkInfo!!.isConnected
            }


        /**
         * Example: a connected mobile network with subtype LTE gives true, with EDGE gives false;
         * no active network gives false.
         */
        fun isConnectedFast(context: Context): Boolean {
            val info = getNetworkInfo(context)
            return (info != null && info.isConnected && isConnectionFast(info.type, info.subtype))
        }


        /**
         * Wi‑Fi is always fast. Mobile is fast only for the subtypes mapped to true below, such as
         * UMTS, the HSPA family, EVDO, EHRPD and LTE. Any other network type, and any mobile
         * subtype not listed, returns false.
         */
        fun isConnectionFast(type: Int, subType: Int): Boolean {
            if (type == ConnectivityManager.TYPE_WIFI) {
                return true
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                when (subType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT
                    -> return false
                    TelephonyManager.NETWORK_TYPE_CDMA
                    -> return false
                    TelephonyManager.NETWORK_TYPE_EDGE
                    -> return false
                    TelephonyManager.NETWORK_TYPE_EVDO_0
                    -> return true
                    TelephonyManager.NETWORK_TYPE_EVDO_A
                    -> return true
                    TelephonyManager.NETWORK_TYPE_GPRS
                    -> return false
                    TelephonyManager.NETWORK_TYPE_HSDPA
                    -> return true
                    TelephonyManager.NETWORK_TYPE_HSPA
                    -> return true
                    TelephonyManager.NETWORK_TYPE_HSUPA
                    -> return true
                    TelephonyManager.NETWORK_TYPE_UMTS
                    -> return true
                    TelephonyManager.NETWORK_TYPE_EHRPD
                    -> return true
                    TelephonyManager.NETWORK_TYPE_EVDO_B
                    -> return true
                    TelephonyManager.NETWORK_TYPE_HSPAP
                    -> return true
                    TelephonyManager.NETWORK_TYPE_IDEN
                    -> return false
                    TelephonyManager.NETWORK_TYPE_LTE
                    -> return true
                    else -> return false
                }
            } else {
                return false
            }
        }
    }
}
