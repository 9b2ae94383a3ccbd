// Stand-in for the OpenTok client SDK's BaseVideoCapturer (com.opentok.android): the capture
// controls of a publisher's video source. Nothing here produces frames.
package com.opentok.android;

public abstract class BaseVideoCapturer {

    public abstract void init();

    public abstract void startCapture();

    public abstract void stopCapture();

    public abstract void destroy();

    public abstract boolean isCaptureStarted();
}
