/*
 * Callback fired once a player is ready, giving the start position and duration.
 */
package app.media;

public interface PreparedListener {
    /**
     * The player is ready: the position it will start from and the clip's length, both in ms.
     */
    public void onPrepared(int position, int duration);
}
