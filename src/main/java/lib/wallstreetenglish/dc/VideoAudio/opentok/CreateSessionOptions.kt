/*
 * Session options that answer false to useTextureViews for any session built with them.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import com.opentok.android.Session

internal class CreateSessionOptions internal constructor() : Session.SessionOptions() {
    override fun useTextureViews(): Boolean {
        return false
    }
}
