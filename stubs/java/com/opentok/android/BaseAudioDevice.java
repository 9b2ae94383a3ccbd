// Stand-in for the OpenTok client SDK's BaseAudioDevice (com.opentok.android): what a custom
// audio device implements. Set with AudioDeviceManager.setAudioDevice; the in-process service
// then inits and starts its capturer while any publisher of the process publishes, and its
// renderer while any subscriber is subscribed (stopping and destroying them after the last one),
// and pauses/resumes it with Session.onPause/onResume. The device hands captured 16-bit PCM to
// getAudioBus().writeCaptureData, whose level subscribers report; readRenderData gives silence
// at real-time pace, since no audio arrives from other participants.
package com.opentok.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    public static class AudioSettings {
        private final int sampleRate;
        private final int numChannels;

        public AudioSettings(int sampleRate, int numChannels) {
            this.sampleRate = sampleRate;
            this.numChannels = numChannels;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getNumChannels() {
            return numChannels;
        }
    }

    /** Where the device puts captured audio and takes audio to play; 16-bit PCM, native order. */
    public class AudioBus {
        /** Takes numberOfSamples frames (samples per channel) from the start of data. */
        public void writeCaptureData(ByteBuffer data, int numberOfSamples) {
            ByteBuffer pcm = data.duplicate().order(ByteOrder.nativeOrder());
            int count = Math.min(numberOfSamples * getCaptureSettings().getNumChannels(), pcm.capacity() / 2);
            double sum = 0;
            for (int i = 0; i < count; i++) {
                double sample = pcm.getShort(i * 2) / 32768.0;
                sum += sample * sample;
            }
            captureLevel = count == 0 ? 0f : (float) Math.sqrt(sum / count);
        }

        /**
         * Fills numberOfSamples frames of silence at the start of data and returns the frames
         * given, at the pace of real time: a read waits until its frames would have been played.
         */
        public int readRenderData(ByteBuffer data, int numberOfSamples) {
            AudioSettings settings = getRenderSettings();
            int frames = Math.min(numberOfSamples, data.capacity() / (settings.getNumChannels() * 2));
            for (int i = 0; i < frames * settings.getNumChannels() * 2; i++) {
                data.put(i, (byte) 0);
            }
            long now = System.nanoTime();
            if (renderedFrames == 0 || now - renderStart > renderedNanos(settings) + 200_000_000L) {
                renderStart = now;
                renderedFrames = 0;
            }
            long wait = renderStart + renderedNanos(settings) - now;
            renderedFrames += frames;
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return frames;
        }

        private long renderedNanos(AudioSettings settings) {
            return renderedFrames * 1_000_000_000L / settings.getSampleRate();
        }
    }

    private final AudioBus audioBus = new AudioBus();
    private OutputMode outputMode = OutputMode.SpeakerPhone;
    /** RMS level (0..1) of the last captured data. */
    volatile float captureLevel;
    private long renderStart;
    private long renderedFrames;

    public abstract boolean initCapturer();

    public abstract boolean startCapturer();

    public abstract boolean stopCapturer();

    public abstract boolean destroyCapturer();

    public abstract boolean initRenderer();

    public abstract boolean startRenderer();

    public abstract boolean stopRenderer();

    public abstract boolean destroyRenderer();

    public abstract AudioSettings getCaptureSettings();

    public abstract AudioSettings getRenderSettings();

    /** Milliseconds. */
    public abstract int getEstimatedCaptureDelay();

    /** Milliseconds. */
    public abstract int getEstimatedRenderDelay();

    public abstract void onPause();

    public abstract void onResume();

    public AudioBus getAudioBus() {
        return audioBus;
    }

    /** Routes playback to the loudspeaker or the earpiece; a device overrides it to act on it. */
    public boolean setOutputMode(OutputMode mode) {
        outputMode = mode;
        return true;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }
}
