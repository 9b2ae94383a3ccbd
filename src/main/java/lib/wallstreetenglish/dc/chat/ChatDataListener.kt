/*
 * Receives OpenTok session signals but does nothing with them, since onSignalReceived has an empty
 * body.
 */
package lib.wallstreetenglish.dc.chat

import com.opentok.android.Connection
import com.opentok.android.Session

class ChatDataListener : Session.SignalListener {

  override fun onSignalReceived(session: Session?, type: String?, data: String?, connection: Connection?) {
  }

  interface Signal {
    fun messageReceived(type: String, message: String)
  }
}
