/*
 * Each builder returns a new JSONObject: clientLog fills the event, the log id, the client fields
 * read from the room and the current time, and streamLog adds the stream id, codec and both
 * addresses on top. The six public methods only choose the event constant and the stream id.
 */
package pelvania.Controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the client event logs the room emits to the signaling server (logClientEvents): who
 * connected or failed to, and which stream was published or subscribed, with the negotiated codec
 * and the addresses of the peer connection.
 */
public class EnxLogParser {

    public static JSONObject clientConnSuccess(EnxRoom room, String externalIp) {
        return clientLog(EnxConstant.kEventClientConnSuccess, room, externalIp);
    }

    public static JSONObject clientConnFailed(EnxRoom room, String externalIp) {
        return clientLog(EnxConstant.kEventClientConnFailed, room, externalIp);
    }

    /**
     * Publish logs always take the room's own local stream id, so none is passed in.
     */
    public static JSONObject clientStreamPublishSuccess(EnxRoom room, JSONObject codec, String remoteAddress,
                                                        String localAddress, String externalIp) {
        return streamLog(EnxConstant.kEventClientStreamPublishSuccess, room, room.getLocalStreamID(), codec,
                remoteAddress, localAddress, externalIp);
    }

    public static JSONObject clientStreamPublishFailed(EnxRoom room, JSONObject codec, String remoteAddress,
                                                       String localAddress, String externalIp) {
        return streamLog(EnxConstant.kEventClientStreamPublishFailed, room, room.getLocalStreamID(), codec,
                remoteAddress, localAddress, externalIp);
    }

    public static JSONObject clientStreamSubscribeSuccess(EnxRoom room, String streamId, JSONObject codec,
                                                          String remoteAddress, String localAddress, String externalIp) {
        return streamLog(EnxConstant.kEventClientStreamSubscribeSuccess, room, streamId, codec, remoteAddress,
                localAddress, externalIp);
    }

    /**
     * Takes codec before streamId, the reverse of clientStreamSubscribeSuccess, so arguments must
     * follow this order.
     */
    public static JSONObject clientStreamSusbscribeFailed(EnxRoom room, JSONObject codec, String streamId,
                                                          String remoteAddress, String localAddress, String externalIp) {
        return streamLog(EnxConstant.kEventClientStreamSusbscribeFailed, room, streamId, codec, remoteAddress,
                localAddress, externalIp);
    }

    /**
     * Fields are read from the room at call time; a null value, such as a missing externalIp,
     * drops that key, since org.json removes keys put with null. On a JSONException the log is
     * returned as filled so far.
     */
    private static JSONObject clientLog(String event, EnxRoom room, String externalIp) {
        JSONObject log = new JSONObject();
        try {
            log.put("event", event);
            log.put("logId", EnxConstant.LogId);
            log.put("roomId", room.getRoomId());
            log.put("clientId", room.getClientId());
            log.put("name", room.getClientName());
            log.put("role", room.getRole());
            log.put("externalIp", externalIp);
            log.put("time", EnxUtils.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return log;
    }

    /**
     * Builds on clientLog, so every stream log also carries the event and the client fields.
     */
    private static JSONObject streamLog(String event, EnxRoom room, String streamId, JSONObject codec,
                                        String remoteAddress, String localAddress, String externalIp) {
        JSONObject log = clientLog(event, room, externalIp);
        try {
            log.put("streamId", streamId);
            log.put("codec", codec);
            log.put("remoteAddress", remoteAddress);
            log.put("localAddress", localAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return log;
    }
}
