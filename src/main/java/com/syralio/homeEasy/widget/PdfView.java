/*
 * Full-screen black activity that shows the document from the "path" extra by loading an embedded
 * online viewer in a WebView, below a close button at the top right. The path is passed to the
 * viewer as a URL-encoded query parameter. The close button and the back key both set
 * AppConfig.popupOpen to false and finish the activity.
 */
package com.syralio.homeEasy.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.RelativeLayout;

import com.syralio.homeEasy.R;

import unnamed.AppConfig;
import unnamed.DefectReportUtil;

/**
 * <h1>PDF 浏览</h1>
 */
public class PdfView extends Activity {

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

        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        /**
         * 获取路径
         */
        String path = getIntent().getStringExtra("path");
        // Logs the path as received, including null.
        Log.d("PdfView", "path: " + path);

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
                PdfView.this.finish();
            }
        });

        /**
         * 关闭按钮
         */
        closeButton.setId(1800);
        // Button size comes from the bitmap size converted by toPxWidth640 and toPxHeight1136;
        // margin is 5 scaled by scaleForScreen with the stored screen density.
        int closeBtnWidth = DefectReportUtil.toPxWidth640(img.getWidth());
        int closeBtnHeight = DefectReportUtil.toPxHeight1136(img.getHeight());
        margin = (int) DefectReportUtil.scaleForScreen(PdfView.this, DefectReportUtil.screenDensity, 5);
        RelativeLayout.LayoutParams pop_close_panel =
                new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnHeight);
        pop_close_panel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pop_close_panel.setMargins(0, margin, margin * 4, 0);
        layout.addView(closeButton, pop_close_panel);

        /**
         * 设置网页流程
         */
        WebView webView = new WebView(this);
        webView.setId(1801);
        // Screen width over 430 as a percentage, truncated: a 1080 px screen gives (1080 / 430) *
        // 100 = 251.16, so 251, which is written to the log.
        int scale = (int) ((DefectReportUtil.screenWidth / 430f) * 100);
        Log.d("PdfView", "html scale: " + scale);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network and ignores cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The path is sent, encoded, as the url parameter of an embedded online viewer. A null
        // path becomes the text "null".
        webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(path));

        /**
         * 设置网页内容并嵌入布局
         */
        RelativeLayout.LayoutParams pWebView =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The viewer sits under the close button (id 1800) at full width, with 3 margins above and
        // 6 below; a margin of 15 gives 45 px and 90 px.
        pWebView.setMargins(0, margin * 3, 0, margin * 6);
        pWebView.addRule(RelativeLayout.BELOW, 1800);
        layout.addView(webView, pWebView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back clears the popup flag and closes. Other keys go to super, which gives the answer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reset Flag
            AppConfig.popupOpen = false;

            // Close Event
            PdfView.this.finish();

        } else {
            return super.onKeyDown(keyCode, event);
        }

        // Reached only for the back key, which is reported as handled.
        return true;
    }
}
