// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. A video view that draws nothing: frames that reach it
// only answer frame listeners, each once, with a blank bitmap of the frame's size.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private final List<Float> frameListenerScales = new ArrayList<>();
    private volatile boolean initialized;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
    }

    public synchronized void release() {
        initialized = false;
        frameListeners.clear();
        frameListenerScales.clear();
    }

    /** Accepted; nothing is drawn. */
    public void setMirror(boolean mirror) {
    }

    /** Accepted; nothing is drawn. */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** Nothing is drawn, so there is nothing to clear. */
    public void clearImage() {
    }

    /** The listener gets the next frame, scaled by the given factor, and is then dropped. */
    public synchronized void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.add(listener);
        frameListenerScales.add(scale);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        List<EglRenderer.FrameListener> listeners;
        List<Float> scales;
        synchronized (this) {
            if (!initialized || frameListeners.isEmpty()) {
                return;
            }
            listeners = new ArrayList<>(frameListeners);
            scales = new ArrayList<>(frameListenerScales);
            frameListeners.clear();
            frameListenerScales.clear();
        }
        for (int i = 0; i < listeners.size(); i++) {
            int width = Math.max(1, (int) (frame.getRotatedWidth() * scales.get(i)));
            int height = Math.max(1, (int) (frame.getRotatedHeight() * scales.get(i)));
            listeners.get(i).onFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }
}
