// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. An audio track: no audio is played or sent.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}
