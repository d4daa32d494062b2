/*
 * Parcelable settings for picking an image: crop and rotate flags, target dimensions and an
 * optional output file, which iM3ImageChooserTask reads when decoding. The Parcel constructor must
 * read fields in the exact order writeToParcel writes them: crop byte, rotate byte, width, height,
 * then the output path string.
 */
package com.selbetia.toolkit.ui;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class iM3ImageChooser implements Parcelable
{
    public static abstract class ImageLoadedCallback
    {
        public void onLoadStarted()
        {
        }

        abstract public void onImageLoaded(Bitmap bitmap);
    }

    private boolean cropEnabled = true;
    private boolean rotateEnabled = true;
    File outputFile;
    /**
     * Target dimensions stay zero until set, and iM3ImageChooserTask refuses to decode while
     * either one is zero.
     */
    int targetWidth;
    int targetHeight;

    public iM3ImageChooser()
    {
    }

    public static final Creator<iM3ImageChooser> CREATOR = new Creator<iM3ImageChooser>()
    {
        public iM3ImageChooser createInstance(Parcel source)
        {
            return new iM3ImageChooser(source);
        }

        @Override
        public iM3ImageChooser createFromParcel(Parcel source)
        {
            return createInstance(source);
        }

        public iM3ImageChooser[] createArray(int size)
        {
            return new iM3ImageChooser[size];
        }

        @Override
        public iM3ImageChooser[] newArray(int size)
        {
            return createArray(size);
        }
    };

    iM3ImageChooser(Parcel source)
    {
        cropEnabled = source.readByte() != 0;
        rotateEnabled = source.readByte() != 0;
        targetWidth = source.readInt();
        targetHeight = source.readInt();

        String outputPath = source.readString();
        // A null path round-trips as a null outputFile.
        outputFile = outputPath != null ? new File(outputPath) : null;
    }

    @Override
    public int describeContents()
    {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each boolean is stored as one byte, 1 for true and 0 for false, matching the != 0 test
        // on read.
        dest.writeByte(cropEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(rotateEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(targetWidth);
        dest.writeInt(targetHeight);

        // The output file may be null
        if (outputFile != null)
        {
            dest.writeString(outputFile.getPath());
        }
        else
        {
            dest.writeString(null);
        }
    }
}
