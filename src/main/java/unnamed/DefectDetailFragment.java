/*
 * Builds a detail screen for one handover defect, all in code, inside a white scroll view. A
 * delete button sits top right. Beside the photo are the label, the form's submission date and the
 * status. Location, category, item, defect and remarks rows are stacked below. Views are placed
 * with RelativeLayout rules that refer to fixed ids: 9500 is the button, 9516 the photo, and 9502
 * to 9512 the rows. Changing an id means changing every rule that names it. Deletion asks for
 * confirmation, then either runs a DefectSyncTask for server records or removes device-only
 * records from the local database. The running task is kept in task and cancelled in onDestroy.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;
import com.syralio.homeEasy.handover.object.HandoverDefectJson;

public class DefectDetailFragment extends BaseFragment {
    
    /**
     * Must be a Base activity. It is cast for margins and back-button state, and to finish after a
     * local delete.
     */
    public Context context;
    
    public HandoverDefectFormJson form;
    
    public HandoverDefectJson defect;
    
    public RelativeLayout contentLayout;
    
    public ScrollView scrollView;
    
    /**
     * When false, the delete button is collapsed to zero height.
     */
    public boolean editable;
    
    public ImageView photoView;
    
    /**
     * Holds the running DefectSyncTask. While it is non-null, a second delete tap starts nothing.
     * It is cancelled when the fragment is destroyed.
     */
    public AsyncTask task;
    
    public Bitmap photoBitmap;
    
    public int photoSize;
    
    /**
     * Sets the back-button state at construction through a cast, so a context that is not a Base
     * throws here.
     */
    public DefectDetailFragment(Context context, HandoverDefectFormJson form, HandoverDefectJson defect, boolean editable) {
        this.context = context;
        this.form = form;
        this.defect = defect;
        this.editable = editable;
        ((Base) context).setBackButtonState(false,true);
        
    }
    
    @Override
    public void onDestroy() {
        Log.i("DefectFormRecordDetail", "onDestroy");

        // Cancels with interruption allowed, clears the reference and sets the inherited destroyed
        // flag before the superclass teardown.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        destroyed = true;
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // With no container the fragment is not being placed in a view hierarchy, so no view is
        // built.
        if (container == null) {
            return null;
        }
        
        
        RelativeLayout rlayout = new RelativeLayout(context);
        rlayout.setId(9501);
        rlayout.setBackgroundColor(0xFFFFFFFF);
        
        photoBitmap = BitmapUtils.loadRawBitmap(context, R.drawable.btn_contact_phone);
        // Scales 90% of the contact-phone bitmap's width through toPxWidth750.
        photoSize = DefectReportUtil.toPxWidth750(photoBitmap.getWidth() * 0.9f);

        // The photo is square: both sides come from 196 design units converted by toPxWidth750.
        int photoListBtnWidthPx = DefectReportUtil.toPxWidth750(196);
        int photoListBtnHeightPx = photoListBtnWidthPx;

        // ============ Init =======================================
        
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(0xFFFFFFFF);
        int padding = ((Base)context).largeMargin;
        // Horizontal padding is largeMargin + margin on each side. Vertical padding is largeMargin
        // alone.
        contentLayout.setPadding(padding + ((Base)context).margin, padding, ((Base)context).margin + padding, padding);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        scrollView = new ScrollView(context);
        scrollView.addView(contentLayout, params1);
        
        params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlayout.addView(scrollView, params1);
        
        // =============== Delete Button ===============

        Bitmap bitmap = BitmapUtils.loadRawBitmap(context, R.drawable.btn_delete_record);
        // The button width is 80% of the delete bitmap's width after conversion. The height comes
        // from getScaledHeight for that width.
        int btnWidth = DefectReportUtil.toPxWidth750(bitmap.getWidth() * 0.8f);
        int btnHeight = DefectReportUtil.getScaledHeight(bitmap, btnWidth);
                
        TextView deleteButton = DefectReportUtil.createTextView(context, context.getString(R.string.delete),
            AppConfig.fontSizeLarge, 0xFF686868, 0);
        deleteButton.setId(9500);
        deleteButton.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTag(false);
        deleteButton.setPadding(2 * ((Base)context).margin, 0, 0, 0);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        
                        // A record with a server id (defectId > 0) is deleted through
                        // DefectSyncTask with the current session. The task == null check stops a
                        // second tap from starting another deletion. A local record with a
                        // positive localId instead is deleted from the device and returns to
                        // HandoverMain, clearing the stack above it. If neither condition holds,
                        // the dialog only closes.
                        if (defect.defectId > 0 && task == null) {
                            task = new DefectSyncTask(context, defect, DefectDetailFragment.this).execute(DefectReportUtil.sessionId);
                        }
                        else if (defect.localId > 0) {
                            
                            DefectDatabase db = new DefectDatabase(context, 2);
                            db.deleteDefect(defect.localId);
    
                            Intent intent = new Intent(context, HandoverMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            ((Activity) context).finish();
    
                        }
                        dialog.cancel();
                    }
                };
                
                DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.confirm_delete));
                builder.setPositiveButton(getActivity().getText(R.string.confirm), posListener);
                builder.setNegativeButton(getActivity().getText(R.string.cancel), negListener);
                AlertDialog alert = builder.create();
                alert.show();
           }
        });
        
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(deleteButton, param);
        
        // When the screen is not editable or the status equals 6, the button is collapsed by
        // setting its height to zero rather than removed. It stays in place as id 9500, which the
        // photo and label use as their BELOW anchor.
        if (!editable || defect.status == 6) {
            ViewGroup.LayoutParams lp = deleteButton.getLayoutParams();
            lp.height = 0;
            deleteButton.setLayoutParams(lp);
            deleteButton.requestLayout();
        }

        //================Photo View=============

        photoView = new ImageView(context);
        photoView.setId(9516); // photoView
        params1 = new RelativeLayout.LayoutParams(photoListBtnWidthPx, photoListBtnHeightPx);
        // Places the photo under the delete button, or directly at the top when the button is
        // collapsed.
        params1.addRule(RelativeLayout.BELOW, 9500);
        params1.topMargin = 2 * ((Base) context).largeMargin;
        contentLayout.addView(photoView, params1);
        
        bitmap = BitmapUtils.loadRawBitmap(context, R.drawable.btn_create_upload_photo);
        // The upload placeholder is shown first. It stays if neither photo source is set or if
        // loading fails.
        photoView.setImageBitmap(bitmap);

        // An inline Base64 photo takes priority over photoUrl. It is decoded and written to media
        // only to get a Uri the loader accepts. That temporary copy is deleted once the load ends.
        // Any exception leaves the placeholder in place.
        if (!BitmapUtils.isBlank(defect.photo)) {
            try {
                byte[] encodeByte = Base64.decode(defect.photo, Base64.DEFAULT);
                Bitmap bitmap2 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                Uri uri = DefectReportUtil.saveBitmapToMedia(context, bitmap2);
                RequestCreator request = Picasso.with(context).load(uri);
                request.transform(new CornerTransform(AppConfig.cornerRadius, 0));
                request.placeholder(R.drawable.btn_create_upload_photo);
                request.memoryPolicy(MemoryPolicy.NO_CACHE);
                request.into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        DefectReportUtil.deleteUri(context, uri);
                    }
                    @Override
                    public void onError() {
                        DefectReportUtil.deleteUri(context, uri);
                    }
                });
            }
            catch (Exception e) {
            }

        }
        else if (!BitmapUtils.isBlank(defect.photoUrl)) {
            // This branch runs only with a non-blank photoUrl. No callback is given because no
            // temporary file has to be removed.
            RequestCreator request = Picasso.with(context).load(BitmapUtils.isBlank(defect.photoUrl) ? "emptyUrl" : defect.photoUrl);
            request.transform(new CornerTransform(AppConfig.cornerRadius, 0));
            request.placeholder(R.drawable.btn_create_upload_photo);
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
            request.into(photoView, null);
        }

        //================Label=============

        String label = defect.getLabel(context);
        TextView locationTextView = DefectReportUtil.createTextView(context, label, AppConfig.fontSizeSmall, 0xFF686868, Typeface.BOLD);
        param = LayoutUtils.createLayoutParams(locationTextView, 9502, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = 2 * ((Base)context).largeMargin;
        param.leftMargin = ((Base)context).largeMargin;
        param.addRule(RelativeLayout.BELOW, 9500);
        param.addRule(RelativeLayout.RIGHT_OF, 9516);
        contentLayout.addView(locationTextView, param);

        //================SubmissionDate=============
		// form date
        TextView submissionDateView = DefectReportUtil.createTextView(context, form.submissionDate,
            AppConfig.fontSizeLarge, 0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(submissionDateView, 9504, RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = ((Base)context).margin;
        param.leftMargin = ((Base)context).largeMargin;
        param.addRule(RelativeLayout.BELOW, 9502);
        param.addRule(RelativeLayout.RIGHT_OF, 9516);
        contentLayout.addView(submissionDateView, param);

        //================Status=============

        String statusLabel = getString(R.string.status) + ": ";
        StringBuilder sb = LayoutUtils.newBuilder(statusLabel);
        sb.append(defect.getStatusText(context));
        String statusText = sb.toString(); // job status
        SpannableString styledStatusText = new SpannableString(statusText);
        // Only the value after the label is colored and made bold. For a label "Status: " of
        // length 8, both spans cover index 8 to the end of the text.
        styledStatusText.setSpan(new ForegroundColorSpan(0xFFE77661), statusLabel.length(), statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledStatusText.setSpan(new StyleSpan(Typeface.BOLD), statusLabel.length(), statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        TextView jobTextView = DefectReportUtil.createTextView(context, styledStatusText, AppConfig.fontSizeLarge, 0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(jobTextView, 9503, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = ((Base)context).margin;
        param.leftMargin = ((Base)context).largeMargin;
        // Aligns the status row with the photo's bottom edge. Label, date and status therefore
        // fill the column to the photo's right, from top to bottom.
        param.addRule(RelativeLayout.ALIGN_BOTTOM, 9516);
        param.addRule(RelativeLayout.RIGHT_OF, 9516);
        contentLayout.addView(jobTextView, param);

        //============================================

        String text = getString(R.string.handover_location) + ": ";
        String locationText = LayoutUtils.newBuilder(text).append(defect.getLocationName(context)).toString();
        SpannableString styledText = new SpannableString(locationText);
        // The label keeps the view's grey; only the value is darkened.
        styledText.setSpan(new ForegroundColorSpan(0xFF686868), text.length(),
            locationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        TextView locationNameView = DefectReportUtil.createTextView(context, styledText, AppConfig.fontSizeSmall,
            0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(locationNameView, 9505, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = 2 * ((Base)context).largeMargin;
        // The location row starts the full-width section under the photo. Each later row chains
        // BELOW the previous one: 9505, 9509, 9510, 9511.
        param.addRule(RelativeLayout.BELOW, 9516);
        contentLayout.addView(locationNameView, param);
       
        //============================================
        
        text = getString(R.string.handover_category) + ": ";
        String typeText = LayoutUtils.newBuilder(text).append(defect.getTypeName(context)).toString();
        styledText = new SpannableString(typeText);
        styledText.setSpan(new ForegroundColorSpan(0xFF686868), text.length(),
            typeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        TextView typeNameView = DefectReportUtil.createTextView(context, styledText, AppConfig.fontSizeSmall,
            0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(typeNameView, 9509, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = ((Base)context).margin;
        param.addRule(RelativeLayout.BELOW, 9505);
        contentLayout.addView(typeNameView, param);
        
        //============================================
       
        text = getString(R.string.handover_items) + ": ";
        sb = LayoutUtils.newBuilder(text);

        // A DAO is opened for this lookup and closed right after it. The item name is picked by
        // language: Traditional Chinese, then Simplified Chinese, otherwise English.
        HandoverDefectDao itemDb = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
        HandoverDefectItemObject item = itemDb.findByCode(defect.item);
        itemDb.close();
        String itemName = sb.append(DefectReportUtil.isTraditionalChinese() ? item.nameZht : (DefectReportUtil.isSimplifiedChinese() ? item.nameZhs : item.nameEn)).toString();
        styledText = new SpannableString(itemName);
        styledText.setSpan(new ForegroundColorSpan(0xFF686868), text.length(), styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        TextView itemNameView = DefectReportUtil.createTextView(context, styledText, AppConfig.fontSizeSmall, 0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(itemNameView, 9510, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = ((Base)context).margin;
        param.addRule(RelativeLayout.BELOW, 9509);
        contentLayout.addView(itemNameView, param);
                
        //============================================

        text = getString(R.string.handover_defect) + ": ";
        sb = LayoutUtils.newBuilder(text);

        HandoverDefectDao defectItemDb = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
        // The same lookup as the item row, but keyed by the defect's desc code.
        HandoverDefectItemObject defectItem = defectItemDb.findByCode(defect.desc);
        defectItemDb.close();
        String defectItemName = sb.append(DefectReportUtil.isTraditionalChinese() ? defectItem.nameZht : (DefectReportUtil.isSimplifiedChinese() ? defectItem.nameZhs : defectItem.nameEn)).toString();
        styledText = new SpannableString(defectItemName);
        styledText.setSpan(new ForegroundColorSpan(0xFF686868), text.length(), styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView defectItemNameView = DefectReportUtil.createTextView(context, styledText, AppConfig.fontSizeSmall,
            0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(defectItemNameView, 9511, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = ((Base)context).margin;
        param.addRule(RelativeLayout.BELOW, 9510);
        contentLayout.addView(defectItemNameView, param);

        //============================================

        text = getString(R.string.facility_remarks) + ": ";
        // The remarks go on a new line after the label. The dark span starts at the newline and
        // covers all of the remarks.
        SpannableString styledText2 = new SpannableString(text + "\n" + defect.residentRemarks);
        styledText2.setSpan(new ForegroundColorSpan(0xFF686868), text.length(),
            (text + "\n" + defect.residentRemarks).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        TextView residentRemarksView = DefectReportUtil.createTextView(context, styledText2, AppConfig.fontSizeSmall,
            0xFFACACAC, 0);
        param = LayoutUtils.createLayoutParams(residentRemarksView, 9512, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = 2 * ((Base)context).largeMargin;
        param.addRule(RelativeLayout.BELOW, 9511);
        contentLayout.addView(residentRemarksView, param);
        
        // A blank remark hides the whole row with GONE, label included.
        if (BitmapUtils.isBlank(defect.residentRemarks)) {
            residentRemarksView.setVisibility(View.GONE);
        }
        
        return rlayout;
    }
    
    
    
    
}
