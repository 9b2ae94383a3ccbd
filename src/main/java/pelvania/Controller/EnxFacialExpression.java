package pelvania.Controller;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the facial-expression analysis view (an outside analysis engine, not rebuilt): a
 * fragment without a view that the room adds over its content while analysis is on and removes
 * when it stops. It keeps the observer and room it is given; the room's capture timer keeps the
 * latest frame in EnxConstant.g_data for it.
 */
public class EnxFacialExpression extends Fragment {

    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private EnxRoom mEnxRoom;

    public static EnxFacialExpression newInstance() {
        return new EnxFacialExpression();
    }

    public void setEnxFacialExpressionObserver(EnxFacialExpressionObserver observer, EnxRoom enxRoom) {
        mEnxFacialExpressionObserver = observer;
        mEnxRoom = enxRoom;
    }

    public void removeFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
