package app.media;

/**
 * Asked whether a video may be removed; the answer goes to the given listener.
 */
public interface RemoveListener {
    public void onRemove(BooleanListener listener);
}
