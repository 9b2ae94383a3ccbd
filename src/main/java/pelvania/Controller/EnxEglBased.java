package pelvania.Controller;

import org.webrtc.EglBase;

/**
 * The one EGL context that capturers, encoders, decoders and player views share.
 */
public class EnxEglBased {

    private static EglBase eglBase;

    public static synchronized EglBase getInstance() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
