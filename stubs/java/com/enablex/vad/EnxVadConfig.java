// Stand-in for the voice-activity-detection library's configuration (com.enablex.vad), which no
// registry serves. It holds the sample rate, frame size, mode and the voice and silence durations
// that EnxVoiceRecorder works with; only the constants the SDK uses are declared.
package com.enablex.vad;

public class EnxVadConfig {

    public enum SampleRate {
        SAMPLE_RATE_16K(16000);

        private final int value;

        SampleRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FrameSize {
        FRAME_SIZE_160(160);

        private final int value;

        FrameSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * How readily a frame counts as voice: the RMS level (of 16-bit samples) a frame must reach.
     * A more aggressive mode needs a louder frame.
     */
    public enum Mode {
        VERY_AGGRESSIVE(1500);

        private final int threshold;

        Mode(int threshold) {
            this.threshold = threshold;
        }

        public int getThreshold() {
            return threshold;
        }
    }

    private final SampleRate sampleRate;
    private final FrameSize frameSize;
    private final Mode mode;
    private final int silenceDurationMillis;
    private final int voiceDurationMillis;

    private EnxVadConfig(Builder builder) {
        sampleRate = builder.sampleRate;
        frameSize = builder.frameSize;
        mode = builder.mode;
        silenceDurationMillis = builder.silenceDurationMillis;
        voiceDurationMillis = builder.voiceDurationMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public FrameSize getFrameSize() {
        return frameSize;
    }

    public Mode getMode() {
        return mode;
    }

    public int getSilenceDurationMillis() {
        return silenceDurationMillis;
    }

    public int getVoiceDurationMillis() {
        return voiceDurationMillis;
    }

    public static class Builder {
        private SampleRate sampleRate = SampleRate.SAMPLE_RATE_16K;
        private FrameSize frameSize = FrameSize.FRAME_SIZE_160;
        private Mode mode = Mode.VERY_AGGRESSIVE;
        private int silenceDurationMillis;
        private int voiceDurationMillis;

        private Builder() {
        }

        public Builder setSampleRate(SampleRate sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setFrameSize(FrameSize frameSize) {
            this.frameSize = frameSize;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSilenceDurationMillis(int silenceDurationMillis) {
            this.silenceDurationMillis = silenceDurationMillis;
            return this;
        }

        public Builder setVoiceDurationMillis(int voiceDurationMillis) {
            this.voiceDurationMillis = voiceDurationMillis;
            return this;
        }

        public EnxVadConfig build() {
            return new EnxVadConfig(this);
        }
    }
}
