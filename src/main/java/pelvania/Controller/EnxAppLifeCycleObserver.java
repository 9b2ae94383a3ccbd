package pelvania.Controller;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Follows the whole app between foreground and background (ProcessLifecycleOwner) and tells the
 * room, which then marks itself as in the background and pauses the proximity sensor. Media is
 * left as it is: stopping or restarting video tracks stays the app's choice.
 */
public class EnxAppLifeCycleObserver implements LifecycleEventObserver {

    private final EnxRoom enxRoom;

    public EnxAppLifeCycleObserver(EnxRoom enxRoom) {
        this.enxRoom = enxRoom;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_STOP) {
            enxRoom.stopVideoTracksOnApplicationBackground(false, false);
        } else if (event == Lifecycle.Event.ON_START) {
            enxRoom.startVideoTracksOnApplicationForeground(false, false);
        }
    }
}
