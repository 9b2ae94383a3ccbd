/*
 * Locks orientation on phones and rebuilds a fragment's views after a rotation. The is_tablet
 * boolean resource decides the device class, and both methods that set an orientation leave
 * tablets unchanged.
 */
package lib.wallstreetenglish.dc.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import lib.wallstreetenglish.dc.R

object OrientationHelper {

    /**
     * Returns true on non-tablets, the devices where the orientation lock applies.
     */
    fun isOrientationCheckTab(context: Context): Boolean {
        return !context.resources.getBoolean(R.bool.is_tablet)
    }

    fun setOrientation(context: Activity) {
        if (!context.resources.getBoolean(R.bool.is_tablet))
            // NOSENSOR ignores the physical sensor, so the activity stays in the device's default
            // orientation.
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }

    fun setOrientationPortrit(context: Activity) {
        if (!context.resources.getBoolean(R.bool.is_tablet))
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }


    /**
     * Re-attaches the fragment so that its layout is rebuilt for the new orientation.
     */

    fun orientationChange(newConfig: Configuration?, fragmentManager: FragmentManager, fragment: Fragment) {
        // A null config makes both safe-call comparisons false, so nothing happens;
        // ORIENTATION_UNDEFINED is skipped the same way.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {

            try {
                val ft = fragmentManager.beginTransaction()
                ft.detach(fragment).attach(fragment).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
