// Stand-in for the OpenTok client SDK's Session (com.opentok.android). The served 2.15.3 build has
// no native code and refers to classes it lacks, so it cannot run on the JVM. This one plays the
// service inside one process: sessions built with the same session id share a registry, so a
// connected session hears about the streams the others publish (onStreamReceived/onStreamDropped),
// signals reach every connected session including the sender's, and stream property changes reach
// the other sessions. Tokens are not checked against any key (an empty one is refused), and no
// media travels. Every callback is posted to the main Looper, as the real SDK delivers them.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        /** Never reported here (a stream keeps its video type); listeners need not implement it. */
        default void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType) {
        }
    }

    /** Rendering options a session is built with. */
    public abstract static class SessionOptions {
        public boolean useTextureViews() {
            return false;
        }
    }

    public static class Builder {
        private final Context context;
        private final String sessionId;

        /** The API key is not checked: the in-process service has no accounts. */
        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        /** Accepted; no video is drawn, so the rendering options change nothing. */
        public Builder sessionOptions(SessionOptions options) {
            return this;
        }

        public Session build() {
            return new Session(context.getApplicationContext(), sessionId);
        }
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The connected sessions of each session id. Read and changed on the main thread only. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
    /** The application the registry belongs to (another one, as in each Robolectric test, starts afresh). */
    private static Context application;

    private final String sessionId;
    /** This session's connection while it is connected, else null. */
    private Connection connection;
    private final List<PublisherKit> publishers = new ArrayList<>();
    private final List<SubscriberKit> subscribers = new ArrayList<>();
    private SessionListener sessionListener;
    private ReconnectionListener reconnectionListener;
    private SignalListener signalListener;
    private StreamPropertiesListener streamPropertiesListener;

    private Session(Context applicationContext, String sessionId) {
        this.sessionId = sessionId;
        synchronized (CONNECTED) {
            if (application != applicationContext) {
                application = applicationContext;
                CONNECTED.clear();
                AudioDeviceManager.reset();
            }
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /** Kept; the in-process service never drops a connection, so it is not called. */
    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
        streamPropertiesListener = listener;
    }

    /** The other connected sessions with the same session id. */
    private List<Session> peers() {
        List<Session> peers = new ArrayList<>(CONNECTED.getOrDefault(sessionId, new ArrayList<>()));
        peers.remove(this);
        return peers;
    }

    public void connect(final String token) {
        MAIN.post(() -> {
            if (connection != null) {
                return;
            }
            if (token == null || token.isEmpty()) {
                if (sessionListener != null) {
                    sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain,
                            OpentokError.ErrorCode.InvalidToken, "Cannot connect: the token is empty."));
                }
                return;
            }
            connection = new Connection();
            List<Session> peers = peers();
            CONNECTED.computeIfAbsent(sessionId, id -> new ArrayList<>()).add(this);
            if (sessionListener != null) {
                sessionListener.onConnected(this);
            }
            for (Session peer : peers) {
                for (PublisherKit publisher : peer.publishers) {
                    if (sessionListener != null) {
                        sessionListener.onStreamReceived(this, publisher.getStream());
                    }
                }
            }
        });
    }

    /** Unpublishes and unsubscribes everything of this session, then leaves it. */
    public void disconnect() {
        MAIN.post(() -> {
            if (connection == null) {
                return;
            }
            for (PublisherKit publisher : new ArrayList<>(publishers)) {
                removePublisher(publisher);
            }
            for (SubscriberKit subscriber : new ArrayList<>(subscribers)) {
                removeSubscriber(subscriber);
            }
            List<Session> sessions = CONNECTED.get(sessionId);
            sessions.remove(this);
            if (sessions.isEmpty()) {
                CONNECTED.remove(sessionId);
            }
            connection = null;
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        MAIN.post(() -> {
            if (connection == null) {
                publisher.reportError(new OpentokError(OpentokError.Domain.PublisherErrorDomain,
                        OpentokError.ErrorCode.NotConnected, "Cannot publish: the session is not connected."));
                return;
            }
            if (publisher.getStream() != null) {
                return;
            }
            Stream stream = new Stream(publisher, connection);
            publishers.add(publisher);
            publisher.published(this, stream);
            AudioDeviceManager.capturerNeeded(true);
            if (publisher.listener != null) {
                publisher.listener.onStreamCreated(publisher, stream);
            }
            for (Session peer : peers()) {
                if (peer.sessionListener != null) {
                    peer.sessionListener.onStreamReceived(peer, stream);
                }
            }
        });
    }

    public void unpublish(final PublisherKit publisher) {
        MAIN.post(() -> removePublisher(publisher));
    }

    private void removePublisher(PublisherKit publisher) {
        if (!publishers.remove(publisher)) {
            return;
        }
        Stream stream = publisher.getStream();
        publisher.published(null, null);
        AudioDeviceManager.capturerNeeded(false);
        if (publisher.listener != null) {
            publisher.listener.onStreamDestroyed(publisher, stream);
        }
        for (Session peer : peers()) {
            if (peer.sessionListener != null) {
                peer.sessionListener.onStreamDropped(peer, stream);
            }
        }
    }

    public void subscribe(final SubscriberKit subscriber) {
        MAIN.post(() -> {
            if (subscribers.contains(subscriber)) {
                return;
            }
            if (connection == null || !subscriber.getStream().isPublished()) {
                subscriber.reportError(new OpentokError(OpentokError.Domain.SubscriberErrorDomain,
                        connection == null ? OpentokError.ErrorCode.NotConnected : OpentokError.ErrorCode.StreamNotFound,
                        connection == null ? "Cannot subscribe: the session is not connected."
                                : "Cannot subscribe: the stream is no longer published."));
                return;
            }
            subscribers.add(subscriber);
            AudioDeviceManager.rendererNeeded(true);
            subscriber.subscribed(this);
        });
    }

    public void unsubscribe(final SubscriberKit subscriber) {
        MAIN.post(() -> removeSubscriber(subscriber));
    }

    private void removeSubscriber(SubscriberKit subscriber) {
        if (subscribers.remove(subscriber)) {
            AudioDeviceManager.rendererNeeded(false);
            subscriber.subscribed(null);
        }
    }

    public void sendSignal(String type, String data) {
        sendSignal(type, data, null);
    }

    /** Sends to the session whose connection is given, or to every connected session when null. */
    public void sendSignal(final String type, final String data, final Connection to) {
        MAIN.post(() -> {
            if (connection == null) {
                if (sessionListener != null) {
                    sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain,
                            OpentokError.ErrorCode.NotConnected, "Cannot send a signal: the session is not connected."));
                }
                return;
            }
            Connection from = connection;
            for (Session session : new ArrayList<>(CONNECTED.get(sessionId))) {
                if ((to == null || session.connection == to) && session.signalListener != null) {
                    session.signalListener.onSignalReceived(session, type, data, from);
                }
            }
        });
    }

    /** A publisher changed what it sends: the stream changes and the other sessions are told. */
    void streamChanged(final Stream stream, final boolean audio, final boolean value) {
        MAIN.post(() -> {
            if (!stream.isPublished() || (audio ? stream.hasAudio() : stream.hasVideo()) == value) {
                return;
            }
            stream.set(audio, value);
            for (Session peer : peers()) {
                if (peer.streamPropertiesListener == null) {
                    continue;
                }
                if (audio) {
                    peer.streamPropertiesListener.onStreamHasAudioChanged(peer, stream, value);
                } else {
                    peer.streamPropertiesListener.onStreamHasVideoChanged(peer, stream, value);
                }
            }
            if (!audio) {
                for (List<Session> sessions : CONNECTED.values()) {
                    for (Session session : sessions) {
                        for (SubscriberKit subscriber : session.subscribers) {
                            if (subscriber.getStream() == stream) {
                                subscriber.videoChanged(SubscriberKit.VIDEO_REASON_PUBLISH_VIDEO);
                            }
                        }
                    }
                }
            }
        });
    }

    /** Pauses the video views of this session's publishers and subscribers, and the audio device. */
    public void onPause() {
        for (PublisherKit publisher : publishers) {
            publisher.renderer.onPause();
        }
        for (SubscriberKit subscriber : subscribers) {
            subscriber.renderer.onPause();
        }
        AudioDeviceManager.pause(true);
    }

    public void onResume() {
        for (PublisherKit publisher : publishers) {
            publisher.renderer.onResume();
        }
        for (SubscriberKit subscriber : subscribers) {
            subscriber.renderer.onResume();
        }
        AudioDeviceManager.pause(false);
    }
}
