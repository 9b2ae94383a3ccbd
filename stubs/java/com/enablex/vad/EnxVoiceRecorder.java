// Stand-in for the voice-activity-detection library's recorder (com.enablex.vad), which no
// registry serves. A small energy detector, not the library's own: a thread reads 16-bit mono
// frames from android.media.AudioRecord at the configured sample rate and frame size, takes each
// frame's RMS level against the mode's threshold, and calls the listener once for every
// voiceDurationMillis of unbroken voice (onSpeechDetected) or silenceDurationMillis of unbroken
// silence (onNoiseDetected). It needs the RECORD_AUDIO permission; without a working microphone
// the thread ends and nothing is reported.
package com.enablex.vad;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class EnxVoiceRecorder {

    public interface Listener {
        void onSpeechDetected();

        void onNoiseDetected();
    }

    private static final String TAG = "EnxVoiceRecorder";

    private final Listener listener;
    private volatile EnxVadConfig config;
    private Thread thread;

    public EnxVoiceRecorder(Listener listener, EnxVadConfig config) {
        this.listener = listener;
        this.config = config;
    }

    /** Starts reading the microphone; does nothing while already running. */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops reading and releases the microphone. */
    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Takes the new settings; a running recorder reopens the microphone with them. */
    public synchronized void updateConfig(EnxVadConfig config) {
        this.config = config;
        if (thread != null) {
            stop();
            start();
        }
    }

    private void run() {
        EnxVadConfig cfg = config;
        int sampleRate = cfg.getSampleRate().getValue();
        int frameSize = cfg.getFrameSize().getValue();
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 4);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            Log.w(TAG, "microphone not available: " + e);
            return;
        }
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.w(TAG, "microphone not initialized");
                return;
            }
            record.startRecording();
            short[] frame = new short[frameSize];
            long voiceMs = 0;
            long silenceMs = 0;
            long audioMs = 0;
            long startedAt = System.nanoTime();
            while (!Thread.currentThread().isInterrupted()) {
                int read = record.read(frame, 0, frameSize);
                if (read <= 0) {
                    if (!pause(frameSize * 1000L / sampleRate)) {
                        break;
                    }
                    continue;
                }
                long sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += (long) frame[i] * frame[i];
                }
                double rms = Math.sqrt((double) sum / read);
                long frameMs = read * 1000L / sampleRate;
                if (rms >= cfg.getMode().getThreshold()) {
                    silenceMs = 0;
                    voiceMs += frameMs;
                    if (voiceMs >= cfg.getVoiceDurationMillis()) {
                        voiceMs = 0;
                        listener.onSpeechDetected();
                    }
                } else {
                    voiceMs = 0;
                    silenceMs += frameMs;
                    if (silenceMs >= cfg.getSilenceDurationMillis()) {
                        silenceMs = 0;
                        listener.onNoiseDetected();
                    }
                }
                // Keeps to real time when the source returns frames faster than it records them.
                audioMs += frameMs;
                if (!pause(audioMs - (System.nanoTime() - startedAt) / 1000000L)) {
                    break;
                }
            }
            record.stop();
        } finally {
            record.release();
        }
    }

    /** Waits the given time (nothing when it is not positive); false once the thread is stopped. */
    private static boolean pause(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
