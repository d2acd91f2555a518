package app.media;

/**
 * Told when a video is prepared: the position it stands at and its duration, both in milliseconds.
 */
public interface PreparedListener {
    public void onPrepared(int state, int duration);
}
