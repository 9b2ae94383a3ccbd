/*
 * Exposes the helper's chatListener as a property; each get and set goes straight to the helper.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

internal class ChatListenerAccessor(private val helper : VideoAudioOpentokHelper) {

    var signal : VideoAudioOpentokHelper.Signal
        get() = helper.chatListener
        set(value) {
            helper.chatListener = value
        }
}
