/*
 * Builds a form for recording a handover defect. It has location, category, item and defect
 * selectors, an optional photo, a remark of up to 70 characters and a save button, all in a
 * RelativeLayout inside a ScrollView. onCreate builds the views, chaining them by fixed view ids.
 * It also pre-fills the selections from the launching intent and starts a DefectLookUpTask with
 * this activity as its DefectLookUpCallback. In onDataReady, the location and category selectors
 * are wired to lists from HandoverDefectDao, and bindSelector wires the item and defect selectors
 * from a parent code. A photo goes through ensurePermissions, showPhotoSourceDialog, the camera
 * (request 1) or gallery (request 2), onActivityResult and showPhoto, and camera capture files are
 * kept in tempFiles until onDestroy deletes them.
 */
package com.syralio.homeEasy.handover;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;
import com.syralio.homeEasy.util.TextureCamera2Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.PhotoUploadClickListener;
import com.squareup.picasso.Picasso;
import unnamed.DescriptionTouchListener;
import unnamed.DefectLookUpCallback;
import unnamed.CornerTransform;
import androidx.core.app.ActivityCompat;
import unnamed.HandoverDefectPanel;
import unnamed.DefectLookUpTask;
import unnamed.AppConfig;
import unnamed.DefectReportUtil;
import unnamed.HandoverDefectDao;
import unnamed.LayoutUtils;
import unnamed.BitmapUtils;
import unnamed.SaveClickListener;
import unnamed.HideKeyboardOnTouchListener;
import androidx.core.content.ContextCompat;
import unnamed.ScrollTouchListener;
import unnamed.ItemsClickListener;
import com.squareup.picasso.Callback;
import unnamed.DefectItemsClickListener;

/**
 * Fields such as context, rootLayout, contentLayout, margin, largeMargin and titleButtonSize, and
 * dpToPx, are not declared here and are inherited. DefectLookUpCallback supplies onDataReady and
 * onDataError.
 */
public class HandoverCreateDefect extends Base implements DefectLookUpCallback {
	
	final static String TAG = "HandoverCreateDefect";
	
	/**
	 * Filled by initPhotoSourceOptions in the order camera, gallery, cancel, and the photo source
	 * dialog matches choices against these positions.
	 */
	public List<String> optionLabels;
	/**
	 * Set only in onActivityResult after a RESULT_OK, and read by showPhoto.
	 */
	public Uri photoUri;
	/**
	 * The camera's capture file; it becomes photoUri only when the camera returns RESULT_OK.
	 */
	public Uri captureUri;
	/**
	 * Limited to 70 characters and five lines in onCreate.
	 */
	public EditText descriptionInput;
	public ScrollView scrollView;
	/**
	 * margin * 3, set in onCreate and used for label padding and for the side margins of the
	 * remark box and save button.
	 */
	public int indent;
	/**
	 * Both sides equal 196 units on a 750-wide design, scaled by DefectReportUtil.toPxWidth750, so
	 * the photo slot is square.
	 */
	public int photoWidth;
	public int photoHeight;

	/**
	 * 40 dp, and with hintHeight (25 dp) it gives the height passed to every
	 * HandoverDefectPanel.show call.
	 */
	public int rowHeight;
	public int hintHeight;

	public RelativeLayout mLayout2;
	public TextView saveButton;

	/**
	 * Holds the running DefectLookUpTask so onDestroy can cancel it.
	 */
	public AsyncTask loadTask;
	public ImageView locationIcon;
	public TextView locationLabel;
	public TextView locationValue;
	/**
	 * Comes from the "selectedLocation" intent extra and may be null, and onDataReady shows its
	 * name only when it and its code are non-null.
	 */
	public HandoverDefectItemObject selectedLocation;

	public ImageView categoryIcon;
	public TextView categoryLabel;
	public TextView categoryValue;
	public HandoverDefectItemObject selectedType;

	public ImageView itemsIcon;
	public TextView itemsLabel;
	public TextView itemsValue;
	/**
	 * Its code, when present, is the parent code for the defect list in bindSelector("D", ...).
	 */
	public HandoverDefectItemObject selectedItem;

	public ImageView defectIcon;
	public TextView defectLabel;
	public TextView defectValue;
	public HandoverDefectItemObject selectedDefect;

	public TextView infoLabel;
	public ImageView photoIcon;
	public TextView photoLabel;

	public TextView	dateLabel;
	public TextView	remarksLabel;

	/**
	 * Non-null while the photo source dialog is open, which stops a second dialog from opening.
	 * The dismiss listener sets it back to null.
	 */
	public AlertDialog.Builder choiceDialogBuilder;
	/**
	 * Absolute paths of capture files made by createTempImageFile, which onDestroy deletes.
	 */
	public List<String> tempFiles = new ArrayList<>();

	/**
	 * Does nothing when photoUri is null. Otherwise it copies the picked or captured image into
	 * the media store and shows that copy, with rounded corners, on photoIcon. The media store
	 * copy is removed once the load ends, loaded or failed.
	 */
	public final void showPhoto(boolean fromGallery) {
		// photoUri may be null here, and the null check follows the log call.
		Log.d(TAG, LayoutUtils.newBuilder("uriDefectImg: ").append(photoUri).toString());
		if (photoUri != null){

			//compress to PNG
			var compressedUploadBitmap = DefectReportUtil.loadUploadBitmap(context, photoUri);
            var baos = new ByteArrayOutputStream();
            compressedUploadBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);

			//save to Media
            var saveUri = DefectReportUtil.saveBitmapToMedia(context, compressedUploadBitmap);

			// Loads the media store copy rather than photoUri itself, and rounds its corners with
			// AppConfig.cornerRadius.
			var req = Picasso.with(this).load(saveUri);
			req.transform(new CornerTransform(AppConfig.cornerRadius, 0));
			// Replaces the upload button bitmap set in onCreate with the chosen image.
			req.into(photoIcon, new Callback() {

				@Override
				public void onSuccess() {
					// Picasso has decoded the image into photoIcon by now, so the media store copy
					// can go.
					DefectReportUtil.deleteUri(context, saveUri);
				}

				@Override
				public void onError() {
					// The copy is removed on failure too, so a failed load leaves no media store
					// entry behind.
					DefectReportUtil.deleteUri(context, saveUri);
				}
			});
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passed to Base first, so its own result handling still runs for every request code.
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "requestCode: " + requestCode);
		Log.d(TAG, "resultCode: " + resultCode);

		if (resultCode != Activity.RESULT_OK) return;
		// Request 1 is the camera: the capture file was made before launch (captureUri), so
		// it is not read from data. Request 2 is the gallery: the picked URI comes back in data.
		// Cancelled or failed results return early and leave photoUri unchanged.
		if (requestCode == 1) {
			photoUri = captureUri;
			showPhoto(false);
		} else if(requestCode == 2) {
			photoUri = data.getData();
			showPhoto(true);
		}
	}

	/**
	 * Builds the whole form. Each row is placed with RelativeLayout BELOW/RIGHT_OF rules that
	 * refer to the ids set on earlier views, so an id change must be made at both ends. The chain
	 * is date 9519, hint 9518, location 9509, category 9510, items 9511, defect 9512, with the
	 * photo row below label id 9504, remarks 9516, input 9517 and save 9508.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Runs first so optionLabels is ready before any photo dialog can be shown.
		initPhotoSourceOptions();

		mLayout2 = new RelativeLayout(this);
		mLayout2.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView = new ScrollView(this);
		scrollView.addView(mLayout2, params);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(scrollView, layoutParams);

		// indent depends on margin, so it is set here and not at field declaration.
		rowHeight = dpToPx(40);
		hintHeight = dpToPx(25);
		indent = margin * 3;

		Bitmap bitmapBtn = BitmapUtils.loadRawBitmap(this, R.drawable.handover_bkg_defect_items);
		Bitmap uploadBtnBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.btn_create_upload_photo);

		// Row width is the background bitmap's width mapped through the 750-wide design scale, and
		// the height is derived from the bitmap for that width.
		int controlWidth = DefectReportUtil.toPxWidth750(bitmapBtn.getWidth());
		int controlHeight = DefectReportUtil.getScaledHeight(bitmapBtn, controlWidth);

		photoWidth = photoHeight = DefectReportUtil.toPxWidth750(196.0F);

		selectedLocation = new HandoverDefectItemObject();
		selectedType = new HandoverDefectItemObject();
		selectedItem = new HandoverDefectItemObject();
		selectedDefect = new HandoverDefectItemObject();

		// getParcelableExtra returns null when an extra is absent, so these three fields can end
		// up null, and onDataReady checks for that.
		selectedLocation = getIntent().getParcelableExtra("selectedLocation");
		selectedType = getIntent().getParcelableExtra("selectedType");
		selectedItem = getIntent().getParcelableExtra("selectedItem");

		Date date = Calendar.getInstance().getTime();
		// Display the current date and time
		@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", DefectReportUtil.getLocale());
		String today = formatter.format(date);
		dateLabel = DefectReportUtil.createTextView(context, today, AppConfig.hintTextSize, 0xFF686868, Typeface.BOLD);
		dateLabel.setId(9519);
		dateLabel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsDate = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
		paramsDate.addRule(RelativeLayout.BELOW, 1004);
		paramsDate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsDate.rightMargin = largeMargin + margin;
		mLayout2.addView(dateLabel, paramsDate);

		infoLabel = DefectReportUtil.createTextView(context, context.getString(R.string.please_provide_following_information), AppConfig.hintTextSize, 0xFF686868, 0);
		infoLabel.setId(9518);
		infoLabel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsHint = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, hintHeight);
		paramsHint.addRule(RelativeLayout.BELOW, 9519);
		paramsHint.leftMargin = largeMargin + margin;
		mLayout2.addView(infoLabel, paramsHint);


		locationIcon = new ImageView(this);
		locationIcon.setBackground(new BitmapDrawable(getResources(), bitmapBtn));
		locationIcon.setId(9509);
		// The background image spans the full row, and the label and value TextViews are laid over
		// it with the same BELOW rule.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(controlWidth, controlHeight);
		param.addRule(RelativeLayout.BELOW, 9518);
		mLayout2.addView(locationIcon, param);

		locationLabel = DefectReportUtil.createTextView(this, getString(R.string.handover_location), AppConfig.labelTextSize, 0xFFE77661, Typeface.BOLD);
		locationLabel.setGravity(Gravity.CENTER_VERTICAL);
		locationLabel.setPadding(indent, 0, 0, 0);
		locationLabel.setId(9501);
		// Each label takes a fifth of the row width and each value half, pushed right by indent *
		// 2. With controlWidth 700 px the label is 140 px and the value 350 px.
		RelativeLayout.LayoutParams layoutParamsLabel = new RelativeLayout.LayoutParams(controlWidth / 5, controlHeight);
		layoutParamsLabel.addRule(RelativeLayout.BELOW, 9518);
		mLayout2.addView(locationLabel, layoutParamsLabel);

		locationValue = DefectReportUtil.createTextView(this, getString(R.string.please_select), AppConfig.valueTextSize, Color.BLACK, 0);
		locationValue.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParamsLocation = new RelativeLayout.LayoutParams(controlWidth / 2, controlHeight);
		layoutParamsLocation.addRule(RelativeLayout.RIGHT_OF, 9501);//locationLabel
		layoutParamsLocation.addRule(RelativeLayout.BELOW, 9518);
		layoutParamsLocation.leftMargin = indent * 2;
		mLayout2.addView(locationValue, layoutParamsLocation);

		// Category has no click listener until onDataReady sets one, so taps before the lookup
		// finishes do nothing.
		categoryIcon = new ImageView(this);
		categoryIcon.setBackground(new BitmapDrawable(getResources(), bitmapBtn));
		categoryIcon.setId(9510);
		param = new RelativeLayout.LayoutParams(controlWidth, controlHeight);
		param.addRule(RelativeLayout.BELOW, 9509);
		mLayout2.addView(categoryIcon, param);

		categoryLabel = DefectReportUtil.createTextView(this, getString(R.string.handover_category), AppConfig.labelTextSize, 0xFFE77661, Typeface.BOLD);
		categoryLabel.setGravity(Gravity.CENTER_VERTICAL);
		categoryLabel.setPadding(indent, 0, 0, 0);
		RelativeLayout.LayoutParams paramsCatLabel = LayoutUtils.createLayoutParams(categoryLabel, 9502, controlWidth / 5, controlHeight);
		paramsCatLabel.addRule(RelativeLayout.BELOW, 9509);
		mLayout2.addView(categoryLabel, paramsCatLabel);

		categoryValue = DefectReportUtil.createTextView(this, getString(R.string.please_select), AppConfig.valueTextSize, Color.BLACK, 0);
		categoryValue.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParamsValue = new RelativeLayout.LayoutParams(controlWidth / 2, controlHeight);
		layoutParamsValue.addRule(RelativeLayout.BELOW, 9509);
		layoutParamsValue.addRule(RelativeLayout.RIGHT_OF, 9502);
		layoutParamsValue.leftMargin = indent * 2;
		mLayout2.addView(categoryValue, layoutParamsValue);

		itemsIcon = new ImageView(this);
		itemsIcon.setBackground(new BitmapDrawable(getResources(), bitmapBtn));
		itemsIcon.setId(9511);
		// Starts with ItemsClickListener. bindSelector("C", ...) replaces it with a listener that
		// opens the item list for the chosen category.
		itemsIcon.setOnClickListener(new ItemsClickListener(this));
		param = new RelativeLayout.LayoutParams(controlWidth, controlHeight);
		param.addRule(RelativeLayout.BELOW, 9510);
		mLayout2.addView(itemsIcon, param);

		itemsLabel = DefectReportUtil.createTextView(this, getString(R.string.handover_items), AppConfig.labelTextSize, 0xFFE77661, Typeface.BOLD);
		itemsLabel.setGravity(Gravity.CENTER_VERTICAL);
		itemsLabel.setPadding(indent, 0, 0, 0);
		RelativeLayout.LayoutParams paramItemLabel = LayoutUtils.createLayoutParams(itemsLabel, 9503, controlWidth / 5, controlHeight);
		paramItemLabel.addRule(RelativeLayout.BELOW, 9510);
		mLayout2.addView(itemsLabel, paramItemLabel);

		itemsValue = DefectReportUtil.createTextView(this, getString(R.string.please_select), AppConfig.valueTextSize, Color.BLACK, 0);
		itemsValue.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParamsItem = new RelativeLayout.LayoutParams(controlWidth / 2, controlHeight);
		layoutParamsItem.addRule(RelativeLayout.BELOW, 9510);
		layoutParamsItem.addRule(RelativeLayout.RIGHT_OF, 9503);
		layoutParamsItem.leftMargin = indent * 2;
		mLayout2.addView(itemsValue, layoutParamsItem);

		defectIcon = new ImageView(this);
		defectIcon.setBackground(new BitmapDrawable(getResources(), bitmapBtn));
		defectIcon.setId(9512);
		// Starts with DefectItemsClickListener. bindSelector("D", ...) replaces it with a listener
		// that opens the defect list for the chosen item.
		defectIcon.setOnClickListener(new DefectItemsClickListener(this));
		param = new RelativeLayout.LayoutParams(controlWidth, controlHeight);
		param.addRule(RelativeLayout.BELOW, 9511);
		mLayout2.addView(defectIcon, param);		

		defectLabel = DefectReportUtil.createTextView(this, getString(R.string.handover_defect), AppConfig.labelTextSize, 0xFFE77661, Typeface.BOLD);
		defectLabel.setGravity(Gravity.CENTER_VERTICAL);
		defectLabel.setPadding(indent, 0, 0, 0);
		RelativeLayout.LayoutParams paramDefectLabel = LayoutUtils.createLayoutParams(defectLabel, 9504, controlWidth / 5, controlHeight);
		paramDefectLabel.addRule(RelativeLayout.BELOW, 9511);
		mLayout2.addView(defectLabel, paramDefectLabel);	

		defectValue = DefectReportUtil.createTextView(this, getString(R.string.please_select), AppConfig.valueTextSize, Color.BLACK, 0);
		defectValue.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParamsDefect = new RelativeLayout.LayoutParams(controlWidth / 2, controlHeight);
		layoutParamsDefect.addRule(RelativeLayout.BELOW, 9511);
		layoutParamsDefect.addRule(RelativeLayout.RIGHT_OF, 9504);
		layoutParamsDefect.leftMargin = indent * 2;
		mLayout2.addView(defectValue, layoutParamsDefect);

		photoLabel = DefectReportUtil.createTextView(this, getString(R.string.upload_image_optional), AppConfig.labelTextSize, 0xFFE77661, Typeface.BOLD);
		photoLabel.setGravity(Gravity.CENTER_VERTICAL);
		photoLabel.setPadding(indent, 0, 0, 0);
		RelativeLayout.LayoutParams paramPhotoLabel = LayoutUtils.createLayoutParams(photoLabel, 9515, controlWidth / 5, controlHeight);
		// The photo row hangs below the defect label (9504), not the defect icon, and both share
		// the same top.
		paramPhotoLabel.addRule(RelativeLayout.BELOW, 9504);
		mLayout2.addView(photoLabel, paramPhotoLabel);	

		photoIcon = new ImageView(this);
		photoIcon.setImageBitmap(uploadBtnBitmap);
		photoIcon.setId(9514);
		// Taps lead into the permission and photo source flow, with ensurePermissions and
		// showPhotoSourceDialog taking callers from outside this class.
		photoIcon.setOnClickListener(new PhotoUploadClickListener(this));
	    param = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
	    param.addRule(RelativeLayout.BELOW, 9504);
	    param.addRule(RelativeLayout.RIGHT_OF, 9515);
	    // Pushes the photo slot down by two margins from the bottom of the defect label.
	    param.topMargin = margin + margin;
		mLayout2.addView(photoIcon, param);

		remarksLabel = DefectReportUtil.createTextView(this, getString(R.string.facility_remarks), AppConfig.labelTextSize, 0xFFE77661, Typeface.BOLD);
		remarksLabel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramRemarkLabel = LayoutUtils.createLayoutParams(remarksLabel, 9516, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramRemarkLabel.addRule(RelativeLayout.BELOW, 9514);
		paramRemarkLabel.leftMargin = indent;
		paramRemarkLabel.topMargin = largeMargin;
		mLayout2.addView(remarksLabel, paramRemarkLabel);		

		descriptionInput = DefectReportUtil.createEditText(this, null, AppConfig.inputTextSize, 0xFF686868, 0);
		descriptionInput.setId(9517);
		descriptionInput.setBackgroundColor(Color.WHITE);
		descriptionInput.setTypeface(null, Typeface.NORMAL);
		descriptionInput.setGravity(Gravity.LEFT | Gravity.TOP);
		descriptionInput.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
		descriptionInput.setBackgroundResource(R.drawable.edit_border);
		descriptionInput.setHintTextColor(0xFFD1D1D1);
		descriptionInput.setHint(R.string.please_describe_in_detail);
		descriptionInput.setMaxLines(5);
		// The length filter caps the remark at 70 characters, including line breaks, whatever
		// maxLines allows.
		InputFilter filter = new InputFilter.LengthFilter(70);
		descriptionInput.setFilters(new InputFilter[]{filter});	
		descriptionInput.setOnTouchListener(new DescriptionTouchListener(this));

		// Width is the screen width less an indent on each side. With screenWidth 1080 and margin
		// 10, indent is 30 and the box is 1020 px wide, 100 dp tall.
		RelativeLayout.LayoutParams paramsInput = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - indent * 2, dpToPx(100));
		paramsInput.addRule(RelativeLayout.BELOW, 9516);
		paramsInput.topMargin = margin;
		paramsInput.leftMargin = indent;
		paramsInput.rightMargin = indent;
		paramsInput.bottomMargin = indent;
		mLayout2.addView(descriptionInput, paramsInput);
		
		saveButton = DefectReportUtil.createTextView(this, getString(R.string.handover_save), AppConfig.inputTextSize, 0xFFFFFFFF, Typeface.BOLD);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setBackgroundColor(0xFFDF8B5C);
		saveButton.setId(9508);
		saveButton.setPadding(0, 0, 0, 0);
		saveButton.setOnClickListener(new SaveClickListener(this));
		// Same width as the remark box and centred, with a top gap of four large margins below it.
		RelativeLayout.LayoutParams paramsRegister = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - indent * 2, titleButtonSize);
		paramsRegister.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsRegister.addRule(RelativeLayout.BELOW, 9517);
		paramsRegister.leftMargin = indent;
		paramsRegister.topMargin = largeMargin * 4;
		paramsRegister.bottomMargin = margin * 2;
		mLayout2.addView(saveButton, paramsRegister);

		// The root layout and the scroll content each get their own touch listener, for hiding the
		// keyboard and for the scroll content.
		rootLayout.setOnTouchListener(new HideKeyboardOnTouchListener(this));
		mLayout2.setOnTouchListener(new ScrollTouchListener(this));

		// Runs on the shared thread pool with the session id. This activity is passed as both the
		// context and the DefectLookUpCallback.
		loadTask = new DefectLookUpTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DefectReportUtil.sessionId);
	}

	/**
	 * Deletes every tracked capture file before tearing down. Blank paths and missing files are
	 * skipped, and a failed delete is ignored apart from the missing log line.
	 */
	@Override
	public void onDestroy() {
	    Log.i(TAG, "onDestroy");
		for (String srcPath : tempFiles) {
			if(BitmapUtils.isBlank(srcPath)) continue;
			var srcFile = new File(srcPath);
			if(srcFile.exists()) {
				if(srcFile.delete()) {
					Log.d(TAG, "file Deleted :" + srcPath);
				}
			}
		}
		super.onDestroy();
		// Cancels with interrupt allowed, and clears the field so the task is not kept referenced.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Handles request 100 from ensurePermissions. Only grantResults[0], the camera entry because
	 * it is requested first, decides whether the photo dialog opens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showPhotoSourceDialog();
			} else if(!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)
					|| !((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				var alertDlg = new AlertDialog.Builder(context).create();
				alertDlg.setMessage(context.getString(R.string.without_camera_permission));
				alertDlg.setCancelable(false);
				alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.go_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Open this app's settings page
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getSettingsContext(HandoverCreateDefect.this).getPackageName(), null));
								// Needed because the settings screen is started with a new task
								// flag, so it opens as its own task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						});
				// The negative button only closes the dialog.
				alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no_thx),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDlg.show();
			}
		}
	}

	// Static accessors for the activity's context
	public static Context getOwnerContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	public static Context getHostContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	public static Context getActivityContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	public static Context getScreenContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	public static Context getPageContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	/**
	 * Used by the settings button to get the package name for the app details screen.
	 */
	public static Context getSettingsContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	public static Context getImageContext(HandoverCreateDefect defect) {
		return defect.context;
	}

	/**
	 * Type "C" loads the children of a category code and binds itemsIcon to a panel in mode 3.
	 * Type "D" loads the children of an item code and binds defectIcon to mode 4. Matching ignores
	 * case, and any other type does nothing. The DAO is queried and closed at once, so the click
	 * handlers only use the lists captured here.
	 */
	public void bindSelector(String type, String code) {
		if (type.equalsIgnoreCase("C")) {
			var dao = new HandoverDefectDao(context,  DefectReportUtil.getTermHoVersion(context));
			var listItems = dao.findByParent(code);

			Log.d(TAG, LayoutUtils.newBuilder("listItems.size: ").append(String.valueOf(listItems.size())).toString());
			dao.close();

			itemsIcon.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("UseRequireInsteadOfGet")
				public void onClick(View v) 
				{
					Log.i(TAG, "--- imgSelectItems button pressed ---");

					// Scrolls the form back to the top so the panel opens over the selector rows.
					scrollView.smoothScrollTo(0, 0);
					infoLabel.measure(0,0);

					// The height is one hint row plus one selector row. With hintHeight 50 and
					// rowHeight 80 px that is 130 px.
					int popupMaxHeight = hintHeight + rowHeight;

					// The cast needs the clicked view's context to be this activity, which holds
					// because every view is created with this.
					var panel = new HandoverDefectPanel((HandoverCreateDefect)v.getContext(), listItems, 3);
					panel.show(rootLayout, popupMaxHeight);
				}
			});	

		} else if (type.equalsIgnoreCase("D")) {
			var dao = new HandoverDefectDao(context,  DefectReportUtil.getTermHoVersion(context));
			var listDesc = dao.findByParent(code);

			Log.d(TAG, LayoutUtils.newBuilder("listDesc.size: ").append(String.valueOf(listDesc.size())).toString());
			dao.close();

			defectIcon.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("UseRequireInsteadOfGet")
				public void onClick(View v) 
				{
					Log.i(TAG, "--- imgSelectDefect button pressed ---");

					scrollView.smoothScrollTo(0, 0);
					infoLabel.measure(0,0);

					int popupMaxHeight = hintHeight + rowHeight;

					var panel = new HandoverDefectPanel((HandoverCreateDefect)v.getContext(), listDesc, 4);
					panel.show(rootLayout, popupMaxHeight);
				}
			});	
		}
	}

	/**
	 * If either camera or storage permission is missing, both are requested together under code
	 * 100 and the answer arrives in onRequestPermissionsResult. Otherwise the photo dialog opens
	 * at once.
	 */
	public static void ensurePermissions(HandoverCreateDefect defect) {
		if (ContextCompat.checkSelfPermission(defect.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(defect.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) defect.context,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					100);
		} else {
			defect.showPhotoSourceDialog();
		}
	}

	/**
	 * The order sets the meaning of each choice: index 0 opens the camera, 1 the gallery, and 2
	 * cancels.
	 */
	private void initPhotoSourceOptions(){
		optionLabels = new ArrayList<>();
        optionLabels.add(getString(R.string.take_photo));
        optionLabels.add(getString(R.string.choose_from_library));
        optionLabels.add(getString(R.string.cancel));
	}

	//for Photo Source
	public void showPhotoSourceDialog() {
		// Ignores calls while a dialog from an earlier call has not been dismissed.
		if(choiceDialogBuilder != null) return;
		choiceDialogBuilder = new AlertDialog.Builder(context);
		choiceDialogBuilder.setCancelable(false);
		choiceDialogBuilder.setItems(optionLabels.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A choice is matched by comparing its label text with the label at the fixed
				// position from initPhotoSourceOptions.
				if (optionLabels.get(which).equals(optionLabels.get(0))) {
					// Launch camera
					Intent takePictureIntent = new Intent(HandoverCreateDefect.this, TextureCamera2Activity.class);
					File photoFile = null;
					try {
						// Making the file also records its path in tempFiles, so onDestroy deletes
						// it whether or not the capture succeeds.
						photoFile = createTempImageFile("defect_img");
						// The authority string has to match the FileProvider declared for the app,
						// or getUriForFile throws.
						captureUri = FileProvider.getUriForFile(context, "com.syralio.homeEasy.fileProvider", photoFile);
					} catch (IOException e) {
						e.printStackTrace();
						// With no capture file the camera is not opened.
						return;
					}
					takePictureIntent.addFlags(0);
					// The camera activity is given captureUri to write into, so onActivityResult
					// reads the image from there and not from the returned data.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					// If no activity resolves the intent, nothing is launched and captureUri is
					// left set without being used.
					if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
						startActivityForResult(takePictureIntent, 1);
					}
				} else if (optionLabels.get(which).equals(optionLabels.get(1))) {
					// Launch gallery
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The chooser is titled with the gallery label, and its result comes back as
					// request 2.
					startActivityForResult(Intent.createChooser(intent, optionLabels.get(which)), 2);
				} else if (optionLabels.get(which).equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		// Clearing the builder on dismiss lets the next showPhotoSourceDialog call build a new
		// dialog.
		choiceDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(@NonNull DialogInterface dialog) {
				choiceDialogBuilder = null;
			}
		});
		choiceDialogBuilder.show();
	}


	/**
	 * Runs the DAO queries for types "A" (locations) and "B" (categories) on the calling thread,
	 * then posts the view work to the UI thread. The lists are captured by the listeners, and the
	 * DAO is closed before any click.
	 */
	@Override
	public void onDataReady() 
	{
		var dao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
		var listLocation = dao.findByType("A");
		var listType = dao.findByType("B");

		Log.d(TAG, LayoutUtils.newBuilder("listLocation.size: ").append(String.valueOf(listLocation.size())).toString());
		Log.d(TAG, LayoutUtils.newBuilder("listType.size: ").append(String.valueOf(listType.size())).toString());
		dao.close();

		runOnUiThread(new Runnable() {
			public void run() {
				// Panel mode 1 is locations and mode 2 is categories, matching the 3 and 4 used by
				// bindSelector.
				locationIcon.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("UseRequireInsteadOfGet")
					public void onClick(View v) 
					{
						Log.i(TAG, "--- imgSelectLocation button pressed ---");
						scrollView.smoothScrollTo(0, 0);

						var panel = new HandoverDefectPanel((HandoverCreateDefect)v.getContext(), listLocation, 1);

						panel.show(rootLayout, rowHeight + hintHeight);
					}
				});

				categoryIcon.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("UseRequireInsteadOfGet")
					public void onClick(View v) 
					{
						Log.i(TAG, "--- imgSelectType button pressed ---");
						scrollView.smoothScrollTo(0, 0);

						var panel = new HandoverDefectPanel((HandoverCreateDefect)v.getContext(), listType, 2);

						panel.show(rootLayout, rowHeight + hintHeight);
					}
				});
			}
		});


		// Posted after the listener runnable, so it runs after it. It shows the names of the
		// intent-supplied selections and rebinds the dependent selectors.
		runOnUiThread(new Runnable() {
			public void run() {
				// A selection without a code counts as unset and keeps its "please select" text.
				if (selectedLocation != null && selectedLocation.code != null)
				{
					String s1 = selectedLocation.getLocalizedName();
					locationValue.setText(s1);
				}

				if (selectedType != null && selectedType.code != null)
				{
					String s1 = selectedType.getLocalizedName();
					categoryValue.setText(s1);

					// The category code is the parent for the item list, so item choices are only
					// narrowed when a category was passed in.
					bindSelector("C", selectedType.code);
				}

				if (selectedItem != null && selectedItem.code != null)
				{
					String s1 = selectedItem.getLocalizedName();
					itemsValue.setText(s1);
						
					// The item code is the parent for the defect list, and this runs only when an
					// item was passed in.
					bindSelector("D", selectedItem.code);
				}
			}
		});	
	}

	@Override
	public void onDataError() {
	}


	/**
	 * The name is the type, an underscore, the current millis and another underscore, for example
	 * "defect_img_<millis>_". createTempFile adds unique characters and ".jpg" in the homeEasy
	 * folder of the external cache dir.
	 */
	public final File createTempImageFile(String type) throws IOException {
		// Create an image file name
		String imageFileName = type + "_" + String.valueOf(System.currentTimeMillis()) + "_";
		// Use the app's external cache directory
		var cacheDir = context.getExternalCacheDir().getAbsolutePath() + "/homeEasy/";
		File storageDir = new File(cacheDir);
		// Creates the folder on first use, since createTempFile needs an existing directory.
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Remember the file so it is deleted in onDestroy
		if(! BitmapUtils.isBlank(image.getAbsolutePath())) {
			// Recorded here so every file this method makes is deleted in onDestroy.
			tempFiles.add(image.getAbsolutePath());
		}
		return image;
	}
}
