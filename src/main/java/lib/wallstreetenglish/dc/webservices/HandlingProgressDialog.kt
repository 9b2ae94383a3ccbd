/*
 * Shares one progress dialog across overlapping requests by counting them. Each showDialog adds
 * one and each hideDialog subtracts one, and the dialog is dismissed only when the count returns
 * to zero. The count, dialog and context live in the companion object, so every caller works on
 * the same state. clearDialog resets everything at once, and the next show builds a new dialog.
 */
package lib.wallstreetenglish.dc.webservices

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import lib.wallstreetenglish.dc.activity.SplashActivity

class HandlingProgressDialog {

    companion object {
        fun getInstance() = instance

        val TAG = HandlingProgressDialog::class.java.simpleName
        /**
         * Number of showDialog calls not yet matched by hideDialog; hideDialog never takes it
         * below zero.
         */
        private var counter = 0
        private var handlingProgressDialog: HandlingProgressDialog? = null
        private var pDialog: ProgressDialog? = null
        private var mContext: Context? = null

        @get:JvmName("instance")
        val instance: HandlingProgressDialog
            get() {
                // The counter is reset only when the singleton is first created.
                if (handlingProgressDialog == null) {
                    counter = 0
                    handlingProgressDialog = HandlingProgressDialog()
                }
                return handlingProgressDialog!!
            }
    }

    fun showDialog(context: Context) {
        // Splash screen calls return before counting, so they never create, show or count a
        // dialog.
        if (context is SplashActivity) {
            return
        }
        counter++
        Log.d(TAG, "HandlingProgressDialog inside show dialog" + counter)
        // clearDialog nulls mContext, so the next show rebuilds the dialog on the new context
        // instead of reusing one tied to the old screen.
        if (pDialog == null || mContext == null) {
            Log.d(TAG, "HandlingProgressDialog creating new dialog")
            createDialog(context)
        }
        // Exceptions from show or dismiss are printed and swallowed, so a failing window never
        // reaches the caller.
        try {
            Log.d(TAG, "HandlingProgressDialog isshowing" + pDialog!!.isShowing())
            if (!pDialog!!.isShowing()) {
                if (counter >= 1) {
                    Log.d(TAG, "HandlingProgressDialog show dialog")
                    pDialog!!.show()
                } else {
                    Log.d(TAG, "HandlingProgressDialog dismiss dialog")
                    pDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun createDialog(context: Context) {
        mContext = context
        pDialog = ProgressDialog(context)
        pDialog!!.setMessage("Loading...")
        pDialog!!.setCancelable(false)
    }

    fun hideDialog() {
        // Example: two shows make counter 2; the first hide leaves 1 and returns; the second hide
        // reaches 0 and dismisses.
        if (counter > 0) {
            counter--
        }
        Log.d(TAG, "HandlingProgressDialog inside hide dialog" + counter)
        // Requests still pending: keep the dialog as it is
        if (counter > 0) {
            return
        }
        try {
            if (pDialog != null && pDialog!!.isShowing()) {
                Log.d(TAG, "HandlingProgressDialog dismiss dialog")
                pDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Drops all pending counts at once and nulls the context so the next showDialog creates a
     * fresh dialog.
     */
    fun clearDialog() {
        counter = 0
        Log.d(TAG, "HandlingProgressDialog clear dialog & dismiss dialog" + counter)
        pDialog?.dismiss()
        mContext = null
    }
}
