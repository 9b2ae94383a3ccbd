// Stand-in for the OpenTok client SDK's AudioDeviceManager (com.opentok.android): holds the
// process's custom audio device and starts and stops its capturer and renderer as publishing and
// subscribing need them (see BaseAudioDevice). Without a device, no audio is captured or played.
package com.opentok.android;

public class AudioDeviceManager {

    private static BaseAudioDevice device;
    private static int capturerUsers;
    private static int rendererUsers;

    private AudioDeviceManager() {
    }

    /** The device cannot be changed while it captures or plays. */
    public static void setAudioDevice(BaseAudioDevice audioDevice) {
        if (capturerUsers > 0 || rendererUsers > 0) {
            throw new IllegalStateException("The audio device cannot be changed while it is in use.");
        }
        device = audioDevice;
    }

    /** Forgets the publishers and subscribers of a previous application's sessions. */
    static void reset() {
        capturerUsers = 0;
        rendererUsers = 0;
    }

    /** Counts one more (or one less) publisher; the first starts the capturer, the last stops it. */
    static void capturerNeeded(boolean needed) {
        capturerUsers += needed ? 1 : -1;
        if (device == null || capturerUsers != (needed ? 1 : 0)) {
            return;
        }
        if (needed) {
            device.initCapturer();
            device.startCapturer();
        } else {
            device.stopCapturer();
            device.destroyCapturer();
        }
    }

    /** Counts one more (or one less) subscriber; the first starts the renderer, the last stops it. */
    static void rendererNeeded(boolean needed) {
        rendererUsers += needed ? 1 : -1;
        if (device == null || rendererUsers != (needed ? 1 : 0)) {
            return;
        }
        if (needed) {
            device.initRenderer();
            device.startRenderer();
        } else {
            device.stopRenderer();
            device.destroyRenderer();
        }
    }

    static void pause(boolean pause) {
        if (device != null) {
            if (pause) {
                device.onPause();
            } else {
                device.onResume();
            }
        }
    }

    static float captureLevel() {
        return device == null ? 0f : device.captureLevel;
    }
}
