package lib.wallstreetenglish.dc.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens this app's page in the store app, or the web store page when no store app is installed.
 */
object RedirectToStore {
    fun openAppInGooglePlay(activity: Activity) {
        val packageName = activity.packageName
        val gotoMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            activity.startActivity(gotoMarket)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
