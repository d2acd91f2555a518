/*
 * Callback for a video removal request whose outcome comes back through a BooleanListener.
 */
package app.media;

public interface RemoveListener {
    /**
     * The user asked to remove the video; the screen answers through the listener whether it
     * really goes.
     */
    public void onRemove(BooleanListener listener);
}
