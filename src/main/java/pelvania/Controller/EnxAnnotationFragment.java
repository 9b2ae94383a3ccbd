/*
 * The host adds the fragment and calls setListener. onCreate opens the system capture prompt, and
 * onActivityResult passes the answer on and then removes the fragment, so each instance serves one
 * request.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Headless fragment that asks the user for screen-capture permission and hands the granted
 * capture intent, or the refusal, to its listener; it removes itself afterwards.
 */
public class EnxAnnotationFragment extends Fragment {

    /**
     * Results with any other request code are passed to super and otherwise ignored.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1001;

    public interface ScreenSharingListener {
        void onScreenCapturerReady(Intent intent, int resultCode);

        void onError(String message);
    }

    private ScreenSharingListener mListener;

    public static EnxAnnotationFragment newInstance() {
        return new EnxAnnotationFragment();
    }

    public void setListener(ScreenSharingListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a fragment re-created from saved state does not show the
        // prompt again.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) requireContext()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        // The listener is not saved with the fragment, so if it was never set the answer is
        // dropped, but the fragment is still removed.
        if (mListener != null) {
            // A RESULT_OK that comes without data is treated as a refusal.
            if (resultCode == Activity.RESULT_OK && data != null) {
                mListener.onScreenCapturerReady(data, resultCode);
            } else {
                mListener.onError("Screen capture permission denied");
            }
        }
        // The result can arrive after the host has saved its state, when a plain commit() would
        // throw.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
