/*
 * Draws a bitmap scaled to fit the view, centred with its aspect ratio kept, through one Matrix
 * from picture to view coordinates. shown and selection are both in view coordinates. place resets
 * them whenever the bitmap or the view size changes, and crop maps selection back through the
 * inverse matrix to cut the bitmap.
 */
package net.sytavex.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture fitted into the view with a frame over the region to keep: the whole picture at
 * first, then the rectangle the user drags out.
 */
public class CropView extends View {
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF shown = new RectF();
    private final RectF selection = new RectF();
    private Bitmap bitmap;
    private float downX;
    private float downY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        place();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        if (bitmap == null) return;
        RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // With CENTER, a 2000x1000 picture in a 1000x1000 view scales by 0.5 and shown becomes (0,
        // 250, 1000, 750). A bitmap set before layout is placed again from onSizeChanged.
        matrix.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(shown, picture);
        // Resets the frame to the whole picture, so a resize drops any drag.
        selection.set(shown);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.drawRect(selection, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The rectangle between the down point and the finger, in any direction: down at (300,
            // 400) with the finger at (100, 200) gives (100, 200, 300, 400).
            RectF dragged = new RectF(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                    Math.max(downX, event.getX()), Math.max(downY, event.getY()));
            // intersect clips dragged to the picture; a drag wholly outside it, or with no width
            // or height, keeps the old frame.
            if (dragged.intersect(shown)) selection.set(dragged);
            invalidate();
        }
        return true;
    }

    /**
     * The selected region of the picture, in the picture's own pixels.
     */
    public Bitmap crop() {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF region = new RectF();
        // With the mapping above, the frame (100, 300, 600, 700) maps back to (200, 100, 1200,
        // 900) in picture pixels.
        inverse.mapRect(region, selection);
        Rect pixels = new Rect();
        region.round(pixels);
        // Clipped to the bitmap; if none of the frame is left, the bitmap itself is returned. A
        // bitmap must already be set.
        if (!pixels.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || pixels.isEmpty()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, pixels.left, pixels.top, pixels.width(), pixels.height());
    }
}
