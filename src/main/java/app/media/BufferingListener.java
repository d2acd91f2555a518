/*
 * Callback that reports a media clip's loading progress as a percentage.
 */
package app.media;

public interface BufferingListener {
    /**
     * How much of the clip has been loaded, 0 to 100.
     */
    public void onBuffering(int percent);
}
