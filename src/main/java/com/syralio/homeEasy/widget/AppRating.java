/*
 * Builds a rating screen entirely in code on top of Base. An image is centred in contentLayout,
 * with a heading above it and a five-star RatingBar in a wrapper below it. Two buttons sit under
 * the wrapper, lined up with the image's left and right edges. Skip finishes the activity; confirm
 * starts RatingSubmitTask with the chosen star count as a string and leaves the page open.
 * onCreate uses backButton, contentLayout, context and the margin and size fields, which it reads
 * only after super.onCreate has run.
 */
package com.syralio.homeEasy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;
import unnamed.RatingSubmitTask;

/**
 * <h1>评级页面</h1>
 */
public class AppRating extends Base {

	/**
	 * Ids for views in contentLayout; IMG_D_ID and LLY_ID are the anchors that the RelativeLayout
	 * rules below refer to, so all five must stay distinct.
	 */
	private static final int CONFIRM_ID = 5000;
	private static final int SKIP_ID = 5001;
	private static final int IMG_D_ID = 5002;
	private static final int TX_I_ID = 5003;

	private static final int LLY_ID = 5004;

	public TextView skip_btn;
	public TextView confirm_btn;

	public RatingBar rb;

	/**
	 * Static accessor for the context field held by Base; the confirm listener uses it to
	 * construct RatingSubmitTask.
	 */
	public static Context contextOf(AppRating rating) {
		return rating.context;
	}

	@Override
	public void updateTexts() {}

	/**
	 * 获取页面参数
	 * 1、评级栏
	 * 2、提交按钮
	 * 3、跳过按钮
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		/**
		 * 隐藏返回、物业
		 */
		siteUnitHidden = true;

		/**
		 * 初始页面
		 */
		super.onCreate(savedInstanceState);

		/**
		 * 标题不可选
		 */
		backButton.setVisibility(View.GONE);

		/**
		 * 添加图片
		 */
		Bitmap img_d = DefectReportUtil.getCachedBitmap(this, R.drawable.ico_rating);
		// Display size of the image: toPxWidth640 converts the bitmap's width, and the height is
		// derived from the bitmap and that width. img_d_w also sets the button widths below.
		int img_d_w = DefectReportUtil.toPxWidth640(img_d.getWidth());
		int img_d_h = DefectReportUtil.getScaledHeight(img_d, img_d_w);

		ImageView img_d_v = new ImageView(this);
		img_d_v.setImageBitmap(img_d);
		img_d_v.setId(IMG_D_ID);
		RelativeLayout.LayoutParams img_d_para =
				new RelativeLayout.LayoutParams(img_d_w, img_d_h);
		img_d_para.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_d_para.topMargin = (- largeMargin) * 3;
		contentLayout.addView(img_d_v, img_d_para);

		/**
		 * 添加“信息”至图片上方、居中
		 */
		TextView tx_i_v = DefectReportUtil.createTextView(this, getString(R.string.enjoying_home_easy), AppConfig.titleTextSize, 0xFFA43501, 0);
		tx_i_v.setGravity(Gravity.CENTER_HORIZONTAL);
		tx_i_v.setId(TX_I_ID);
		RelativeLayout.LayoutParams tx_i_v_para =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tx_i_v_para.addRule(RelativeLayout.ABOVE, IMG_D_ID);
		tx_i_v_para.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tx_i_v_para.bottomMargin = largeMargin * 3;
		contentLayout.addView(tx_i_v, tx_i_v_para);

		/**
		 * 添加选框至“图片”下方
		 */
		RelativeLayout lly = new RelativeLayout(context);
		// This wrapper below the image holds the RatingBar with vertical padding of margin; the
		// buttons are placed below it through LLY_ID.
		lly.setId(LLY_ID);
		lly.setPadding(0, margin, 0, margin);
		RelativeLayout.LayoutParams rb_lly_para =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rb_lly_para.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rb_lly_para.addRule(RelativeLayout.BELOW, IMG_D_ID);
		contentLayout.addView(lly, rb_lly_para);

		rb = new RatingBar(context);
		rb.setNumStars(5); //Set how many star
		// With a step size of 1 the rating is always a whole number from 0 to 5, so the int cast
		// in the confirm listener loses nothing.
		rb.setStepSize(1);
        LayerDrawable stars = (LayerDrawable) rb.getProgressDrawable();
		// Tints layer 2 of the star drawable, which is the filled-star layer in the platform
		// RatingBar drawable; the cast throws if the theme supplies a drawable that is not a
		// LayerDrawable.
		stars.getDrawable(2).setColorFilter(0xFFE77661, PorterDuff.Mode.SRC_ATOP);
		RelativeLayout.LayoutParams rb_para =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lly.addView(rb,rb_para);

		/**
		 * 兩個按鈕
		 */
		skip_btn = DefectReportUtil.createTextView(this, getString(R.string.skip), AppConfig.buttonTextSize, 0xFFFFFFFF, Typeface.BOLD);
		skip_btn.setGravity(Gravity.CENTER);
		skip_btn.setId(SKIP_ID);
		skip_btn.setBackgroundResource(R.drawable.round_border_btn);
		skip_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/**
				 * 跳过，关闭页面
				 */
				AppRating.this.finish();
			}
		});
		// Each button gets half the image width minus largeMargin, with half a largeMargin of
		// margin on its inner side. For example, an image 400 px wide and a largeMargin of 20 give
		// two buttons 180 px wide.
		int btnWidth = img_d_w/2;
		RelativeLayout.LayoutParams skip_btn_para =
				new RelativeLayout.LayoutParams(btnWidth - largeMargin, titleButtonSize);
		// Skip lines up with the image's left edge and confirm with its right edge, both below the
		// rating wrapper.
		skip_btn_para.addRule(RelativeLayout.ALIGN_LEFT, IMG_D_ID);
		skip_btn_para.addRule(RelativeLayout.BELOW, LLY_ID);
		skip_btn_para.rightMargin = largeMargin / 2;
		contentLayout.addView(skip_btn, skip_btn_para);

		confirm_btn = DefectReportUtil.createTextView(this, getString(R.string.confirm), AppConfig.buttonTextSize, 0xFFFFFFFF, Typeface.BOLD);
		confirm_btn.setGravity(Gravity.CENTER);
		confirm_btn.setId(CONFIRM_ID);
		confirm_btn.setBackgroundResource(R.drawable.round_border_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the rating as text, "0" when no star is chosen; the page is not closed
				// here.
				new RatingSubmitTask(AppRating.contextOf(AppRating.this))
						.execute(String.valueOf((int)rb.getRating()));
			}
		});
		RelativeLayout.LayoutParams confirm_btn_para =
				new RelativeLayout.LayoutParams(btnWidth - largeMargin, titleButtonSize);
		confirm_btn_para.addRule(RelativeLayout.ALIGN_RIGHT, IMG_D_ID);
		confirm_btn_para.addRule(RelativeLayout.BELOW, LLY_ID);
		confirm_btn_para.leftMargin = largeMargin / 2;
		contentLayout.addView(confirm_btn, confirm_btn_para);
	}
}
