package pelvania.Controller;

/**
 * Handed to the facial expression view with its room; the SDK calls no method on it.
 */
public interface EnxFacialExpressionObserver {
}
