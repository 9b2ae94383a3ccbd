// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. Lists cameras and makes their capturers.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
