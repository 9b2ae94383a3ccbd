// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. Renderer scaling types and events.
package org.webrtc;

public class RendererCommon {

    /** Renderer events; none is reported here. */
    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    private RendererCommon() {
    }
}
