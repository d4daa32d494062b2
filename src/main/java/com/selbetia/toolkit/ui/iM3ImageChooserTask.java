/*
 * AsyncTask that decodes an image from a content URI at reduced size, rotates it upright and
 * passes it to the callback. The worker thread throws if the chooser's target dimensions are
 * unset, then decodes a sampled bitmap through a file descriptor. It takes the rotation either
 * from the file's EXIF tag for camera images or from the MediaStore orientation column for picked
 * images. The callback hears onLoadStarted before work begins and onImageLoaded with the result,
 * both on the UI thread as AsyncTask guarantees.
 */
package com.selbetia.toolkit.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.selbetia.toolkit.utils.iM3ImageHelper;
import com.selbetia.toolkit.utils.iM3Logger;

import java.io.IOException;

class iM3ImageChooserTask extends AsyncTask<Void, Void, Bitmap>
{
    /**
     * When true, the task reads EXIF and deletes the chooser's output file instead of querying
     * MediaStore.
     */
    boolean fromCamera;
    iM3ImageChooser.ImageLoadedCallback callback;
    iM3ImageChooser chooser;

    Uri uri;
    ContentResolver resolver;

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        return loadScaledBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap b)
    {
        deliverResult(b);
    }

    @Override
    protected void onPreExecute()
    {
        if (callback != null)
        {
            callback.onLoadStarted();
        }
    }

    protected Bitmap loadScaledBitmap(Void... params)
    {
        if (chooser.targetWidth == 0 || chooser.targetHeight == 0)
        {
            throw new IllegalStateException("Target width/height should be > 0. Make sure to call the iM3ImageChooser.setTargetDimensions() method");
        }

        Bitmap bitmap = null;
        try
        {
            // Closed in the finally block whether or not decoding succeeds.
            ParcelFileDescriptor parcelDescriptor = resolver.openFileDescriptor(uri, "r");

            try
            {
                bitmap = iM3ImageHelper.decodeSampledBitmap(parcelDescriptor.getFileDescriptor(),
                                                            chooser.targetWidth,
                                                            chooser.targetHeight);
            }
            finally
            {
                parcelDescriptor.close();
            }

            int rotation = 0;

            // Rotate the image if needed
            if (fromCamera)
            {
                ExifInterface exif = new ExifInterface(uri.getPath());
                // A missing tag defaults to 1, normal orientation, which leaves rotation at 0;
                // flipped or transposed values also leave it at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                }

                // Runs after decoding and the EXIF read, and requires chooser.outputFile to be
                // non-null here.
                chooser.outputFile.delete();
            }
            else
            {
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                                               null, null, null);

                // Warning: Not every app uses the MediaStore content provider for images, if any look into acquiring
                // the orientation in a regardless manner
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        // The first row's value is used directly as degrees; an empty result or a
                        // null cursor keeps rotation at 0.
                        rotation = cursor.getInt(0);
                    }
                    cursor.close();
                }
            }

            if (rotation != 0)
            {
                bitmap = iM3ImageHelper.rotateBitmap(bitmap, rotation);
            }
        }
        catch (IOException e)
        {
            // The error is only logged, so the result may be null, or decoded but unrotated,
            // depending on which step failed.
            iM3Logger.infoThrowable(e);
        }

        return bitmap;
    }

    protected void deliverResult(Bitmap bitmap)
    {
        if (callback != null)
        {
            callback.onImageLoaded(bitmap);
        }
    }
}
