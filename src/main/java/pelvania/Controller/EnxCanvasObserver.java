package pelvania.Controller;

import org.json.JSONObject;

/**
 * Canvas streaming in the room and the acknowledgements of own canvas requests.
 */
public interface EnxCanvasObserver {
    void onCanvasStarted(EnxStream enxStream);

    void onCanvasStopped(EnxStream enxStream);

    void onStartCanvasAck(JSONObject jsonObject);

    void onStoppedCanvasAck(JSONObject jsonObject);
}
