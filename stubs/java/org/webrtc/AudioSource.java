// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. An audio source: no microphone is opened.
package org.webrtc;

public class AudioSource extends MediaSource {

    AudioSource() {
    }
}
