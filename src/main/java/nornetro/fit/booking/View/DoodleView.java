/*
 * Finger drawing: all strokes go into one Path until reset(). Both the screen and getBitmap()
 * paint it through the same routine, white first and then the strokes. The exported bitmap
 * therefore matches what is shown.
 */
package nornetro.fit.booking.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing: black strokes on white. getBitmap() returns the drawing at the view's size, on
 * white so that it survives JPEG encoding.
 */
public class DoodleView extends View {
    /**
     * Holds every stroke since the last reset; each touch-down starts a new subpath within it.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // A 4 dp line, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            // The lift point is joined too, so a quick tap with no move still draws a short
            // segment.
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as cancel or a second finger, are not consumed and do not
                // redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint(canvas);
    }

    private void paint(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    /** Clears the drawing. */
    public void reset() {
        path.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        // Before layout the width and height are 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        paint(new Canvas(bitmap));
        return bitmap;
    }
}
