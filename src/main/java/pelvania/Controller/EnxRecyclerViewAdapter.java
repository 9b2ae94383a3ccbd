/*
 * Each tile is a FrameLayout of the same width and height, and binding moves a stream's existing
 * player view into its tile, so no player view is created here. The adapter reads the list it
 * holds at each bind and count.
 */
package pelvania.Controller;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays out the player views of a list of streams as tiles of one fixed size.
 */
public class EnxRecyclerViewAdapter extends RecyclerView.Adapter<EnxRecyclerViewAdapter.ViewHolder> {

    private final Activity mActivity;
    private List<EnxStream> mStreams;
    private final int mHeight;
    private final int mWidth;

    /**
     * Height comes before width in the arguments.
     */
    public EnxRecyclerViewAdapter(Activity activity, List<EnxStream> streams, int height, int width) {
        mActivity = activity;
        mStreams = streams;
        mHeight = height;
        mWidth = width;
    }

    /**
     * Only swaps the list and notifies nothing, so the caller must call a notify method for the
     * change to show.
     */
    public void setItems(List<EnxStream> streams) {
        mStreams = streams;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout tile = new FrameLayout(mActivity);
        // Width and height are used as given, in pixels, for every tile.
        tile.setLayoutParams(new RecyclerView.LayoutParams(mWidth, mHeight));
        return new ViewHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FrameLayout tile = (FrameLayout) holder.itemView;
        // Clears what the recycled tile showed before, so a stream without a player view leaves an
        // empty tile.
        tile.removeAllViews();
        EnxPlayerView playerView = mStreams.get(position).mEnxPlayerView;
        if (playerView != null) {
            // A player view has one parent at a time, so it leaves its previous tile.
            if (playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            tile.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mStreams == null ? 0 : mStreams.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
