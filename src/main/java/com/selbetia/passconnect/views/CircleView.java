/*
 * Draws a single stroked circle centred in the view and sized to fit its shorter side. Colour and
 * stroke width live in one Paint, come from XML attributes or defaults, and each setter
 * invalidates so the next onDraw uses the new value.
 */
package com.selbetia.passconnect.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selbetia.passconnect.library.R;

public class CircleView extends View
{
    private Paint paint = new Paint();

    public CircleView(Context context)
    {
        super(context);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);

        setWillNotDraw(false);
    }

    public CircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleView,0, 0);

        try
        {
            // Attribute index 0 is the stroke width as a dimension in pixels, defaulting to 2, and
            // index 1 is the colour, defaulting to black.
            setStrokeWidth(a.getDimension(0,2));
            setColor(a.getColor(1,Color.BLACK));
        }
        finally
        {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The division is on ints before widening, so an odd size loses half a pixel: a width of
        // 101 gives a centre of 50.
        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        // The stroke width is taken off the diameter so the stroke, which straddles the path,
        // stays inside the bounds: 100x80 with stroke 4 gives (80-4)/2 = 38.
        float radius = (Math.min(canvas.getWidth(), canvas.getHeight())-paint.getStrokeWidth())/2f;

        // Style and anti-aliasing are set on every draw, so neither constructor has to set them;
        // setFlags replaces any flags set earlier on the paint.
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public int getColor()
    {
        return paint.getColor();
    }

    public void setColor(int color)
    {
        paint.setColor(color);

        invalidate();
    }

    public float getStrokeWidth()
    {
        return paint.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth)
    {
        paint.setStrokeWidth(strokeWidth);

        invalidate();
    }
}
