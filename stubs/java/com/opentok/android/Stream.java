// Stand-in for the OpenTok client SDK's Stream (com.opentok.android): one published stream as
// every session in this process sees it (one shared object), with the publisher's name, its
// connection, its video type and whether it currently sends audio and video.
package com.opentok.android;

import java.util.UUID;

public class Stream {

    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    private final String streamId = UUID.randomUUID().toString();
    private final PublisherKit publisher;
    private final Connection connection;
    private final StreamVideoType videoType;
    private volatile boolean hasAudio;
    private volatile boolean hasVideo;

    Stream(PublisherKit publisher, Connection connection) {
        this.publisher = publisher;
        this.connection = connection;
        hasAudio = publisher.publishAudio;
        hasVideo = publisher.sendsVideo();
        videoType = publisher.videoType == PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen
                ? StreamVideoType.StreamVideoTypeScreen : StreamVideoType.StreamVideoTypeCamera;
    }

    public String getName() {
        return publisher.name;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    /** The type the publisher had set when it published. */
    public StreamVideoType getStreamVideoType() {
        return videoType;
    }

    public Connection getConnection() {
        return connection;
    }

    PublisherKit getPublisher() {
        return publisher;
    }

    boolean isPublished() {
        return publisher.getStream() == this;
    }

    void set(boolean audio, boolean value) {
        if (audio) {
            hasAudio = value;
        } else {
            hasVideo = value;
        }
    }

    @Override
    public String toString() {
        return "Stream " + streamId + " (" + publisher.name + ")";
    }
}
