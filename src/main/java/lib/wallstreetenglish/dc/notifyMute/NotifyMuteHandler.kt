/*
 * Holds one shared delay constant, 5000, for mute-notification code.
 */
package lib.wallstreetenglish.dc.notifyMute

object NotifyMuteHandler {
    val NOTIFY_MUTE_DELAY = 5000
}
