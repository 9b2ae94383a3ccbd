/*
 * Watches camera availability changes, logs each one with its camera id, and sets the
 * background-camera flag while the dashboard is in the background.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.hardware.camera2.CameraManager
import android.util.Log
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.dashboardHelper.Flags

internal class CameraAvailabilityCallback internal constructor() : CameraManager.AvailabilityCallback() {
    override fun onCameraAvailable(cameraId: String) {
        super.onCameraAvailable(cameraId)
        Log.d(DashboardActivity.TAG, "CameraManager onCameraAvailable$cameraId")
        // The flag is only touched while the dashboard is in the background; in the foreground
        // each event is just logged.
        if (Flags.isDashboardBackground) {
            Flags.isBackGroundCameraOpened = true
        }
    }

    override fun onCameraUnavailable(cameraId: String) {
        super.onCameraUnavailable(cameraId)
        Log.d(DashboardActivity.TAG, "CameraManager onCameraUnavailable$cameraId")
        if (Flags.isDashboardBackground) {
            Flags.isBackGroundCameraOpened = true
        }
    }
}
