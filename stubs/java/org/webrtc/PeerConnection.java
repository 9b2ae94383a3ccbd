// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. A peer connection that negotiates but carries no media (Plan B, the
// stream-based API the SDK uses):
// - createOffer writes an SDP offer from the added streams' tracks (an audio and a video section,
//   with ssrc lines per track; OfferToReceiveAudio/Video make a section receive);
// - the first setLocalDescription gathers candidates: a loopback host candidate per section, or,
//   with IceTransportsType.RELAY, one relay candidate per TURN server, reported to onIceCandidate;
// - setRemoteDescription takes the answer; each remote stream in it (msid/ssrc lines, or a
//   "default" stream for a sending section without them) is announced with onAddStream, and
//   streams gone from a later description with onRemoveStream;
// - ICE goes CHECKING once both descriptions are set, and CONNECTED once a remote candidate is
//   known (inline in the remote description or added); no connectivity check is made;
// - getStats reports the legacy counters, grown while connected at the negotiated bit rates.
// Observers are called on one "signaling" thread, as with the library.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceTransportsType { RELAY, ALL }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public static class IceServer {
        final String uri;

        private IceServer(String uri) {
            this.uri = uri;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        /** User name and password are taken but not needed: no TURN allocation is made. */
        public static class Builder {
            private final String uri;

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri);
            }
        }
    }

    public static class RTCConfiguration {
        final List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = new ArrayList<>(iceServers);
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    /**
     * One daemon thread serves every peer connection in the process, whereas the library runs a
     * signaling thread per factory.
     */
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int AUDIO_BPS = 32000;
    private static final int DEFAULT_VIDEO_BPS = 300000;
    private static final int PACKET_BYTES = 1000;

    private final RTCConfiguration config;
    private final Observer observer;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final String ufrag = randomText(4);
    private final String pwd = randomText(24);
    private final String cname = randomText(16);
    private final String fingerprint;
    private final int port = 1024 + RANDOM.nextInt(64000);
    private final Map<MediaStreamTrack, long[]> localSsrcs = new HashMap<>();
    private int version;

    // Changed on the signaling thread only.
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean closed;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private final List<String> localCandidates = new ArrayList<>();
    private final List<String> remoteCandidates = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final Map<MediaStreamTrack, Long> remoteSsrcs = new HashMap<>();
    private volatile Integer bitrate;
    private long countedAt;
    private long connectedMs;
    private long bytesSent;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
        // The fingerprint is 32 random bytes, not the SHA-256 hash of a DTLS certificate as in the
        // library, and no DTLS handshake takes place.
        StringBuilder fp = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            fp.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
        }
        fingerprint = fp.toString();
    }

    public boolean addStream(MediaStream stream) {
        if (closed) {
            return false;
        }
        localStreams.add(stream);
        SIGNALING.execute(observer::onRenegotiationNeeded);
        return true;
    }

    public void removeStream(MediaStream stream) {
        if (localStreams.remove(stream)) {
            SIGNALING.execute(observer::onRenegotiationNeeded);
        }
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("The peer connection is closed.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeOffer(constraints)));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        SIGNALING.execute(() -> {
            SignalingState next = closed ? null : nextState(sdp.type, true);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            setSignalingState(next);
            sdpObserver.onSetSuccess();
            if (gatheringState == IceGatheringState.NEW) {
                gather(sdp);
            }
            updateIce();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        SIGNALING.execute(() -> {
            SignalingState next = closed ? null : nextState(sdp.type, false);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = sdp;
            List<Section> sections = Section.parse(sdp.description);
            for (Section section : sections) {
                remoteCandidates.addAll(section.candidates);
            }
            setSignalingState(next);
            updateRemoteStreams(sections);
            sdpObserver.onSetSuccess();
            updateIce();
        });
    }

    /** Takes a remote candidate; false while there is no remote description. */
    public boolean addIceCandidate(final IceCandidate candidate) {
        if (closed || remoteDescription == null) {
            return false;
        }
        SIGNALING.execute(() -> {
            remoteCandidates.add(candidate.sdp.startsWith("a=") ? candidate.sdp.substring(2) : candidate.sdp);
            updateIce();
        });
        return true;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return closed ? IceConnectionState.CLOSED : iceState;
    }

    /** Sets the video send rate counted in statistics (current, or else max), in bit/s. */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        // Only the statistics read this value: min is ignored, and no encoder is throttled as it
        // would be in the library.
        bitrate = current != null ? current : max;
        return true;
    }

    public boolean getStats(final StatsObserver statsObserver, final MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        SIGNALING.execute(() -> statsObserver.onComplete(statsReports()));
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        SIGNALING.execute(() -> {
            setIceState(IceConnectionState.CLOSED);
            setSignalingState(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        localStreams.clear();
    }

    // ---- offer ----

    private String writeOffer(MediaConstraints constraints) {
        List<String[]> audio = new ArrayList<>();
        List<String[]> video = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                audio.add(trackLines(stream, track, false));
            }
            for (VideoTrack track : stream.videoTracks) {
                video.add(trackLines(stream, track, true));
            }
        }
        boolean receiveAudio = constraints != null && constraints.isTrue("OfferToReceiveAudio");
        boolean receiveVideo = constraints != null && constraints.isTrue("OfferToReceiveVideo");
        boolean hasAudio = !audio.isEmpty() || receiveAudio;
        boolean hasVideo = !video.isEmpty() || receiveVideo;
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (++version) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        line(sdp, "a=group:BUNDLE" + (hasAudio ? " audio" : "") + (hasVideo ? " video" : ""));
        StringBuilder wms = new StringBuilder("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            wms.append(' ').append(stream.getId());
        }
        line(sdp, wms.toString());
        if (hasAudio) {
            // Only opus is offered for audio, and only VP8 with its retransmission format for
            // video, where the library lists every codec its factories support.
            section(sdp, "audio", "111", audio, receiveAudio,
                    "a=rtpmap:111 opus/48000/2", "a=fmtp:111 minptime=10;useinbandfec=1");
        }
        if (hasVideo) {
            section(sdp, "video", "96 97", video, receiveVideo,
                    "a=rtpmap:96 VP8/90000", "a=rtcp-fb:96 nack", "a=rtcp-fb:96 nack pli",
                    "a=rtpmap:97 rtx/90000", "a=fmtp:97 apt=96");
        }
        return sdp.toString();
    }

    private void section(StringBuilder sdp, String mid, String payloads, List<String[]> tracks, boolean receive,
                         String... codecLines) {
        line(sdp, "m=" + mid + " 9 UDP/TLS/RTP/SAVPF " + payloads);
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=rtcp:9 IN IP4 0.0.0.0");
        line(sdp, "a=ice-ufrag:" + ufrag);
        line(sdp, "a=ice-pwd:" + pwd);
        line(sdp, "a=fingerprint:sha-256 " + fingerprint);
        line(sdp, "a=setup:actpass");
        line(sdp, "a=mid:" + mid);
        line(sdp, "a=" + (tracks.isEmpty() ? "recvonly" : receive ? "sendrecv" : "sendonly"));
        line(sdp, "a=rtcp-mux");
        for (String codecLine : codecLines) {
            line(sdp, codecLine);
        }
        for (String[] trackLines : tracks) {
            for (String trackLine : trackLines) {
                line(sdp, trackLine);
            }
        }
    }

    /** The ssrc lines of one track; a video track also gets a retransmission ssrc (FID group). */
    private String[] trackLines(MediaStream stream, MediaStreamTrack track, boolean video) {
        long[] ssrcs;
        synchronized (localSsrcs) {
            ssrcs = localSsrcs.computeIfAbsent(track, t -> new long[] {newSsrc(), newSsrc()});
        }
        List<String> lines = new ArrayList<>();
        if (video) {
            lines.add("a=ssrc-group:FID " + ssrcs[0] + " " + ssrcs[1]);
        }
        for (int i = 0; i < (video ? 2 : 1); i++) {
            lines.add("a=ssrc:" + ssrcs[i] + " cname:" + cname);
            lines.add("a=ssrc:" + ssrcs[i] + " msid:" + stream.getId() + " " + track.id);
            lines.add("a=ssrc:" + ssrcs[i] + " mslabel:" + stream.getId());
            lines.add("a=ssrc:" + ssrcs[i] + " label:" + track.id);
        }
        return lines.toArray(new String[0]);
    }

    // ---- signaling and ICE ----

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        boolean offer = type == SessionDescription.Type.OFFER;
        SignalingState own = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState other = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (offer && (signalingState == SignalingState.STABLE || signalingState == own)) {
            return own;
        }
        if (!offer && signalingState == other) {
            return SignalingState.STABLE;
        }
        return null;
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void setIceState(IceConnectionState state) {
        if (iceState != state) {
            iceState = state;
            observer.onIceConnectionChange(state);
        }
    }

    /** Reports one candidate per media section of the local description. */
    private void gather(SessionDescription sdp) {
        gatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(gatheringState);
        List<Section> sections = Section.parse(sdp.description);
        for (int index = 0; index < sections.size(); index++) {
            for (String candidate : candidates(index)) {
                localCandidates.add(candidate);
                observer.onIceCandidate(new IceCandidate(sections.get(index).mid, index, candidate));
            }
        }
        if (config.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
            gatheringState = IceGatheringState.COMPLETE;
            observer.onIceGatheringChange(gatheringState);
        }
    }

    private List<String> candidates(int index) {
        List<String> candidates = new ArrayList<>();
        if (config.iceTransportsType == IceTransportsType.RELAY) {
            for (IceServer server : config.iceServers) {
                String[] parts = server.uri.replaceFirst("\\?.*", "").split(":");
                // The relay candidate's address is the TURN server's host as written in the URI,
                // with a port one above the local one, not an address allocated on the server as
                // the library would report.
                if (parts.length >= 2 && parts[0].startsWith("turn")) {
                    // priority: type preference 0 (relay), local preference 65535, component 1
                    candidates.add("candidate:" + (index + 2) + " 1 udp " + ((65535 << 8) + 255) + " " + parts[1]
                            + " " + (port + 1) + " typ relay raddr 0.0.0.0 rport 0 generation 0");
                }
            }
        } else {
            // type preference 126 (host), local preference 65535, component 1
            candidates.add("candidate:" + (index + 1) + " 1 udp " + ((126 << 24) + (65535 << 8) + 255)
                    + " 127.0.0.1 " + port + " typ host generation 0");
        }
        return candidates;
    }

    private void updateIce() {
        if (closed || localDescription == null || remoteDescription == null) {
            return;
        }
        if (iceState == IceConnectionState.NEW) {
            setIceState(IceConnectionState.CHECKING);
        }
        if (iceState == IceConnectionState.CHECKING && !localCandidates.isEmpty() && !remoteCandidates.isEmpty()) {
            countedAt = System.currentTimeMillis();
            setIceState(IceConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
            if (gatheringState == IceGatheringState.COMPLETE) {
                setIceState(IceConnectionState.COMPLETED);
            }
        }
    }

    private void updateRemoteStreams(List<Section> sections) {
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        List<MediaStream> added = new ArrayList<>();
        for (Section section : sections) {
            if (!section.direction.equals("sendrecv") && !section.direction.equals("sendonly")) {
                continue;
            }
            Map<String, String[]> tracks = section.tracks;
            if (tracks.isEmpty()) {
                tracks = new LinkedHashMap<>();
                tracks.put("default" + section.kind.charAt(0) + "0", new String[] {"default", null});
            }
            for (Map.Entry<String, String[]> track : tracks.entrySet()) {
                String streamId = track.getValue()[0];
                MediaStream stream = streams.get(streamId);
                if (stream == null) {
                    stream = remoteStreams.get(streamId);
                    if (stream == null) {
                        stream = new MediaStream(streamId);
                        added.add(stream);
                    }
                    streams.put(streamId, stream);
                }
                if (!added.contains(stream)) {
                    continue;
                }
                MediaStreamTrack newTrack;
                if (section.kind.equals("audio")) {
                    AudioTrack audioTrack = new AudioTrack(track.getKey());
                    stream.addTrack(audioTrack);
                    newTrack = audioTrack;
                } else {
                    VideoTrack videoTrack = new VideoTrack(track.getKey(), null);
                    stream.addTrack(videoTrack);
                    newTrack = videoTrack;
                }
                String ssrc = track.getValue()[1];
                remoteSsrcs.put(newTrack, ssrc != null ? Long.parseLong(ssrc) : (track.getKey().hashCode() & 0x7fffffffL));
            }
        }
        List<MediaStream> removed = new ArrayList<>();
        for (MediaStream stream : remoteStreams.values()) {
            if (!streams.containsValue(stream)) {
                removed.add(stream);
                remoteSsrcs.keySet().removeAll(stream.audioTracks);
                remoteSsrcs.keySet().removeAll(stream.videoTracks);
            }
        }
        remoteStreams.clear();
        remoteStreams.putAll(streams);
        for (MediaStream stream : removed) {
            observer.onRemoveStream(stream);
        }
        for (MediaStream stream : added) {
            observer.onAddStream(stream);
        }
    }

    // ---- statistics ----

    /** Reports for the whole connection (a track argument selects nothing here). */
    private StatsReport[] statsReports() {
        long now = System.currentTimeMillis();
        boolean connected = iceState == IceConnectionState.CONNECTED || iceState == IceConnectionState.COMPLETED;
        long elapsed = connected ? now - countedAt : 0;
        countedAt = now;
        connectedMs += elapsed;
        int sendVideo = bitrate != null ? bitrate : videoBitrate(localDescription);
        int receiveVideo = videoBitrate(remoteDescription);
        int sendRate = 0;
        boolean sendingVideo = false;
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sendRate += track.isEnabled() ? AUDIO_BPS : 0;
            }
            for (VideoTrack track : stream.videoTracks) {
                sendingVideo |= track.isEnabled();
                sendRate += track.isEnabled() ? sendVideo : 0;
            }
        }
        // Counters come from rates and elapsed time, not from sent packets as in the library: one
        // enabled video track at the default 300000 bit/s plus one audio track at 32000 bit/s over
        // 2000 ms add 332000 × 2000 / 8000 = 83000 bytes.
        bytesSent += elapsed * sendRate / 8000;
        List<StatsReport> reports = new ArrayList<>();
        long bytesReceived = 0;
        for (Map.Entry<MediaStreamTrack, Long> entry : remoteSsrcs.entrySet()) {
            boolean video = entry.getKey() instanceof VideoTrack;
            // Each remote track's bytes are its rate times all connected time so far, e.g. 10000
            // ms of opus at 32000 bit/s gives 40000 bytes and 40 packets; packetsLost is always 0,
            // unlike the library, which counts real loss.
            long bytes = connectedMs * (video ? receiveVideo : AUDIO_BPS) / 8000;
            bytesReceived += bytes;
            List<String> values = new ArrayList<>(List.of("ssrc", "" + entry.getValue(),
                    "mediaType", video ? "video" : "audio", "googTrackId", entry.getKey().id,
                    "googCodecName", video ? "VP8" : "opus", "bytesReceived", "" + bytes,
                    "packetsReceived", "" + (bytes + PACKET_BYTES - 1) / PACKET_BYTES, "packetsLost", "0"));
            if (video) {
                // No video is decoded here, so no frame has a size or was decoded.
                values.addAll(List.of("googFrameWidthReceived", "0", "googFrameHeightReceived", "0",
                        "googFrameRateReceived", "0", "framesDecoded", "0"));
            }
            reports.add(report("ssrc_" + entry.getValue() + "_recv", "ssrc", now, values.toArray(new String[0])));
        }
        int encoded = connected && sendingVideo ? sendVideo : 0;
        // Target, actual and transmit encoder rates all equal the send bit rate while video is
        // sent and the connection is up, else 0, where the library reports measured values.
        reports.add(report("bweforvideo", "VideoBwe", now, "googAvailableSendBandwidth", "" + sendVideo,
                "googAvailableReceiveBandwidth", "" + receiveVideo, "googTargetEncBitrate", "" + encoded,
                "googActualEncBitrate", "" + encoded, "googTransmitBitrate", "" + encoded));
        if (!remoteCandidates.isEmpty()) {
            String[] remote = remoteCandidates.get(0).split(" ");
            reports.add(report("Conn-audio-1-0", "googCandidatePair", now,
                    "googActiveConnection", "" + connected, "googTransportType", "udp",
                    "googLocalAddress", "127.0.0.1:" + port,
                    "googRemoteAddress", remote.length > 5 ? remote[4] + ":" + remote[5] : "",
                    "bytesSent", "" + bytesSent, "bytesReceived", "" + bytesReceived));
        }
        return reports.toArray(new StatsReport[0]);
    }

    /** The video section's b=AS limit, else a default, in bit/s. */
    private static int videoBitrate(SessionDescription sdp) {
        if (sdp != null) {
            for (Section section : Section.parse(sdp.description)) {
                if (section.kind.equals("video") && section.bandwidthKbps > 0) {
                    return section.bandwidthKbps * 1000;
                }
            }
        }
        return DEFAULT_VIDEO_BPS;
    }

    private static StatsReport report(String id, String type, long timestamp, String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        return new StatsReport(id, type, timestamp, values);
    }

    // ---- helpers ----

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static long newSsrc() {
        return 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }

    /** One media section of an SDP text, as far as this class reads it. */
    private static final class Section {
        final String kind;
        String mid;
        String direction = "sendrecv";
        int bandwidthKbps = -1;
        /** Track id to {stream id, first ssrc or null}. */
        final Map<String, String[]> tracks = new LinkedHashMap<>();
        final List<String> candidates = new ArrayList<>();

        Section(String kind) {
            this.kind = kind;
            mid = kind;
        }

        static List<Section> parse(String sdp) {
            List<Section> sections = new ArrayList<>();
            Section current = null;
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    current = new Section(line.substring(2).split(" ")[0]);
                    sections.add(current);
                } else if (current == null) {
                    continue;
                } else if (line.startsWith("a=mid:")) {
                    current.mid = line.substring(6);
                } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("b=AS:")) {
                    current.bandwidthKbps = Integer.parseInt(line.substring(5).trim());
                } else if (line.startsWith("a=candidate:")) {
                    current.candidates.add(line.substring(2));
                } else if (line.startsWith("a=msid:")) {
                    String[] ids = line.substring(7).split(" ");
                    if (ids.length > 1) {
                        current.tracks.putIfAbsent(ids[1], new String[] {ids[0], null});
                    }
                } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                    String ssrc = line.substring(7, line.indexOf(' '));
                    String[] ids = line.substring(line.indexOf(" msid:") + 6).split(" ");
                    if (ids.length > 1) {
                        current.tracks.putIfAbsent(ids[1], new String[] {ids[0], ssrc});
                    }
                }
            }
            return sections;
        }
    }
}
