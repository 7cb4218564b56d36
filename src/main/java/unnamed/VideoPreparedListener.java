/*
 * Once the popup's media is prepared, hides its loading text and starts playback from the popup's
 * saved position.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.syralio.homeEasy.widget.PopupVideoView;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final PopupVideoView popup;

    public VideoPreparedListener(PopupVideoView popup)
    {
        this.popup = popup;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        popup.loadingTextView.setVisibility(View.INVISIBLE);
        // A stored time of zero or less seeks to 1 ms instead of 0.
        popup.videoView.seekTo(popup.playTime > 0? popup.playTime :1);
        popup.videoView.start();
    }
}
