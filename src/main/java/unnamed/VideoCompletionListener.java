package unnamed;

import android.media.MediaPlayer;

import com.syralio.homeEasy.widget.PopupVideoView;

/**
 * At the end of the video the popup closes, as its close button does.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
    public final PopupVideoView popup;

    public VideoCompletionListener(PopupVideoView popup)
    {
        this.popup = popup;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Reset Flag
        AppConfig.popupOpen = false;

        // Close Event
        popup.finish();
    }
}
