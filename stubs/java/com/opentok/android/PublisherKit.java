// Stand-in for the OpenTok client SDK's PublisherKit (com.opentok.android): what a publisher
// sends (name, audio on/off, video on/off, camera or screen) and the listener the session reports
// to. No media is captured or encoded; its view draws nothing.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    public enum PublisherKitVideoType {
        PublisherKitVideoTypeCamera,
        PublisherKitVideoTypeScreen
    }

    final String name;
    final boolean videoTrack;
    /** The video bit rate the stand-in counts for subscribers' statistics, in bit/s. */
    final int videoBitrate;
    final BaseVideoRenderer renderer;
    private final BaseVideoCapturer capturer;
    volatile boolean publishAudio = true;
    volatile boolean publishVideo = true;
    /** What the stream published next says its video is. */
    volatile PublisherKitVideoType videoType = PublisherKitVideoType.PublisherKitVideoTypeCamera;
    PublisherListener listener;
    private Session session;
    private Stream stream;

    PublisherKit(Context context, String name, boolean videoTrack, int videoBitrate, BaseVideoCapturer capturer) {
        this.name = name;
        this.videoTrack = videoTrack;
        this.videoBitrate = videoBitrate;
        this.capturer = capturer;
        renderer = new BaseVideoRenderer.PlainRenderer(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    /** Accepted; the in-process service has no bandwidth limit that would call for a fallback. */
    public void setAudioFallbackEnabled(boolean enabled) {
    }

    public void setPublisherVideoType(PublisherKitVideoType videoType) {
        this.videoType = videoType;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    public View getView() {
        return renderer.getView();
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    /** The published stream, from onStreamCreated until onStreamDestroyed; else null. */
    public Stream getStream() {
        return stream;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        if (session != null) {
            session.streamChanged(stream, true, publishAudio);
        }
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (session != null) {
            session.streamChanged(stream, false, sendsVideo());
        }
    }

    boolean sendsVideo() {
        return videoTrack && publishVideo;
    }

    /** Stops capturing and leaves the session it publishes to. */
    public void destroy() {
        if (session != null) {
            session.unpublish(this);
        }
        if (capturer.isCaptureStarted()) {
            capturer.stopCapture();
        }
        capturer.destroy();
    }

    /** Called by the session on the main thread when publishing starts (or stops, with nulls). */
    void published(Session session, Stream stream) {
        this.session = session;
        this.stream = stream;
        if (stream != null && videoTrack && !capturer.isCaptureStarted()) {
            capturer.init();
            capturer.startCapture();
        }
    }

    void reportError(OpentokError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }
}
