package pelvania.Controller;

import android.graphics.Bitmap;

/**
 * Receives a captured bitmap of a player view.
 */
public interface EnxScreenShotObserver {
    void OnCapturedView(Bitmap bitmap);
}
