/*
 * Reads the orientation tag from the file, maps it to 90, 180 or 270 degrees and builds a rotated
 * copy with a matrix. Every other outcome returns the input unchanged.
 */
package com.jalvitro.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Turns a camera photo upright using the orientation stored in its EXIF data.
 */
public class PhotoExifUtils {
    /**
     * Returns the bitmap decoded from path, rotated by the file's EXIF orientation; the same
     * bitmap when there is no rotation to apply or the file cannot be read.
     */
    public static Bitmap rotateImageIfNeeded(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else {
                // Normal, undefined and mirrored orientations all land here and return the bitmap
                // unrotated.
                return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides, so 4000x3000 becomes 3000x4000. The true flag
        // filters the rotated pixels. The input bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
