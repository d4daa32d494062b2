/*
 * Flips a card about the vertical axis through the animated view's centre over 700 ms, hiding the
 * front view and showing the back view from the halfway point onward. reverse is never changed
 * from true, so every angle is negated. The view visibility is not restored when the animation
 * ends.
 */
package com.selbetia.passconnect.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private boolean reverse = true;

    private Camera camera;
    private View front;
    private View back;
    private float centerX;
    private float centerY;

    public FlipAnimation(View frontView, View backView) {
        front = frontView;
        back = backView;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division rounds the centre down for odd sizes; for example, a width of 101 gives
        // 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final double radians = interpolatedTime * Math.PI;
        // The angle rises from 0 to 180. From the halfway point, 180 is subtracted, so the back
        // view starts edge-on at -90 and ends flat at 0; for example, 0.75 gives 135 - 180 = -45,
        // which the negation turns into 45.
        float degrees = (float) (radians * 180.0 / 3.141592653589793);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            front.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        if(reverse) {
            degrees = -degrees;
        }
        Matrix matrix = transformation.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by minus the centre before the rotation and by plus the centre after it makes
        // the view turn about its centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
