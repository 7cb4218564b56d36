/*
 * Full-screen black activity that shows the image from the "image_url" extra in a zoomable
 * TouchImageView, below a close button at the top right. Picasso loads the image scaled to the
 * view's width. The close button and the back key both set AppConfig.popupOpen to false and finish
 * the activity.
 */
package com.syralio.homeEasy.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.syralio.homeEasy.R;
import com.syralio.widget.TouchImageView;

import unnamed.AppConfig;
import unnamed.DefectReportUtil;

/**
 * <h1>圖片頁面</h1>
 */
public class OnlineImage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        int margin;

        super.onCreate(savedInstanceState);

        /**
         * 去除标题
         * 去除状态栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window settings come before setContentView, because requestWindowFeature throws if
        // it is called after the content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /**
         * 布局
         * 背景色为黑色
         */
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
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
                OnlineImage.this.finish();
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
        margin = (int) DefectReportUtil.scaleForScreen(OnlineImage.this, DefectReportUtil.screenDensity, 5);
        RelativeLayout.LayoutParams pop_close_panel =
                new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnHeight);
        pop_close_panel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pop_close_panel.setMargins(0, margin, margin * 4, 0);
        layout.addView(closeButton, pop_close_panel);

        /**
         * 图片链接
         */
        String imgUrl = getIntent().getStringExtra("image_url");
        // The image fills the screen width less one margin on each side; for example, screenWidth
        // 1080 and margin 15 give 1050.
        int pWidth = (DefectReportUtil.screenWidth - margin * 2);
        TouchImageView imageView = new TouchImageView(this);
        imageView.setMaxZoom(3f);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(pWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // 1700 is the close button's id, so the image starts below it.
        imageParams.addRule(RelativeLayout.BELOW, 1700);
        imageParams.setMargins(margin, margin, margin, margin);
        layout.addView(imageView, imageParams);
        RequestCreator imageRequest = Picasso.with(this).load(imgUrl);
        // A height of 0 lets Picasso derive the height from the image's aspect ratio at width
        // pWidth.
        imageRequest.resize(pWidth, 0);
        // null means no callback is made on load success or failure.
        imageRequest.into(imageView, null);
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
            OnlineImage.this.finish();

        } else {
            return super.onKeyDown(keyCode, event);
        }

        // Reached only for the back key, which is reported as handled.
        return true;
    }
}
