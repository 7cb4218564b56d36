/*
 * Static helpers used across the app, all sharing class-level state. Session fields come from a
 * login JSON response, from a mix of a response and a DefaultSettings object, or from saved
 * settings alone. initDeviceState records screen metrics, creates the bitmap cache, resolves the
 * language (stored preference first, then device locale) and applies it to resources. It must run
 * before getCachedBitmap, which reads bitmapCache, and before the toPx helpers, which return 0
 * while the screen size is still 0. The rest are bitmap decoding, view and dialog factories, job
 * scheduling, reflection helpers and argument range checks.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.util.submitDefectJobService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SessionState so that setResultStatus and applySavedLogin can write the inherited static
 * status that other code reads.
 */
public class DefectReportUtil extends SessionState {
	//////////////////////////////////////////////
	// API call parameters
	//////////////////////////////////////////////
	public static String memberId = null;
	/**
	 * Session fields are overwritten as a group by applyLoginResponse, applyResponse or
	 * applySavedLogin, and stay null until one of them runs.
	 */
	public static String propertyId = null;
	public static String contactNum = null;
	public static String contactName = null;
	public static String propertyNameEn = null;
	public static String propertyNameZhs = null;
	public static String propertyNameZht = null;
	public static String sessionId = null;
	public static int propertyAccessType = 0;

	/**
	 * Null until initDeviceState resolves it. The language checks and getLangCode, getLocale and
	 * getPropertyName treat null like any value that is not Zht or Zhs, so they fall back to
	 * English.
	 */
	public static AppLanguage language;
	/**
	 * Set once by initAppContext to the application context. volatile makes a write on one thread
	 * visible to readers on other threads.
	 */
	public static volatile Context appContext;

	/**
	 * Fields are assigned one at a time, so if a later key is missing, getString or getInt throws
	 * JSONException after the earlier fields have already been overwritten.
	 */
	public static void applyLoginResponse(JSONObject response)
			throws JSONException {
		setResultStatus(response.getString("result"));
		sessionId = response.getString("sessionId");
		propertyNameZhs = response.getString("propertyNameZhs");
		propertyNameZht = response.getString("propertyNameZht");
		propertyNameEn = response.getString("propertyNameEn");
		propertyId = response.getString("propertyId");
		contactNum = response.getString("contactNum");
		contactName = response.getString("contactName");
		memberId = response.getString("memberId");
		propertyAccessType = response.getInt("propertyAccessType");
	}
	/**
	 * Only result, contactNum, contactName and propertyAccessType come from the response. The
	 * session id, property names and member id are copied from params.
	 */
	public static void applyResponse(JSONObject response,
			DefaultSettings params) throws JSONException {
		DefectReportUtil.setResultStatus(response.getString("result"));
		DefectReportUtil.sessionId = params.sessionId;
		DefectReportUtil.propertyNameZhs = params.propertyNameZhs;
		DefectReportUtil.propertyNameZht = params.propertyNameZht;
		DefectReportUtil.propertyNameEn = params.propertyNameEn;
		DefectReportUtil.propertyId = params.propertyId;
		DefectReportUtil.contactNum = response.getString("contactNum");
		DefectReportUtil.contactName = response.getString("contactName");
		DefectReportUtil.memberId = params.memberId;
		DefectReportUtil.propertyAccessType = response.getInt("propertyAccessType");
	}

	/**
	 * Maps server codes to statuses: "1" to SUCCESS, "2" to FAILED, "4" to LOGOUT, "6" to SUSPEND.
	 * Any other string, including an empty one, gives ERROR. A null argument throws
	 * NullPointerException at the first comparison.
	 */
	public static void setResultStatus(String statusStr) {
		ResultStatus status;
		if (statusStr.equalsIgnoreCase("1"))
			status = ResultStatus.SUCCESS;
		else if (statusStr.equalsIgnoreCase("2"))
			status = ResultStatus.FAILED;
		else if (statusStr.equalsIgnoreCase("4"))
			status = ResultStatus.LOGOUT;
		else if (statusStr.equalsIgnoreCase("6"))
			status = ResultStatus.SUSPEND;
		else
			status = ResultStatus.ERROR;
		SessionState.status = status;
	}

	/**
	 * Builds a single line in the form "Android <release> / <manufacturer> - <model>" from the
	 * Build constants.
	 */
	public static String getDeviceInfo() {
		return "Android " + Build.VERSION.RELEASE + " / " + Build.MANUFACTURER
				+ " - " + Build.MODEL;
	}

	/**
	 * Stores the current wall-clock time in milliseconds in AppConfig.
	 */
	public static void updateTimestamp() {
		Log.i("DefectReportUtil", "updateTimestamp");
		AppConfig.lastActivityTimestamp = System.currentTimeMillis();
	}

	//////////////////////////////////////////////
	// Screen adjustment
	//////////////////////////////////////////////
	public static int screenWidth;
	/**
	 * Raw pixel sizes of the default display. They stay 0 until initDeviceState runs.
	 */
	public static int screenHeight;
	public static float screenDensity;

	public static boolean isLargeScreen;
	/**
	 * Set true only when the network operator name is exactly "Android".
	 */
	public static boolean isEmulator;

	/**
	 * Steps run in order: display metrics, large-screen and emulator flags, a fresh bitmap cache,
	 * language resolution, then updateLocale. Calling it again replaces bitmapCache, so every
	 * cached entry is dropped.
	 */
	public static void initDeviceState(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
		isLargeScreen = isLargeScreen(activity);
		TelephonyManager telmgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telmgr.getNetworkOperatorName();
		Log.d("Device", "networkOperator: " + operator);
		isEmulator = "Android".equals(operator);
		Log.i("DefectReportUtil", "screen size: " + screenWidth + " x "
				+ screenHeight + "; density: " + screenDensity + "; large: "
				+ isLargeScreen + "; emulator: " + isEmulator);

		// Init
		bitmapCache = new SparseArray<WeakReference<Bitmap>>();

		// Language
		if (DefectReportUtil.language == null
				|| DefectReportUtil.language == AppLanguage.AppLangNil) {
			// The preference holds an enum ordinal, and the default 0 picks the first declared
			// AppLanguage constant. A stored ordinal beyond the enum's size throws
			// ArrayIndexOutOfBoundsException.
			SharedPreferences sp = activity.getSharedPreferences(
					"pref", Context.MODE_PRIVATE);
			int langId = sp.getInt("lang", 0);
			DefectReportUtil.language = AppLanguage.values()[langId];
		}
		Log.i("DefectReportUtil", "lang from pref: "
				+ DefectReportUtil.language);
		// Runs only when no usable stored choice exists. An exact zh with no country gives Zht,
		// and zh_CN matches SIMPLIFIED_CHINESE and gives Zhs. Any non-Chinese language gives
		// English. Other zh variants use the country: CN gives Zhs, and anything else (for example
		// zh_TW) gives Zht.
		if (language == AppLanguage.AppLangNil) {
			Locale defaultLocale = Locale.getDefault();
			Log.i("LocaleUtil", "Default Locale: " + defaultLocale);
			if (defaultLocale.equals(Locale.CHINESE)) {
				Log.d("LocaleUtil", "equals TRADITIONAL_CHINESE");
				DefectReportUtil.language = AppLanguage.AppLangZht;
			} else if (defaultLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
				Log.d("LocaleUtil", "equals SIMPLIFIED_CHINESE");
				DefectReportUtil.language = AppLanguage.AppLangZhs;
			} else if (!defaultLocale.getLanguage().equalsIgnoreCase("zh")) {
				Log.d("LocaleUtil", "use default English");
				DefectReportUtil.language = AppLanguage.AppLangEn;
			} else {
				if (defaultLocale.getCountry().equalsIgnoreCase("CN")) {
					language = AppLanguage.AppLangZhs;
				} else {
					language = AppLanguage.AppLangZht;
				}
			}
			Log.i("LocaleUtil", "langId: " + DefectReportUtil.language);
			// Persisting the detected language lets the next start read it from preferences and
			// skip locale detection.
			saveLang(activity, DefectReportUtil.language);
		}
		updateLocale(activity);
	}

	public static boolean isTraditionalChinese() {
		return DefectReportUtil.language == AppLanguage.AppLangZht;
	}

	/**
	 * Chooses the property name that matches the current language. Null or English language
	 * returns propertyNameEn.
	 */
	public static String getPropertyName() {
		return isTraditionalChinese() ? propertyNameZht
				: isSimplifiedChinese() ? propertyNameZhs : propertyNameEn;
	}

	public static boolean isSimplifiedChinese() {
		return DefectReportUtil.language == AppLanguage.AppLangZhs;
	}

	public static boolean isEnglish() {
		return DefectReportUtil.language == AppLanguage.AppLangEn;
	}

	/**
	 * Gives "zht", "zhs" or "en"; anything other than the two Chinese values maps to "en".
	 */
	public static String getLangCode() {
		return DefectReportUtil.language == AppLanguage.AppLangZht ? "zht"
				: DefectReportUtil.language == AppLanguage.AppLangZhs ? "zhs"
						: "en";
	}

	public static Locale getLocale() {
		return DefectReportUtil.language == AppLanguage.AppLangZht ? Locale.TRADITIONAL_CHINESE
				: DefectReportUtil.language == AppLanguage.AppLangZhs ? Locale.SIMPLIFIED_CHINESE
						: Locale.ENGLISH;
	}

	/**
	 * Sets both the JVM default locale and the resource configuration. Resources loaded afterwards
	 * through this context use the chosen language.
	 */
	public static void updateLocale(Context context) {
		Locale locale = getLocale();
		Locale.setDefault(locale);
		Log.i("LocaleUtil", "update locale: " + locale.toString());
		Configuration config = new Configuration();
		config.locale = locale;
		Resources resources = context.getResources();
		resources.updateConfiguration(config, null);
	}

	/**
	 * The value is stored as the enum ordinal, so reordering AppLanguage constants changes the
	 * meaning of values already saved. commit writes synchronously on the calling thread.
	 */
	public static void saveLang(Context context, AppLanguage lang) {
		if (lang == null) {
			Log.e("LocaleUtil", "saveLangId langId is null");
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lang", lang.ordinal());
		editor.commit();
	}

	/**
	 * Scales a length designed for a 640-pixel-wide layout to the real width and rounds half up.
	 * With a width of 1080, an input of 100 gives 168.75 + 0.5, which truncates to 169.
	 */
	public static int toPxWidth640(float dp) {
		return ((int) (screenWidth * dp / 640.0f + 0.5));
	}

	/**
	 * Same scaling against a 750-wide design. With a width of 1080, an input of 75 gives 108.
	 */
	public static int toPxWidth750(float dp) {
		return ((int) (screenWidth * dp / 750.0f + 0.5));
	}

	/**
	 * Same scaling against an 1136-high design, using screenHeight.
	 */
	public static int toPxHeight1136(float dp) {
		return ((int) (screenHeight * dp / 1136.0f + 0.5));
	}

	/**
	 * Doubles the scaled size on large screens. For example, size 10 with scale 1.5 gives 15, or
	 * 30 on a large screen.
	 */
	public static float scaleForScreen(Context context, float size, float scale) {
		return size * scale * (isLargeScreen(context) ? 2 : 1);
	}

	/**
	 * True for the LARGE and XLARGE size classes only. SMALL, NORMAL and UNDEFINED return false.
	 */
	public static boolean isLargeScreen(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return true;
		}
		return false;
	}

	//////////////////////////////////////////////
	// Bitmap uses
	//////////////////////////////////////////////
	public static SparseArray<WeakReference<Bitmap>> bitmapCache;

	/**
	 * Converts the bitmap's allocation to mebibytes. For example, 4,194,304 bytes gives 4.0.
	 */
	public static double getBitmapMegabytes(Bitmap bitmap) {
		return (double) bitmap.getAllocationByteCount() / 1024 / 1024;
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, the second decodes pixels at the
	 * given sample size. BitmapFactory may round the sample size down to a power of two.
	 */
	public static Bitmap decodeSampled(Context ctx, Uri imageUri,
			int inSampleSize) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass returns no pixels. The stream is opened a second time because the
		// first one has been consumed; each is closed after its pass. A missing URI throws
		// FileNotFoundException from the first open.
		options.inJustDecodeBounds = true;
		try (InputStream in = ctx.getContentResolver().openInputStream(imageUri)) {
			BitmapFactory.decodeStream(in, null, options);
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		try (InputStream in = ctx.getContentResolver().openInputStream(imageUri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/**
	 * Tries sample sizes 2, 4, 6 and so on up to 16, so it decodes at most eight times, stopping
	 * once the bitmap is 1 MB or smaller. An IOException is printed and the method returns null.
	 */
	public static Bitmap loadUploadBitmap(Context ctx, Uri imageUri) {
		try {
			int inSampleSize = 2;
			Bitmap bitmap = decodeSampled(ctx, imageUri, inSampleSize);
			Log.d("DefectReportUtil", "getUploadBitmap size: "
					+ getBitmapMegabytes(bitmap));
			// Halve again until the image is at most 1 MB or the sample size reaches 16
			while (getBitmapMegabytes(bitmap) > 1.0
					&& inSampleSize < 16) {
				inSampleSize = inSampleSize + 2;
				bitmap = decodeSampled(ctx, imageUri, inSampleSize);
				Log.d("DefectReportUtil", "getUploadBitmap inSampleSize: "
						+ inSampleSize);
				Log.d("DefectReportUtil", "getUploadBitmap re-size: "
						+ getBitmapMegabytes(bitmap));
			}
			// Landscape images are turned 90 degrees so the result is taller than it is wide.
			// Square images are left as they are.
			Matrix m = new Matrix();
			if (bitmap.getWidth() > bitmap.getHeight()) {
				m.postRotate(90);
			}
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Entries are weak references keyed by resource id, so the garbage collector may clear a
	 * bitmap. A cleared or missing entry is reloaded and stored again.
	 */
	public static Bitmap getCachedBitmap(Context ctx, int bitmapResId) {
		WeakReference<Bitmap> ref = bitmapCache.get(bitmapResId);
		Bitmap bitmap = ref != null ? ref.get() : null;
		if (bitmap == null) {
			bitmap = BitmapUtils.loadRawBitmap(ctx, bitmapResId);
			bitmapCache.put(bitmapResId, new WeakReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	//////////////////////////////////////////////
	// Bundle save/restore state
	//////////////////////////////////////////////
	public static void dial(final Context ctx, final String number) {
		Log.d("DefectReportUtil", "contact : " + number);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("tel:" + number));
		ctx.startActivity(i);
	}

	/**
	 * Only null or zero length counts as empty, so a string of spaces is not empty.
	 */
	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence value) {
		return !isEmpty(value);
	}

	/**
	 * Returns 1 when the key has never been stored.
	 */
	public static int getTermHoVersion(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		return sp.getInt("term_ho_ver", 1);
	}

	public static void savePromptCount(Context ctx, int count) {
		SharedPreferences sp = ctx.getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("prompt_count", count);
		editor.commit();
	}

	/**
	 * Builds a job that may start no earlier than one hour from now and is persisted across
	 * reboots. Scheduling again with the same job id replaces any pending job with that id. Only
	 * the result code is logged.
	 */
	public static void scheduleDefectJob(Context ctx) {
		JobInfo job = new JobInfo.Builder(
				1102,
				new ComponentName(ctx, submitDefectJobService.class))
				.setMinimumLatency(DateUtils.HOUR_IN_MILLIS)
				.setPersisted(true).build();
		JobScheduler jobScheduler = (JobScheduler) ctx
				.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		int rst = jobScheduler.schedule(job);
		if (rst == JobScheduler.RESULT_SUCCESS) {
			Log.i("DefectReportUtil", "JobScheduler build success");
		} else {
			Log.i("DefectReportUtil", "JobScheduler build error");
		}
	}

	/**
	 * Inserts the bitmap into the shared image store with the title "image" and returns the
	 * content URI string that MediaStore returns, parsed into a Uri.
	 */
	public static Uri saveBitmapToMedia(Context ctx, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
				bitmap, "image", null);
		return Uri.parse(path);
	}

	public static void deleteUri(Context ctx, Uri uri) {
		ctx.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Marks the session as SUCCESS without any server response and copies every session field from
	 * the saved settings.
	 */
	public static void applySavedLogin(DefaultSettings params) throws JSONException {
		status = ResultStatus.SUCCESS;
		DefectReportUtil.sessionId = params.sessionId;
		DefectReportUtil.propertyNameZhs = params.propertyNameZhs;
		DefectReportUtil.propertyNameZht = params.propertyNameZht;
		DefectReportUtil.propertyNameEn = params.propertyNameEn;
		DefectReportUtil.propertyId = params.propertyId;
		DefectReportUtil.contactNum = params.contactNum;
		DefectReportUtil.contactName = params.contactName;
		DefectReportUtil.memberId = params.memberId;
		DefectReportUtil.propertyAccessType = params.propertyAccessType;
	}

	/**
	 * The first call wins. Later calls keep the stored context, which is the application context
	 * and so outlives any activity.
	 */
	public static void initAppContext(Context ctx) {
		if (appContext == null) {
			appContext = ctx.getApplicationContext();
		}
	}

	public static TextView createTextView(final Context context,
			CharSequence text, final float textSize, final int textColor,
			final int textStyle) {
		final TextView textView = new TextView(context);
		DefectReportUtil.styleTextView(textView, text, textSize, textColor, textStyle);
		return textView;
	}

	/**
	 * Same styling as createTextView, plus a click listener attached to the field.
	 */
	public static EditText createEditText(final Context context,
			CharSequence text, final float textSize, final int textColor,
			final int textStyle) {
		final EditText editText = new EditText(context);
		DefectReportUtil.styleTextView(editText, text, textSize, textColor, textStyle);
		editText.setOnClickListener(new EditTextClickListener());
		return editText;
	}

	/**
	 * Null or empty text leaves the view's current text. A size of 0 or less keeps the current
	 * size. A style of 0 is skipped, so passing the normal style leaves the existing typeface. The
	 * color is always applied.
	 */
	public static void styleTextView(final TextView textView,
			CharSequence text, final float textSize, final int textColor,
			final int textStyle) {
		if (text != null && !DefectReportUtil.isEmpty(text.toString())) {
			textView.setText(text);
		}
		if (textSize > 0) {
			textView.setTextSize(textSize);
		}
		textView.setTextColor(textColor);
		if (textStyle > 0) {
			textView.setTypeface(null, textStyle);
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its single positive button. A
	 * titleRes of 0 means no title. The caller must show the returned dialog.
	 */
	public static AlertDialog createErrorDialog(final Context context,
			final int titleRes, final int messageRes, final int labelRes) {
		final CharSequence message = context.getText(messageRes);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setIcon(android.R.drawable.stat_notify_error);
		if (titleRes > 0) {
			dialog.setTitle(titleRes);
		}
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getText(labelRes),
				new DismissListener());

		return dialog;
	}

	/**
	 * Any failure, such as an unknown package or a missing bundle, is caught and returns null.
	 */
	public static String getMetaData(final Context ctx, final String key) {
		try {
			final ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			return appInfo.metaData.getString(key);
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * A null bitmap gives a button with a transparent background instead of the default one.
	 */
	public static Button createImageButton(Context context, Bitmap bitmap) {
		final Button imageButton = new Button(context);
		if (bitmap == null) {
			imageButton.setBackgroundColor(Color.TRANSPARENT);
		} else {
			imageButton.setBackgroundDrawable(new BitmapDrawable(context
					.getResources(), bitmap));
		}
		return imageButton;
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked IllegalArgumentException, so
	 * callers need no try block.
	 */
	public static Class<?> loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * In the error state the field gets the red border, takes focus, and the optional scroll view
	 * scrolls to the field's top. Otherwise it gets the normal border.
	 */
	public static void setErrorState(final TextView te,
			final ScrollView scrollView, final boolean isError) {
		if (isError) {
			te.setBackgroundResource(R.drawable.red_edit_border);
			te.requestFocus();
			if (scrollView != null) {
				scrollView.scrollTo(0, te.getTop());
			}
		} else {
			te.setBackgroundResource(R.drawable.edit_border);
		}
	}

	/**
	 * The primitive type always matches, and the boxed class matches only when isBoxed is true.
	 * The same rule holds for each is*Type method below. For example, isIntType(Integer.class,
	 * false) is false.
	 */
	public static boolean isByteType(Class<?> fType, boolean isBoxed) {
		return (fType == Byte.TYPE)
				|| (isBoxed && (fType == Byte.class ? true : false));
	}

	public static boolean isBooleanType(Class<?> fType, boolean isBoxed) {
		return (fType == Boolean.TYPE)
				|| (isBoxed && (fType == Boolean.class ? true : false));
	}

	public static boolean isShortType(Class<?> fType, boolean isBoxed) {
		return (fType == Short.TYPE)
				|| (isBoxed && (fType == Short.class ? true : false));
	}

	public static boolean isIntType(Class<?> fType, boolean isBoxed) {
		return (fType == Integer.TYPE)
				|| (isBoxed && (fType == Integer.class ? true : false));
	}

	public static boolean isLongType(Class<?> fType, boolean isBoxed) {
		return (fType == Long.TYPE)
				|| (isBoxed && (fType == Long.class ? true : false));
	}

	public static boolean isFloatType(Class<?> fType, boolean isBoxed) {
		return (fType == Float.TYPE)
				|| (isBoxed && (fType == Float.class ? true : false));
	}

	public static boolean isDoubleType(Class<?> fType, boolean isBoxed) {
		return (fType == Double.TYPE)
				|| (isBoxed && (fType == Double.class ? true : false));
	}

	public static boolean isCharType(Class<?> fType, boolean isBoxed) {
		return (fType == Character.TYPE)
				|| (isBoxed && (fType == Character.class ? true : false));
	}

	/**
	 * Walks up the superclasses and inserts each one at index 0, so the list runs from root to
	 * leaf. The walk stops at the first non-droidparts class found after a droidparts one, and
	 * that class is included, or else after Object. For A extends org.droidparts.B extends Object,
	 * the result is [Object, B, A].
	 */
	public static ArrayList<Class<?>> getClassHierarchy(Class<?> leafClass) {
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		boolean isDroidParts = false;
		while (true) {
			classes.add(0, leafClass);
			boolean nextIsDroidParts = leafClass.getName().startsWith(
					"org.droidparts");
			if (isDroidParts && !nextIsDroidParts) {
				break;
			}
			leafClass = leafClass.getSuperclass();
			if (leafClass == null) {
				break;
			}
			isDroidParts = nextIsDroidParts;
		}
		return classes;
	}

	/**
	 * Keeps the aspect ratio and rounds half up. For a 400x300 bitmap and a width of 200, the
	 * ratio is 0.75 and the result is 150.
	 */
	public static int getScaledHeight(Bitmap bitmap, int scaledWidth) {
		float originWidth = bitmap.getWidth();
		float originHeight = bitmap.getHeight();
		float ratio = originHeight / originWidth;
		return (int) (ratio * scaledWidth + 0.5);
	}

	public static <T> T requireNonNull(T obj, String message) {
		if (obj == null) {
			throw new NullPointerException(message);
		}
		return obj;
	}

	/**
	 * The reflective handles are looked up on the first getAnnotationValues call and reused
	 * afterwards. This assumes every annotation handler and element has the same runtime classes
	 * as the first ones seen.
	 */
	public static Field annotationElementsField;
	public static Field annotationNameField;
	public static Method annotationValidateMethod;
	public static Method annotationValueMethod;

	/**
	 * Reads the private "elements" array of the annotation's proxy handler. Each element's "name"
	 * becomes a key and its validateValue() result becomes the value. A non-proxy annotation makes
	 * getInvocationHandler throw IllegalArgumentException.
	 */
	public static HashMap<String, Object> getAnnotationValues(
			Annotation annotation) throws IllegalAccessException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {
		HashMap<String, Object> values = new HashMap<String, Object>();
		InvocationHandler handler = Proxy.getInvocationHandler(annotation);
		if (annotationElementsField == null) {
			annotationElementsField = handler.getClass()
					.getDeclaredField("elements");
			annotationElementsField.setAccessible(true);
		}
		Object[] inners = (Object[]) annotationElementsField.get(handler);
		for (Object inner : inners) {
			if (annotationNameField == null) {
				Class<?> cls = inner.getClass();
				annotationNameField = cls.getDeclaredField("name");
				annotationNameField.setAccessible(true);
				annotationValidateMethod = cls.getDeclaredMethod("validateValue");
				annotationValidateMethod.setAccessible(true);
			}
			String key = (String) annotationNameField.get(inner);
			Object value = annotationValidateMethod.invoke(inner);
			values.put(key, value);
		}
		return values;
	}

	//////////////////////////////////////////////
	// Stream and string helpers
	//////////////////////////////////////////////
	public static final boolean arrayRangeEquals(byte[] first, int firstOffset,
			byte[] second, int secondOffset, int byteCount) {
		// A byteCount of 0 returns true without reading anything. Out-of-range indexes throw
		// ArrayIndexOutOfBoundsException from the array access.
		for (int i = 0; i < byteCount; i++) {
			if (first[i + firstOffset] != second[i + secondOffset]) {
				return false;
			}
		}
		return true;
	}

	public static final boolean regionMatches(String text, int thisOffset,
			String other, int otherOffset, int length, boolean ignoreCase) {
		// Picks the String.regionMatches overload that matches the case flag; both return false
		// for out-of-range regions instead of throwing.
		return !ignoreCase ? text.regionMatches(thisOffset, other, otherOffset, length)
				: text.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
	}

	/**
	 * Accepts radixes 2 through 36 inclusive, the same bounds as Character.MIN_RADIX and
	 * MAX_RADIX.
	 */
	public static final int checkRadix(int radix) {
		if (2 > radix || 36 < radix) {
			throw new IllegalArgumentException("radix " + radix
					+ " was not in valid range " + new IntRange(2, 36));
		}
		return radix;
	}

	/**
	 * Moves Java's signed remainder into range for a positive divisor. For example, -7 % 3 is -1,
	 * and adding 3 gives 2. A divisor of 0 throws ArithmeticException.
	 */
	public static final int positiveMod(int dividend, int divisor) {
		int remainder = dividend % divisor;
		return remainder < 0 ? remainder + divisor : remainder;
	}

	public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
		// OR-ing the two values sets the sign bit if either one is negative. Comparing size -
		// offset avoids the overflow that offset + byteCount could cause. For example, size 10,
		// offset 8 and byteCount 3 throws, because 2 < 3.
		if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
			throw new ArrayIndexOutOfBoundsException("size=" + size + " offset="
					+ offset + " byteCount=" + byteCount);
		}
	}

	/**
	 * setResultStatus produces only ERROR, SUCCESS, FAILED, LOGOUT and SUSPEND. The last three
	 * constants are not assigned anywhere in this class.
	 */
	public enum ResultStatus {
		ERROR,
		SUCCESS,
		FAILED,
		LOGOUT,
		SUSPEND,
		SYSERROR,
		ERRORMSG,
		BINDERROR
	}

}
