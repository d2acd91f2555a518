package app.media;

/**
 * Told how much of a streamed video has been buffered, in percent.
 */
public interface BufferingListener {
    public void onBuffering(int percent);
}
