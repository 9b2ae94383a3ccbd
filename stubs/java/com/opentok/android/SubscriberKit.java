// Stand-in for the OpenTok client SDK's SubscriberKit (com.opentok.android): a subscription to
// one stream. The session reports onConnected when it subscribes; the video listener hears when
// the video stops or starts (the publisher turned it off/on, or subscribeToVideo changed). While
// subscribed, every second it reports video statistics, whose byte and packet counts grow at the
// publisher's video bit rate only while video flows and the publisher's capturer runs, and the
// audio level of this process's audio device capture (0 while the stream sends no audio). No
// media is decoded; the renderer draws nothing.
package com.opentok.android;

import android.os.SystemClock;
import android.view.View;

public class SubscriberKit {

    public static final String VIDEO_REASON_PUBLISH_VIDEO = "publishVideo";
    public static final String VIDEO_REASON_SUBSCRIBE_TO_VIDEO = "subscribeToVideo";
    public static final String VIDEO_REASON_QUALITY = "quality";

    private static final long STATS_INTERVAL_MS = 1000;
    private static final int PACKET_BYTES = 1200;

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    /** Kept; the in-process service never drops a subscription, so it is not called. */
    public interface StreamListener {
        void onReconnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    public static class SubscriberVideoStats {
        public int videoPacketsReceived;
        public long videoBytesReceived;
        /** Milliseconds, on the uptime clock. */
        public double timeStamp;

        SubscriberVideoStats(int videoPacketsReceived, long videoBytesReceived, double timeStamp) {
            this.videoPacketsReceived = videoPacketsReceived;
            this.videoBytesReceived = videoBytesReceived;
            this.timeStamp = timeStamp;
        }
    }

    private final Stream stream;
    final BaseVideoRenderer renderer;
    private volatile boolean subscribeToAudio = true;
    private volatile boolean subscribeToVideo = true;
    private SubscriberListener subscriberListener;
    private VideoListener videoListener;
    private VideoStatsListener videoStatsListener;
    private StreamListener streamListener;
    private AudioLevelListener audioLevelListener;
    private Session session;
    private boolean videoFlowing;
    private long bytesReceived;
    private int packetsReceived;
    private long lastTick;
    private final Runnable tick = this::tick;

    SubscriberKit(Stream stream, BaseVideoRenderer renderer) {
        this.stream = stream;
        this.renderer = renderer;
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return renderer.getView();
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
    }

    public void setStreamListener(StreamListener listener) {
        streamListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
        Session.MAIN.post(() -> videoChanged(VIDEO_REASON_SUBSCRIBE_TO_VIDEO));
    }

    /** Ends the subscription. */
    public void destroy() {
        if (session != null) {
            session.unsubscribe(this);
        }
    }

    /** Called by the session on the main thread when the subscription starts (or ends, with null). */
    void subscribed(Session session) {
        this.session = session;
        Session.MAIN.removeCallbacks(tick);
        if (session == null) {
            return;
        }
        videoFlowing = stream.hasVideo() && subscribeToVideo;
        lastTick = SystemClock.uptimeMillis();
        Session.MAIN.postDelayed(tick, STATS_INTERVAL_MS);
        if (subscriberListener != null) {
            subscriberListener.onConnected(this);
        }
    }

    /** Tells the video listener and the renderer when video starts or stops reaching this subscriber. */
    void videoChanged(String reason) {
        boolean flowing = stream.hasVideo() && subscribeToVideo;
        if (session == null || flowing == videoFlowing) {
            return;
        }
        countBytes();
        videoFlowing = flowing;
        renderer.onVideoPropertiesChanged(flowing);
        if (videoListener != null) {
            if (flowing) {
                videoListener.onVideoEnabled(this, reason);
            } else {
                videoListener.onVideoDisabled(this, reason);
            }
        }
    }

    private void countBytes() {
        long now = SystemClock.uptimeMillis();
        PublisherKit publisher = stream.getPublisher();
        if (videoFlowing && stream.isPublished() && publisher.getCapturer().isCaptureStarted()) {
            long bytes = publisher.videoBitrate * (now - lastTick) / 8000;
            bytesReceived += bytes;
            packetsReceived += (int) ((bytes + PACKET_BYTES - 1) / PACKET_BYTES);
        }
        lastTick = now;
    }

    private void tick() {
        countBytes();
        if (videoStatsListener != null) {
            videoStatsListener.onVideoStats(this,
                    new SubscriberVideoStats(packetsReceived, bytesReceived, lastTick));
        }
        if (audioLevelListener != null) {
            boolean audio = stream.isPublished() && stream.hasAudio() && subscribeToAudio;
            audioLevelListener.onAudioLevelUpdated(this, audio ? AudioDeviceManager.captureLevel() : 0f);
        }
        Session.MAIN.postDelayed(tick, STATS_INTERVAL_MS);
    }

    void reportError(OpentokError error) {
        if (subscriberListener != null) {
            subscriberListener.onError(this, error);
        }
    }
}
