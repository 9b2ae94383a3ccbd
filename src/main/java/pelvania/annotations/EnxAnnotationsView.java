package pelvania.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent drawing layer over a player view: while the pen is on, finger strokes are drawn in
 * the chosen colour. The annotation toolbar picks the tool (itemSelected) and the colour
 * (colorSelected).
 */
public class EnxAnnotationsView extends View {

    /** Tool ids: the pen turns drawing on or off; clear removes every stroke. */
    public static final int PEN = 0;
    public static final int CLEAR = 1;

    private final List<Path> paths = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean penOn = true;
    private int color = Color.RED;

    public EnxAnnotationsView(Context context, String name) {
        super(context);
        setContentDescription(name);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void itemSelected(int id, boolean selected) {
        if (id == PEN) {
            penOn = selected;
        } else if (id == CLEAR) {
            paths.clear();
            colors.clear();
            invalidate();
        }
    }

    public void colorSelected(int color) {
        this.color = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!penOn) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
            colors.add(color);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawPath(paths.get(i), paint);
        }
    }
}
