/*
 * Each button becomes a local broadcast on "enx-player-view-toolbar" whose "methodsName" extra
 * picks the receiver's handler: "itemSelected" carries an annotation item id and a selected flag,
 * "colorSelected" carries a colour. Close is the one button that calls the listener instead of
 * broadcasting. Local broadcasts reach only receivers registered with LocalBroadcastManager in the
 * same process.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pelvania.annotations.EnxAnnotationsView;

/**
 * Toolbar shown over the screen while annotations are shared: pen on/off, clear, a few colours and
 * close. Tool and colour choices go as "enx-player-view-toolbar" broadcasts to the player view that
 * shows the annotation view.
 */
public class EnxAnnotationBar extends LinearLayout {

    public interface ScreenSharingBarListener {
        void onClose();
    }

    /**
     * The pen starts on, so the first tap turns it off. This field is the only record of the pen
     * state, and every tap sends the new value.
     */
    private boolean penSelected = true;

    public EnxAnnotationBar(Activity activity, final ScreenSharingBarListener listener) {
        super(activity);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.DKGRAY);
        addButton("Pen", Color.LTGRAY, new OnClickListener() {
            @Override
            public void onClick(View v) {
                penSelected = !penSelected;
                v.setAlpha(penSelected ? 1f : 0.5f);
                // For example, the first tap sets penSelected to false, dims the button to 0.5
                // alpha and sends itemSelected with id PEN and selected false.
                sendItem(EnxAnnotationsView.PEN, penSelected);
            }
        });
        addButton("Clear", Color.LTGRAY, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear keeps no state, so it always sends selected true.
                sendItem(EnxAnnotationsView.CLEAR, true);
            }
        });
        // The two arrays are read by the same index and must stay the same length, since the loop
        // runs over colors.length.
        String[] names = {"Red", "Green", "Blue", "Black"};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
        for (int i = 0; i < colors.length; i++) {
            // This final copy lets each anonymous listener keep its own iteration's colour.
            final int color = colors[i];
            Button button = addButton(names[i], color, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                            new Intent("enx-player-view-toolbar").putExtra("methodsName", "colorSelected")
                                    .putExtra("color", color));
                }
            });
            button.setTextColor(Color.WHITE);
        }
        addButton("Close", Color.LTGRAY, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is not caught here; it throws only when Close is tapped.
                listener.onClose();
            }
        });
    }

    private Button addButton(String text, int color, OnClickListener onClickListener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setBackgroundColor(color);
        button.setOnClickListener(onClickListener);
        // A width of 0 with weight 1 splits the row equally among the seven buttons: Pen, Clear,
        // four colours and Close.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void sendItem(int id, boolean selected) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                new Intent("enx-player-view-toolbar").putExtra("methodsName", "itemSelected")
                        .putExtra("id", id).putExtra("selected", selected));
    }
}
