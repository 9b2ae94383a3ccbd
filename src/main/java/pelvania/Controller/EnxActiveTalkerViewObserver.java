package pelvania.Controller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives the view that lays out the active talkers, or null when there is none.
 */
public interface EnxActiveTalkerViewObserver {
    void onActiveTalkerList(RecyclerView recyclerView);
}
