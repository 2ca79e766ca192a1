/*
 * Declares a media controller's operations: attaching a player and an anchor view, showing with or
 * without a timeout, hiding, and enabling.
 */
package com.fendario.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void show(int timeout);

    void show();

    void showOnce(View view);

    void hide();

    void setEnabled(boolean enabled);

    boolean isShowing();

}
