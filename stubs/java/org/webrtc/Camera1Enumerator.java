// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. Lists the cameras android.hardware.Camera reports; its
// capturers open no camera and deliver no frames, they only report that capture started.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

import java.util.Arrays;

public class Camera1Enumerator implements CameraEnumerator {

    /**
     * The captureToTexture flag is ignored here; in the library it chooses texture frames over
     * byte-buffer frames.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i + (facing(i) == Camera.CameraInfo.CAMERA_FACING_FRONT ? " (front)" : " (back)");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        int index = Arrays.asList(getDeviceNames()).indexOf(deviceName);
        return index >= 0 && facing(index) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(getDeviceNames()).contains(deviceName) ? new Capturer(deviceName) : null;
    }

    private static int facing(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing;
    }

    private final class Capturer implements CameraVideoCapturer {
        private String deviceName;
        private CapturerObserver observer;

        Capturer(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        /**
         * Reports success at once and ignores size and frame rate, unlike the library's capturer,
         * which opens the camera and then feeds frames to the observer.
         */
        @Override
        public void startCapture(int width, int height, int framerate) {
            if (observer != null) {
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public void stopCapture() {
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
        }

        @Override
        public void dispose() {
            observer = null;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        /** Moves to the next camera in the list. */
        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            String[] names = getDeviceNames();
            if (names.length < 2) {
                if (handler != null) {
                    handler.onCameraSwitchError("No camera to switch to.");
                }
                return;
            }
            deviceName = names[(Arrays.asList(names).indexOf(deviceName) + 1) % names.length];
            if (handler != null) {
                handler.onCameraSwitchDone(isFrontFacing(deviceName));
            }
        }
    }
}
