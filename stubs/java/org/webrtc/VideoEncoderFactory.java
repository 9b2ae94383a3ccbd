// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. The video encoders a factory offers (VP8 only here).
package org.webrtc;

public interface VideoEncoderFactory {
}
