/*
 * Forwards each subscriber's audio level, keyed by its stream name, to active speaker detection,
 * skipping updates with no subscriber, stream or name.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import com.opentok.android.SubscriberKit
import lib.wallstreetenglish.dc.utils.activespeaker.ActiveSpeakerDetection

internal object ActiveSpeakerAudioListener : SubscriberKit.AudioLevelListener {

    override fun onAudioLevelUpdated(kit: SubscriberKit?, f: Float) {
        if (kit != null && kit.stream != null && kit.stream.name != null) {
            ActiveSpeakerDetection.getActiveSpeaker(kit.stream.name, f)
        }
    }

}
