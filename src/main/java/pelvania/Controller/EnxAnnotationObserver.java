package pelvania.Controller;

import org.json.JSONObject;

/**
 * Annotation sharing in the room and the acknowledgements of own annotation requests.
 */
public interface EnxAnnotationObserver {
    void onAnnotationStarted(EnxStream enxStream);

    void onAnnotationStopped(EnxStream enxStream);

    void onStartAnnotationAck(JSONObject jsonObject);

    void onStoppedAnnotationAck(JSONObject jsonObject);
}
