/*
 * Picks an audio output for an EnxRoom by ranking the available devices wired headset first, then
 * Bluetooth, then speakerphone, and switching the room to the pick. No switch happens while a
 * headset or Bluetooth device is already selected, and the last device switched to is kept only
 * for the log line.
 */
package lib.wallstreetenglish.dc.VideoAudio.enablex

import android.util.Log
import pelvania.Controller.EnxRoom

internal class VideoAudioEnablexAudioManager {
    companion object {

        private var previousSelected = ""

        fun deviceUpdate(enxRoom: EnxRoom) {
            val devices = enxRoom.getDevices()
            if (devices != null) {
                val s = deviceToSelect(devices)

                val selectedDevice = enxRoom.getSelectedDevice()
                // For example, devices [SPEAKER_PHONE, BLUETOOTH] with SPEAKER_PHONE selected
                // switch to BLUETOOTH; with WIRED_HEADSET already selected the room stays as it
                // is.
                if (selectedDevice != s &&
                    selectedDevice != WIRED_HEADSET &&
                    selectedDevice != BLUETOOTH
                ) {
                    Log.d(
                        "VideoAudioEnablexHelper",
                        "selectedDevice-$selectedDevice previousSelected-$previousSelected deviceToSelect-$s"
                    )
                    enxRoom.switchMediaDevice(s)
                    previousSelected = s
                }
            }
        }

        /**
         * used to select connected device to connect
         * @param listDevices list of available devices
         * @return Selected device String
         */
        private fun deviceToSelect(listDevices: List<String>): String {
            return if (listDevices.contains(WIRED_HEADSET)) {
                WIRED_HEADSET
            } else if (listDevices.contains(BLUETOOTH)) {
                BLUETOOTH
            } else {
                SPEAKER_PHONE
            }
        }

        const val BLUETOOTH = "BLUETOOTH"
        const val WIRED_HEADSET = "WIRED_HEADSET"
        const val SPEAKER_PHONE = "SPEAKER_PHONE"
    }
}
