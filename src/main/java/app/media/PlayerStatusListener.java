/*
 * Callback contract that receives the new PlayerStatus through onStatusChanged.
 */
package app.media;

import com.jalvitro.videoplayer.PlayerStatus;

public interface PlayerStatusListener {
    void onStatusChanged(PlayerStatus status);
}
