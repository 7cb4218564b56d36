/*
 * Full-screen black activity that plays the video named by the "video_url" extra in a VideoView
 * with a MediaController, under a close button and a full-screen "Loading..." text. onCreate
 * builds the views and restores playTime. onStart shows the loading text, resolves the path, and
 * sets the source and the prepared and completion listeners, both of which receive this activity.
 * onStop stores the current position in playTime and stops playback, and onSaveInstanceState
 * writes playTime to the bundle. Because the source is set in onStart, the video loads again each
 * time the activity returns to the screen. The close button and the back key set
 * AppConfig.popupOpen to false and finish.
 */
package com.syralio.homeEasy.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.syralio.homeEasy.R;

import unnamed.AppConfig;
import unnamed.DefectReportUtil;
import unnamed.VideoCompletionListener;
import unnamed.VideoPreparedListener;

/**
 * <h1>影片播放</h1>
 */
public class PopupVideoView extends Activity {
	
	public VideoView videoView;
	
	/**
	 * Made visible in onStart each time; nothing in this class hides it.
	 */
	public TextView loadingTextView;
	
	/**
	 * Position in ms where playback last stopped, restored in onCreate. It stays 0 on a fresh start.
	 * Stopping releases the player, whose position then reads 0, and onSaveInstanceState runs after
	 * onStop (target SDK 28 on), so it saves this.
	 */
	public int playTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        int margin;

        super.onCreate(savedInstanceState);

        /**
         * 去除标题
         * 去除状态栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // KEEP_SCREEN_ON keeps the screen from turning off while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * 布局
         */
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        /**
         * 获取关闭图片
         */
        Bitmap img = DefectReportUtil.getCachedBitmap(this, R.drawable.btn_close);
        Button closeButton = DefectReportUtil.createImageButton(this, img);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Reset Flag
                AppConfig.popupOpen = false;

                // Close Event
                PopupVideoView.this.finish();
            }
        });

        /**
         * 关闭按钮
         */
        closeButton.setId(1700);
        // Button size comes from the bitmap size converted by toPxWidth640 and toPxHeight1136;
        // margin is 5 scaled by scaleForScreen with the stored screen density.
        int closeBtnWidth = DefectReportUtil.toPxWidth640(img.getWidth());
        int closeBtnHeight = DefectReportUtil.toPxHeight1136(img.getHeight());
        margin = (int) DefectReportUtil.scaleForScreen(PopupVideoView.this, DefectReportUtil.screenDensity, 5);
        RelativeLayout.LayoutParams pop_close_panel =
                new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnHeight);
        pop_close_panel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pop_close_panel.setMargins(0, margin, margin * 4, 0);
        layout.addView(closeButton, pop_close_panel);

		videoView = new VideoView(this);
		
		// savedInstanceState is null on a fresh start, which leaves playTime at 0; a missing key
		// also reads as 0.
		if (savedInstanceState != null) {
			playTime = savedInstanceState.getInt("play_time");
		}

		MediaController mediaController = new MediaController(this);
		// Anchoring the controller to the video view places the playback controls over it.
		mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        /**
         * 布局参数
         */
        RelativeLayout.LayoutParams pop_video_panel =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, with the height taken from the video, centred vertically in the layout.
        pop_video_panel.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(videoView, pop_video_panel);

        loadingTextView = DefectReportUtil.createTextView(this, "Loading...", AppConfig.loadingTextSize, Color.WHITE, 0);
        loadingTextView.setBackgroundColor(Color.TRANSPARENT);
        loadingTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams pop_loading_panel =
                new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        pop_video_panel.addRule(RelativeLayout.CENTER_VERTICAL);
        // Added last and filling the layout, so the loading text is drawn above both the video and
        // the close button.
        layout.addView(loadingTextView, pop_loading_panel);
    }

	@Override
	public void onStart() {
		super.onStart();
		
		loadingTextView.setVisibility(View.VISIBLE);

		// Read on every start; a null or empty extra is not a valid URL, so it takes the resource
		// branch.
		String path = getIntent().getStringExtra("video_url");

		Uri uri = null;
		if (!URLUtil.isValidUrl(path)) {
			/**
			 * 路径为资源
			 */
			StringBuilder sb = new StringBuilder();
			sb.append("android.resource://")
			  .append(this.getPackageName())
			  .append("/raw/")
			  .append(path);
			uri = Uri.parse(sb.toString());
			
		} else {
			/**
			 * 路径为链接地址
			 */
			uri = Uri.parse(path);
		}

        // The source must be set again here because onStop releases the player with stopPlayback.
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
    }

	@Override
	public void onStop() {
		super.onStop();

        // Playback stops every time the activity leaves the screen. onStart sets the source again,
        // and playback goes on from playTime once it is prepared.
        playTime = videoView.getCurrentPosition();
        // The position is read before this call because it is lost once the player is released.
        videoView.stopPlayback();
    }

    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reset Flag
            AppConfig.popupOpen = false;

            // Close Event
            PopupVideoView.this.finish();
            
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    
        // The back key is reported as handled; other keys give the framework's answer.
        return true;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves the position where playback stopped, in ms, so playTime can be restored on
        // re-creation.
        outState.putInt("play_time", playTime);
    }
}
