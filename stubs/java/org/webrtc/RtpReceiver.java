// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. An RTP receiver; tracks are announced through
// onAddStream only, so none is ever made.
package org.webrtc;

public class RtpReceiver {

    private RtpReceiver() {
    }
}
