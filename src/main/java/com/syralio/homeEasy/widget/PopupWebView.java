/*
 * Full-screen white activity that loads the page from the "url" extra in a WebView, below a close
 * button at the top right. A container holding a centred ProgressBar is added first, at the same
 * size and place as the web view. The web view is drawn over it with a transparent background, and
 * the container is also handed to WebViewClientWithProgressBar. A blank url leaves the web view
 * empty. The close button and the back key set AppConfig.popupOpen to false and finish.
 */
package com.syralio.homeEasy.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syralio.homeEasy.R;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;
import unnamed.WebViewClientWithProgressBar;

/**
 * <h1>网页布局</h1>
 */
public class PopupWebView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	int margin;
        
        super.onCreate(savedInstanceState);
        
        /**
         * 去除标题
         * 去除状态栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before setContentView below, because requestWindowFeature must be called before the
        // content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        /**
         * 布局
         * 背景色为白色
         */
		RelativeLayout layout = new RelativeLayout(this); 
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		/**
		 * 获取图片
		 */
        Bitmap img = DefectReportUtil.getCachedBitmap(this, R.drawable.btn_close);
		Button closeButton = DefectReportUtil.createImageButton(this, img);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

                // Reset Flag
                AppConfig.popupOpen = false;

				// Close Event
				PopupWebView.this.finish();
			}
		});

		/**
		 * 关闭按钮
		 */
		closeButton.setId(1700);
		// Button size comes from the bitmap size converted by toPxWidth640 and toPxHeight1136;
		// margin is 5 scaled by scaleForScreen with the stored screen density.
		int closeButtonWidth = DefectReportUtil.toPxWidth640(img.getWidth());
		int closeButtonHeight = DefectReportUtil.toPxHeight1136(img.getHeight());
		margin = (int) DefectReportUtil.scaleForScreen(PopupWebView.this, DefectReportUtil.screenDensity, 5);
		RelativeLayout.LayoutParams pop_close_panel =
				new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
		pop_close_panel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pop_close_panel.setMargins(0, margin, margin * 4, 0);
		layout.addView(closeButton, pop_close_panel);
		
		/**
		 * 等待物属性
		 */
        RelativeLayout rlWait = new RelativeLayout(this);
        ProgressBar warnWaitProgress = new ProgressBar(this);
        RelativeLayout.LayoutParams pWait =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pWait.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlWait.addView(warnWaitProgress, pWait);

        /**
         * Web网页容器
         */
        int pWidth = (DefectReportUtil.screenWidth - margin * 2);
        // Same width, anchor and margins as the web view params below, so the wait container lies
        // exactly under the page. For example, screenWidth 1080 and margin 15 give a width of 1050
        // px with 15 px top and left and 30 px bottom.
        RelativeLayout.LayoutParams pWebViewPanel =
                new RelativeLayout.LayoutParams(pWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        pWebViewPanel.addRule(RelativeLayout.BELOW, 1700);
        pWebViewPanel.topMargin = margin;
        pWebViewPanel.leftMargin = margin;
        pWebViewPanel.bottomMargin = margin * 2;
        // Added before the web view, so the web view is drawn above it.
        layout.addView(rlWait, pWebViewPanel);

        /**
         * 获取网页链接
         */
        String url = getIntent().getStringExtra("url");
        Log.d("PopupWebView", "url: " + url);

        /**
         * 设置网页流程
         */
		WebView webView = new WebView(this);
		// The transparent background lets the wait container and the white layout show through
		// wherever the page has not drawn.
		webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The client receives both the web view and the wait container; how it uses them is
        // decided in that class.
        webView.setWebViewClient(new WebViewClientWithProgressBar(this, webView, rlWait));
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // When BitmapUtils.isBlank reports the url as blank, no page is loaded; the log line above
        // still prints the value, including null.
        if (!BitmapUtils.isBlank(url)) {
        	webView.loadUrl(url);
        }

        /**
         * 设置网页内容并嵌入布局
         */
        RelativeLayout.LayoutParams pWebView =
                new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - margin * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        pWebView.addRule(RelativeLayout.BELOW, 1700);
        pWebView.topMargin = margin;
        pWebView.leftMargin = margin;
        pWebView.bottomMargin = margin * 2;
		layout.addView(webView, pWebView);
    }
    
    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Back clears the popup flag and closes. Other keys go to super, which gives the answer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reset Flag
            AppConfig.popupOpen = false;

            // Close Event
            PopupWebView.this.finish();
            
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    
        // Reached only for the back key, which is reported as handled.
        return true;
    }
}
