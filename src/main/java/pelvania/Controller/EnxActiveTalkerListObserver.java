package pelvania.Controller;

import java.util.List;

/**
 * Receives the streams of the current active talkers.
 */
public interface EnxActiveTalkerListObserver {
    void onActiveTalkerList(List<EnxStream> enxStreamList);
}
