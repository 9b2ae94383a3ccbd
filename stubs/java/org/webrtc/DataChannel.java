// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. A data channel; none is ever opened here.
package org.webrtc;

public class DataChannel {

    private DataChannel() {
    }
}
