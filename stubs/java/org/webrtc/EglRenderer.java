// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. Only its frame listener type is used.
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {

    /** Gets one rendered frame as a bitmap. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private EglRenderer() {
    }
}
