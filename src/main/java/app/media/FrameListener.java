/*
 * Callback contract receiving a Bitmap frame together with its width and height.
 */
package app.media;

import android.graphics.Bitmap;

public interface FrameListener {
    public void onFrame(Bitmap bmp,  int width, int height);
}
