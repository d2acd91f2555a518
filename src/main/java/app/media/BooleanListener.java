/*
 * Callback contract delivering a single boolean outcome through onResult.
 */
package app.media;

public interface BooleanListener {
    public void onResult(boolean result);
}
