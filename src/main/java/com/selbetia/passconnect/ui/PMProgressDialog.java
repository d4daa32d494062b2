/*
 * Shows a progress dialog whose content layout flips endlessly between two image views while
 * cycling through frames listed in a resource array. The constructor reads the array's resource
 * ids once into a static field that later dialogs share. onCreate turns those ids into drawables;
 * when there is a single image, it builds a horizontally mirrored copy to use as the second frame.
 * The animation listener moves to the next frame on each repeat, onStart starts the animation on
 * the root layout and onStop cancels it. createAndShow builds a non-cancelable dialog and shows
 * it.
 */
package com.selbetia.passconnect.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.R;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

public class PMProgressDialog extends ProgressDialog {
    /**
     * Filled by the first constructor call and kept for every later dialog in the process, so the
     * array is only read once.
     */
    private static int[] imageResIds = null;
    private FlipAnimation flipAnimation;
    Drawable[] frames;
    ImageView frontImage;
    ImageView backImage;
    int frameIndex;

    public PMProgressDialog(Context context) {
        super(context, R.style.Base_Theme_AppCompat_Light_Dialog_FixedSize);
        if(imageResIds == null) {
            TypedArray pullableRefreshRegions = context.getResources().obtainTypedArray(com.smoothiefactory.passconnect.R.array.progress_dialog_images);
            imageResIds = new int[pullableRefreshRegions.length()];
            for (int i = 0; i < pullableRefreshRegions.length(); i++) {
                imageResIds[i] = pullableRefreshRegions.getResourceId(i, 0);
            }
            // The ids are copied into the int array first, so the TypedArray can be recycled right
            // away.
            pullableRefreshRegions.recycle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.smoothiefactory.passconnect.R.layout.pm_progress_dialog);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(com.smoothiefactory.passconnect.R.drawable.pm_progress_dialog_bg));

        // With several images, each one becomes a frame in array order.
        if (imageResIds.length > 1) {
            frames = new Drawable[imageResIds.length];
            for (int i = 0; i < imageResIds.length; i++) {
                frames[i] = getContext().getResources().getDrawable(imageResIds[i]);
            }
        } else {
            //fake it
            frames = new Drawable[2];
            // The copy is made with the mutable flag set, because setPixels below writes into it
            // and the drawable's original bitmap is left unchanged.
            frames[0] = getContext().getResources().getDrawable(imageResIds[0]);
            frames[1] = new BitmapDrawable(getContext().getResources(), ((BitmapDrawable) frames[0]).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

            final int W = ((BitmapDrawable) frames[1]).getBitmap().getWidth();
            final int H = ((BitmapDrawable) frames[1]).getBitmap().getHeight();
            int[] currentRow = new int[W];

            Bitmap currentBitmap = ((BitmapDrawable) frames[1]).getBitmap();
            // Each row is read, reversed in place and written back. For W = 5 the loop swaps 0
            // with 4 and 1 with 3, and the middle pixel 2 stays put.
            for (int y = 0; y < H; y++) {
                ((BitmapDrawable) frames[1]).getBitmap().getPixels(currentRow, 0, W, 0, y, W, 1);
                for (int x = 0; x < W / 2; x++) {
                    int temp = currentRow[x];
                    currentRow[x] = currentRow[W - x - 1];
                    currentRow[W - x - 1] = temp;
                }
                currentBitmap.setPixels(currentRow, 0, W, 0, y, W, 1);
            }
        }

        frontImage = (ImageView) findViewById(com.smoothiefactory.passconnect.R.id.img_progress_dialog_1);
        backImage = (ImageView) findViewById(com.smoothiefactory.passconnect.R.id.img_progress_dialog_2);

        flipAnimation = new FlipAnimation(frontImage, backImage);
        flipAnimation.setDuration(1000);
        flipAnimation.setInterpolator(new OvershootInterpolator());
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each start resets to frame 0 on the front view and the following frame on the
                // back view, wrapping with the modulo.
                frameIndex = 0;
                frontImage.setImageDrawable(frames[frameIndex]);
                backImage.setImageDrawable(frames[(frameIndex + 1) % frames.length]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // With 3 frames the front goes 0, 1, 2, 0 and the back always holds the next one.
                // Visibility is reset to front shown and back GONE before the next pass.
                frameIndex = (frameIndex + 1) % frames.length;
                frontImage.setImageDrawable(frames[frameIndex]);
                frontImage.setVisibility(View.VISIBLE);
                backImage.setImageDrawable(frames[(frameIndex + 1) % frames.length]);
                backImage.setVisibility(View.GONE);
            }
        });
        // Loops until onStop cancels it, restarting from the beginning each time, which fires
        // onAnimationRepeat.
        flipAnimation.setRepeatCount(Animation.INFINITE);
        flipAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The animation runs on the container layout rather than on either image view.
        this.findViewById(com.smoothiefactory.passconnect.R.id.layout_progress_dialog).startAnimation(flipAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        flipAnimation.cancel();
    }

    public static PMProgressDialog createAndShow(Context context) {
        PMProgressDialog dialog = new PMProgressDialog(context);
        // The back key cannot dismiss this dialog, so the caller must keep the returned instance
        // and dismiss it itself.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
