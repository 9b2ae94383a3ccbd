// Stand-in for the OpenTok client SDK's BaseVideoRenderer (com.opentok.android): what a custom
// video renderer implements. The in-process service decodes no video, so onFrame is never
// called; setStyle, onVideoPropertiesChanged (video started/stopped reaching the subscriber),
// getView, onPause and onResume (Session.onPause/onResume) are.
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.nio.ByteBuffer;

public abstract class BaseVideoRenderer {

    /** Style key for how video fits its view, with the values STYLE_VIDEO_FIT and STYLE_VIDEO_FILL. */
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    /** One decoded I420 frame. */
    public static class Frame {
        private final int width;
        private final int height;
        private final ByteBuffer buffer;
        private final boolean mirroredX;

        Frame(int width, int height, ByteBuffer buffer, boolean mirroredX) {
            this.width = width;
            this.height = height;
            this.buffer = buffer;
            this.mirroredX = mirroredX;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The Y plane (width x height bytes), then the U and V planes (each a quarter of that). */
        public ByteBuffer getBuffer() {
            return buffer;
        }

        public boolean isMirroredX() {
            return mirroredX;
        }

        /** Hands the frame back once drawn; frames here come from no pool, so nothing is kept. */
        public void recycle() {
        }
    }

    public abstract void onFrame(Frame frame);

    public abstract void setStyle(String key, String value);

    public abstract void onVideoPropertiesChanged(boolean videoEnabled);

    public abstract View getView();

    public abstract void onPause();

    public abstract void onResume();

    /** The renderer used when none is given: a plain, empty view. */
    static final class PlainRenderer extends BaseVideoRenderer {
        private final View view;

        PlainRenderer(Context context) {
            view = new View(context);
        }

        @Override
        public void onFrame(Frame frame) {
        }

        @Override
        public void setStyle(String key, String value) {
        }

        @Override
        public void onVideoPropertiesChanged(boolean videoEnabled) {
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }
}
