// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. The video decoders a factory offers (none decode here).
package org.webrtc;

public interface VideoDecoderFactory {
}
