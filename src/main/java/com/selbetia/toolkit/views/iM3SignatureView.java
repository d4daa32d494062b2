/*
 * Captures a freehand signature as one Path drawn with one Paint over a solid canvas color. A
 * touch down starts a subpath, and moves extend it with smoothed quadratic curves. getBitmap
 * renders the same color and path off screen at the view's size. Colors, pen size and the path are
 * saved in a Bundle across instance state. paint and path must be non-null before any setter, draw
 * or touch call.
 */
package com.selbetia.toolkit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class iM3SignatureView extends View
{
    private int penColor;
    private int penSize;
    private int canvasColor;

    private Paint paint;
    private SerializablePath path;
    private float lastX, lastY;

    public iM3SignatureView(Context context)
    {
        super(context);
        init();
    }

    public iM3SignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public iM3SignatureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Black 4 px strokes on white until the setters say otherwise.
        penColor = Color.BLACK;
        penSize = 4;
        canvasColor = Color.WHITE;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(penColor);
        paint.setStrokeWidth(penSize);
        path = new SerializablePath();
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // Stores the color used by onDraw and getBitmap; super is not called, so the View's own
        // background stays unchanged, and no redraw is requested here.
        canvasColor = color;
    }

    public void setPenColor(int color)
    {
        // The whole path is drawn with one paint, so strokes already drawn also take the new color
        // on the next draw.
        penColor = color;
        paint.setColor(this.penColor);
    }

    public void setPenSize(int size)
    {
        this.penSize = size;
        paint.setStrokeWidth(this.penSize);
    }

    public Bitmap getBitmap()
    {
        // The bitmap matches the current view size; before layout the width is 0, and createBitmap
        // rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(canvasColor);
        canvas.drawPath(path, paint);

        return bitmap;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// State Management Methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so that restore can unwrap it and hand
        // it back.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());

        bundle.putInt("canvasColor", this.canvasColor);
        bundle.putInt("strokeColor", this.penColor);
        bundle.putInt("strokeWidth", this.penSize);
        bundle.putSerializable("path", path);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState)
    {
        // A state that is not a Bundle did not come from onSaveInstanceState and goes to super
        // unchanged; the keys read here must match those written above.
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;

            this.canvasColor = bundle.getInt("canvasColor");
            this.penColor = bundle.getInt("strokeColor");
            this.penSize = bundle.getInt("strokeWidth");
            paint.setColor(this.penColor);
            paint.setStrokeWidth(this.penSize);
            path = (SerializablePath) bundle.getSerializable("path");

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        }
        else super.onRestoreInstanceState(savedState);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// Drawing and Touch Processing Methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The canvas is filled with canvasColor and the whole path is redrawn on every frame, so
        // the work grows with the signature.
        canvas.drawColor(this.canvasColor);
        canvas.drawPath(path, paint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        // The action is not masked, so pointer down and up events for extra fingers carry other
        // values and fall through unhandled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Nothing is added on lift, so a stroke ends at the midpoint of its last two
                // accepted samples.
                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void startStroke(float x, float y)
    {
        // moveTo opens a new subpath, so separate strokes are not joined by a line.
        path.moveTo(x, y);
        path.recordSegment(new float[] {x, y});
        lastX = x;
        lastY = y;
    }

    private void extendStroke(float x, float y)
    {
        // If both axes move less than 4 px, the sample is dropped and lastX/lastY stay put, so
        // small moves build up until one axis crosses the threshold.
        final float TOLERANCE = 4;
        float dx = Math.abs(x - lastX), dy = Math.abs(y - lastY);

        if (dx >= TOLERANCE || dy >= TOLERANCE) {
            // The last point is the control and the midpoint is the end. Example: last (10,10) and
            // new (20,14) give a curve to (15,12) with control (10,10), which keeps joins smooth.
            path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
            path.recordSegment(new float[] {
                lastX, lastY,                   // Control point
                (x + lastX)/2, (y + lastY)/2,   // End point
            });
            lastX = x;
            lastY = y;
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// Helper Class
////////////////////////////////////////////////////////////////////////////////////////////////////

    private static class SerializablePath extends Path implements Serializable
    {
        /**
         * Each entry is a control x,y and an end x,y, in the order drawn; a moveTo start is
         * recorded as a single x,y.
         */
        private final ArrayList<float[]> segments = new ArrayList<>();

        public SerializablePath() {}

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            for (float[] s : segments) {
                if (s.length == 2) moveTo(s[0], s[1]);
                else quadTo(s[0], s[1], s[2], s[3]);
            }
        }

        public void recordSegment(float[] segment)
        {
            segments.add(segment);
        }
    }
}
