package lib.wallstreetenglish.dc.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One kind of in-class banner that NotificationLayout stacks. Java, so that the Kotlin subclasses,
 * which override getView(), can read it as the property `view`.
 */
public abstract class NotificationAbstract {

    public NotificationAbstract(Context context) {
    }

    public abstract boolean isShowing();

    public abstract View getView();

    public abstract void removeNotification(ViewGroup viewGroup);

    public abstract void showNotification(NotificationData notificationData);
}
