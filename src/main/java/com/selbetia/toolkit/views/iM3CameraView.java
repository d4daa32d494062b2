/*
 * Custom ViewGroup that shows a live android.hardware.Camera preview in one child SurfaceView and
 * manages the camera's life cycle, orientation, preview size and focus. The surface callbacks
 * drive setup: surfaceCreated opens the camera and binds the holder, surfaceChanged computes the
 * display orientation, picks a preview size, chooses a focus mode and starts the preview if
 * startCamera asked for it. startCamera, pausePreview and releaseCamera are the public controls;
 * they share the previewing and surfaceConfigured flags with the callbacks, so a start requested
 * before the surface is ready takes effect in surfaceChanged. onLayout sizes the SurfaceView to
 * the preview's aspect ratio, either filling and cropping or letterboxing.
 */
package com.selbetia.toolkit.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3VersionHelper;

import java.io.IOException;
import java.util.List;

public class iM3CameraView extends ViewGroup implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    protected Camera camera;
    /**
     * True only after surfaceChanged has set orientation, preview size and focus mode for the
     * current surface; reset to false on surface creation and destruction.
     */
    private boolean surfaceConfigured = false;
    private OrientationEventListener orientationListener;
    /**
     * Records that the caller wants a running preview; surfaceChanged checks it to start the
     * preview once the surface is configured.
     */
    protected boolean previewing = false;
    private Camera.PreviewCallback previewCallback;
    private boolean oneShotPreview;
    private boolean letterboxed;
    /**
     * Rotation in degrees passed to Camera.setDisplayOrientation; onLayout uses it to swap preview
     * width and height for 90 and 270.
     */
    private int displayOrientation = 0;
    /**
     * Created only when neither continuous focus mode is supported; stays null otherwise, which is
     * why each use is null-checked.
     */
    private AutoFocuser autoFocuser;
    /**
     * Last Surface.ROTATION_* value seen, compared by the orientation listener to spot 180 degree
     * turns.
     */
    int displayRotation;

    public iM3CameraView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public iM3CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public iM3CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @SuppressWarnings("deprecation")  // needed for SurfaceHolder.setType on older versions
    private void readAttributes(Context context, AttributeSet attributes) {
        // Nothing is created in edit mode, so surfaceView and orientationListener remain null
        // there and the camera methods must not be called.
        if (!isInEditMode()) { // don't set up the surface view inside the layout editor
            // Create our SurfaceView (which will hold the preview)
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
            if (!iM3VersionHelper.isSdkAtLeast(11)) {
                // Below API 11 a camera preview surface must be declared as push-buffer type.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            // remember the current rotation so later rotation changes can be detected
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display dis = windowManager.getDefaultDisplay();
            displayRotation = dis.getRotation();

            // setup Orientation listener to handle detection of orientation changes.
            orientationListener = new OrientationEventListener(context) {

                @Override
                public void onOrientationChanged(int orientation) {

                    Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int rotation = display.getRotation();

                    if (camera != null && displayRotation != rotation) {
                        // Only rebuild Camera on 180 deg. rotations since surface changed will be called if 90 deg. rotations occur
                        boolean rotated180deg = displayRotation % 2 == rotation % 2;
                        
                        if (rotated180deg) {
                            // Captured before releaseCamera, which clears previewing, so the
                            // paused state can be restored after the rebuild.
                            boolean wasPaused = !previewing;

                            releaseCamera();
                            // A half turn keeps the surface size, so no surfaceChanged arrives;
                            // reopening the camera here is what lets the preview come back after
                            // such a turn.
                            startCamera();

                            if (wasPaused) {
                                pausePreview();
                            }
                        }
                        // save the new rotation for the next comparison
                        displayRotation = rotation;
                    }
                }
            };

            // read attributes from the xml file
            boolean usesBackground = false;
            if (attributes != null) {
                // Resolves the attribute's entry name, so any XML attribute with that name counts
                // as a background regardless of namespace.
                String bg = getResources().getResourceEntryName(android.R.attr.background);
                for (int i = 0; i < attributes.getAttributeCount(); i++) {
                    String name = attributes.getAttributeName(i);
                    if (bg.equals(name)) {
                        usesBackground = true;
                    }
                    boolean recognized = false;
                    if ("letterbox".equals(name)) {
                        letterboxed = attributes.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.selbetia.toolkit", name, false);
                        recognized = true;
                    }
                    // Any other attribute in the toolkit namespace is rejected with a
                    // RuntimeException at inflation, so a new attribute must also be handled
                    // above.
                    if (!recognized && attributes.getAttributeValue("http://schemas.android.com/apk/lib/com.selbetia.toolkit", name) != null) {
                        throw new RuntimeException("Unrecognized property \"" + name + "\".");
                    }
                }
            }
            if (!usesBackground) {
                // Without an explicit background, black fills the bars left around a letterboxed
                // preview.
                setBackgroundColor(Color.BLACK);
            }
        }
    }

    public boolean startCamera() {
        boolean rv = true;

        // Returns false, and leaves previewing false, when the camera cannot be opened.
        if (openCamera()) {
            surfaceView.setVisibility(View.VISIBLE);
            // If the surface is not configured yet, the preview is started later by surfaceChanged
            // because previewing is set true below.
            if (surfaceConfigured) {
                camera.startPreview();
                if (autoFocuser != null) {
                    autoFocuser.startAutoFocus();
                }
            }
            orientationListener.enable();
            previewing = true;
        } else {
            rv = false;
        }

        return rv;
    }

    public void pausePreview() {
        // Unlike releaseCamera, this keeps the camera open and the orientation listener running,
        // so startCamera can resume without reopening.
        previewing = false;
        if (camera != null) {
            camera.stopPreview();
        }
        if (autoFocuser != null) {
            autoFocuser.cancelAutoFocus();
        }
    }

    public void releaseCamera() {
        previewing = false;
        // Disabling the listener stops it from rebuilding a camera that was released on purpose.
        orientationListener.disable();
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // Hiding the SurfaceView happens only when a camera was actually open.
            surfaceView.setVisibility(View.INVISIBLE);
        }
        if (autoFocuser != null) {
            autoFocuser.cancelAutoFocus();
        }
    }

    public void setLetterboxed(boolean letterboxed) {
        this.letterboxed = letterboxed;
        requestLayout();
    }

    private boolean openCamera() {
        boolean rv = true;
        // A no-op when a camera is already held, so repeated calls from startCamera and
        // surfaceCreated do not reopen it.
        if (camera == null) {
            try {
                camera = Camera.open();
                // Reapplies whichever callback the caller last set, since a fresh Camera has no
                // callback of its own.
                if (oneShotPreview) {
                    camera.setOneShotPreviewCallback(previewCallback);
                } else {
                    camera.setPreviewCallback(previewCallback);
                }
            } catch (Exception e) { // the camera may be unavailable or already in use
                iM3Logger.infoThrowable(e);
                
                // If open succeeded but setting the callback threw, the camera is released so it
                // is not left held.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                rv = false;
            }
        }
        return rv;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        // Stored so a camera opened later gets the same callback; a continuous callback replaces
        // any one-shot setting.
        oneShotPreview = false;
        if (camera != null) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        // One-shot callbacks fire for a single frame, so openCamera must re-register them on each
        // reopen.
        oneShotPreview = true;
        if (camera != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (getChildCount() > 0)
        {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            if (camera != null)
            {
                try
                {
                    // getParameters throws RuntimeException if the camera has failed; the catch
                    // releases it and the view falls back to filling its bounds.
                    Camera.Size previewSize = camera.getParameters().getPreviewSize();

                    // Camera image may be rotated, so x and y axis will be swapped
                    if (displayOrientation == 90 || displayOrientation == 270) {
                        previewWidth = previewSize.height;
                        previewHeight = previewSize.width;
                    }
                    else {
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                }
                }
                catch (RuntimeException e)
                {
                    iM3Logger.infoThrowable(e);
                    releaseCamera();
                }
            }

            // Zero sizes occur before any preview size is known, so the child simply fills the
            // view.
            if (previewWidth == 0 || previewHeight == 0) {
                child.layout(0, 0, width, height);
            } else if (width * previewHeight > height * previewWidth ? letterboxed : !letterboxed) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Forces surfaceChanged to run the full configuration for this new surface.
        surfaceConfigured = false;

        // if anything fails while opening just stop starting camera
        if (openCamera()) {
            try {
                // Binding the holder is required before startPreview can show frames; a failure is
                // only logged, and the camera stays open.
                camera.setPreviewDisplay(holder);
            } catch (IOException exception) {
                iM3Logger.infoThrowable(exception);
            }
        }
    }

    // Newer Camera constants are inlined; the continuous focus modes are only used
    // when the device reports them as supported.
    @Override
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Configuration runs once per surface, so later size changes on the same surface keep the
        // earlier orientation, preview size and focus mode.
        if (camera != null && !surfaceConfigured) {
            // Convert the display rotation to degrees
            int nativeDegree = 0;                 
            
            // Throws ClassCastException unless the view's context is an Activity.
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    nativeDegree = 0;
                    break;
                case Surface.ROTATION_90:
                    nativeDegree = 90;
                    break;
                case Surface.ROTATION_180:
                    nativeDegree = 180;
                    break;
                case Surface.ROTATION_270:
                    nativeDegree = 270;
                    break;
            }

            // Below Gingerbread camera info is unavailable, so a back-facing sensor mounted at 90
            // degrees is assumed.
            int cameraDeg = 90;
            boolean isFacingBack = true;
            
            if (iM3VersionHelper.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, camInfo);
                cameraDeg = camInfo.orientation;
                isFacingBack = camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            
            // Compute the display orientation; front-facing cameras are mirrored
            if (isFacingBack) {
                // A back camera rotates opposite to the display: for example a 90 degree sensor
                // with the display at 90 gives (90 + 270) % 360 = 0.
                displayOrientation = (cameraDeg + (360 - nativeDegree)) % 360; 
            } else {                                                              
                // A front camera's image is mirrored, so the angles are added and then inverted: a
                // 270 degree sensor with the display at 0 gives (360 - 270) % 360 = 90.
                displayOrientation = (360 - ((nativeDegree + cameraDeg) % 360)) % 360;
            }
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            // desiredModestationDiff holds the view's pixel area, used only to break ties between
            // sizes of equally close aspect ratio.
            int desiredModestationDiff = getWidth() * getHeight();
            // With a 90 or 270 degree rotation the camera's width runs along the view's height, so
            // the ratio is inverted to compare in sensor coordinates.
            float desiredAspectRatio = displayOrientation == 90 || displayOrientation == 270 ?
                    (float)getHeight() / getWidth() :
                    (float)getWidth() / getHeight();
            float targetDelta = Float.MAX_VALUE;
            Camera.Size targetSize = previewSizes.get(0);
            for (Camera.Size size : previewSizes) {
                float aspectRatio = (float) size.width / size.height;
                float delta = Math.abs(aspectRatio - desiredAspectRatio);
                // A size wins if its aspect ratio is strictly closer, or equally close with an
                // area nearer the view's area; a 1920x1080 size would beat 1280x720 for a
                // 1080x1920 portrait view.
                if (  (delta <= targetDelta) &&
                            ( (delta < targetDelta) ||
                              (Math.abs((size.width * size.height) - desiredModestationDiff) < Math.abs((targetSize.width * targetSize.height) - desiredModestationDiff))))
                {
                    targetDelta = delta;
                    targetSize = size;
                }
            }
            parameters.setPreviewSize(targetSize.width, targetSize.height);
            // The new preview size changes the aspect ratio onLayout uses, so layout must run
            // again.
            requestLayout();

            List<String> focusModes = parameters.getSupportedFocusModes();
            
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                // With no continuous mode, AutoFocuser repeats single autofocus passes instead.
                autoFocuser = new AutoFocuser();
            }

            // The preview size and focus mode reach the camera only here; the edits above change a
            // local copy of the parameters.
            camera.setParameters(parameters);
            surfaceConfigured = true;

            if (previewing) {
                camera.startPreview();
                if (autoFocuser != null) {
                    autoFocuser.startAutoFocus();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // releaseCamera also clears previewing, so after the surface returns the preview stays off
        // until startCamera is called again.
        surfaceConfigured = false; // If surface is destroyed reconfigure which will reset to call startPreview on next creation
        releaseCamera();
    }

    private class AutoFocuser implements Camera.AutoFocusCallback {

        /**
         * Posts to the main looper so retries run on the UI thread, where the camera calls in this
         * view are made.
         */
        private final Handler handler = new Handler(getContext().getMainLooper());
        private boolean focusing;
        private final Runnable focusRunnable = new Runnable() {
            @Override
            public void run() {
                startAutoFocus();
            }
        };

        public AutoFocuser() {}

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Clears any queued retry so at most one follow-up pass is pending.
            handler.removeCallbacks(focusRunnable);
            if (focusing) {
                // Each finished pass schedules the next one after 2000 ms while focusing remains
                // true, forming a loop with startAutoFocus.
                handler.postDelayed(focusRunnable, 2000);
            }
        }

        public void startAutoFocus() {
            focusing = true;
            // Request a focus pass; the callback schedules the next one.
            // Without a camera, retry later.
            if (camera != null) {
                camera.autoFocus(this);
            } else {
                handler.removeCallbacks(focusRunnable);
                handler.postDelayed(focusRunnable, 2000);
            }
        }

        public void cancelAutoFocus() {
            // A pass already in flight still calls onAutoFocus, but with focusing false it
            // schedules nothing more.
            focusing = false;
            handler.removeCallbacks(focusRunnable);
        }
    }
}
