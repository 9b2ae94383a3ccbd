// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. A media source; it holds no native resource.
package org.webrtc;

public class MediaSource {

    MediaSource() {
    }

    /** Nothing to release here; a video source also drops its tracks. */
    public void dispose() {
    }
}
