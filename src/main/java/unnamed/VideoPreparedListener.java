package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.syralio.homeEasy.widget.PopupVideoView;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final PopupVideoView videoView;

    public VideoPreparedListener(PopupVideoView videoView)
    {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        videoView.loadingTextView.setVisibility(View.INVISIBLE);
        videoView.videoView.seekTo(videoView.playTime > 0? videoView.playTime :1);
        videoView.videoView.start();
    }
}
