// Stand-in for the OpenTok client SDK's camera Publisher (com.opentok.android) and its builder.
// Its capturer only keeps whether it is started: no camera is opened. The capture resolution and
// frame rate set the video bit rate counted in subscribers' statistics (0.1 bit per pixel).
package com.opentok.android;

import android.content.Context;

/**
 * Builds a publisher whose video bit rate comes from the builder's resolution and frame rate: with
 * the defaults, 352 × 288 × 30 / 10 = 304,128 bit/s. This stub offers only LOW and FPS_30, while
 * the SDK also has MEDIUM and HIGH resolutions and lower frame rates.
 */
public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        LOW(352, 288);

        final int width;
        final int height;

        CameraCaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CameraCaptureFrameRate {
        FPS_30(30);

        final int fps;

        CameraCaptureFrameRate(int fps) {
            this.fps = fps;
        }
    }

    private Publisher(Builder builder) {
        super(builder.context, builder.name, builder.videoTrack,
                builder.resolution.width * builder.resolution.height * builder.frameRate.fps / 10,
                new CameraCapturer());
    }

    public static class Builder {
        private final Context context;
        private String name;
        private boolean videoTrack = true;
        private CameraCaptureResolution resolution = CameraCaptureResolution.LOW;
        private CameraCaptureFrameRate frameRate = CameraCaptureFrameRate.FPS_30;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        /** Accepted; no audio is encoded. */
        public Builder audioBitrate(int bitsPerSecond) {
            return this;
        }

        public Builder resolution(CameraCaptureResolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Publisher build() {
            return new Publisher(this);
        }
    }

    private static final class CameraCapturer extends BaseVideoCapturer {
        private volatile boolean started;

        @Override
        public void init() {
        }

        @Override
        public void startCapture() {
            started = true;
        }

        @Override
        public void stopCapture() {
            started = false;
        }

        @Override
        public void destroy() {
            started = false;
        }

        @Override
        public boolean isCaptureStarted() {
            return started;
        }
    }
}
