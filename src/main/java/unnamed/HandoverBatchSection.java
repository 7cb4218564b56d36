/*
 * Renders one collapsible batch of handover defects in a sectioned RecyclerView list: a header
 * row, plus one row per defect while expanded. The constructor builds the styled header label once
 * from an optional form-name prefix and the defect count. The header click handler flips the
 * shared expanded flag and redraws the fragment's adapter, which re-reads getContentItemsTotal and
 * so shows or hides the rows. bindDefect fills each row with text, a Picasso-loaded photo and a
 * status icon, and opens a detail fragment on tap. Pending-submission batches start expanded, omit
 * the form name and show no date icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.handover.object.HandoverDefectJson;

import java.util.ArrayList;

public class HandoverBatchSection extends SectionAdapter
{
    /**
     * Supplies strings, the adapter refreshed on header clicks, and the activity whose fragment
     * manager shows the detail view.
     */
    public MyDefectReportFragment fragment;
    /**
     * Picks the header status text and colour, hides the date icon, forces the initial expanded
     * state and is passed on to the detail fragment.
     */
    public boolean pendingSubmission;
    public HandoverDefectFormJson form;
    public SpannableString headerText;
    public ArrayList<HandoverDefectJson> defects;
    /**
     * Drives both the row count and which arrow bitmap the header shows; only the header click
     * changes it after construction.
     */
    public boolean expanded = false;
    public Context context;

    public HandoverBatchSection(Context context, boolean pendingSubmission, HandoverDefectFormJson form, ArrayList<HandoverDefectJson> defects, MyDefectReportFragment fragment)
    {
        super(createConfig());
        this.pendingSubmission = pendingSubmission;
        this.form = form;
        // Pending batches keep this empty, so the styled range below starts at 0 and covers the
        // whole label.
        String formName = "";
        if (!pendingSubmission)
        {
            formName = LayoutUtils.formatPrefix(new StringBuilder().append(fragment.getString(R.string.batch)).append(" "), form.formName, " : ");
        }
        // A space separates count and word only when isEnglish is true; with 3 defects the label
        // reads "3 " plus the word in English, but "3" plus the word otherwise.
        String label = LayoutUtils.newBuilder(formName).append(defects.size()).append(!DefectReportUtil.isEnglish()?"":" ").append(fragment.getString(R.string.defect)).toString();
        headerText = new SpannableString(label);

        // Both spans run from the end of the prefix to the end of the label, so only the count and
        // word are recoloured and drawn at 90% size.
        headerText.setSpan(new ForegroundColorSpan(-5460820), formName.length(), label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerText.setSpan(new RelativeSizeSpan(0.9f), formName.length(), label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.defects = defects;
        this.fragment = fragment;
        this.context = context;

        if (pendingSubmission)
        {
            expanded = true;
        }
    }

    /**
     * Static because it runs inside the super call, before any instance field is assigned.
     */
    private static SectionConfig createConfig()
    {
        SectionConfig.Builder builder = new SectionConfig.Builder();
        builder.itemResourceId = R.layout.batch_section_item;
        builder.headerResourceId = R.layout.batch_section_header;
        return new SectionConfig(builder);
    }

    /**
     * A collapsed section shows its header only.
     */
    @Override public int getContentItemsTotal()
    {
        // The click handler only calls notifyDataSetChanged, so this count must follow expanded
        // for rows to appear or vanish.
        return expanded ? defects.size() : 0;
    }

    @Override public void bindHeader(RecyclerView.ViewHolder holder)
    {
        // Throws ClassCastException if given any holder other than a BatchHeaderHolder.
        BatchHeaderHolder batchHeaderHolder = (BatchHeaderHolder) holder;
        batchHeaderHolder.titleView.setText(headerText);
        // Pending batches show a fixed pending string; submitted ones show the form's submission
        // date text.
        batchHeaderHolder.statusView.setText(pendingSubmission?context.getString(R.string.pending_submission):form.submissionDate);

        if (pendingSubmission) batchHeaderHolder.statusView.setTextColor(-1608095);

        // A new listener is attached on every bind; toggling expanded and refreshing the whole
        // adapter rebinds this header with the other arrow.
        batchHeaderHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded = !expanded;
                fragment.adapter.notifyDataSetChanged();
            }
        });

        // calendar icon
        Bitmap iconBitmap = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_defect_submission_date);
        // Width goes through toPxWidth750 and height comes from getScaledHeight with that width;
        // the same pairing sizes every icon in this class.
        int dateIconWidth = DefectReportUtil.toPxWidth750(iconBitmap.getWidth());
        int dateIconHeight = DefectReportUtil.getScaledHeight(iconBitmap, dateIconWidth);
        batchHeaderHolder.dateIcon.setImageBitmap(iconBitmap);

        ViewGroup.LayoutParams layoutParams = batchHeaderHolder.dateIcon.getLayoutParams();
        // Pending batches size the date icon to 0 by 0, so it takes no space even though its
        // bitmap is still set.
        layoutParams.width = pendingSubmission?0:dateIconWidth;
        layoutParams.height = pendingSubmission?0:dateIconHeight;
        batchHeaderHolder.dateIcon.setLayoutParams(layoutParams);
        batchHeaderHolder.dateIcon.requestLayout();

        // arrow icon
        Bitmap arrowOpenBitmap = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_batch_open);
        Bitmap arrowCloseBitmap = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_batch_close);
        // Arrows are scaled to 0.85 of their bitmap width before conversion; a 40 px bitmap passes
        // 34 to toPxWidth750.
        int openWidth = DefectReportUtil.toPxWidth750(arrowOpenBitmap.getWidth()*0.85f);
        int openHeight = DefectReportUtil.getScaledHeight(arrowOpenBitmap, openWidth);
        int closeWidth = DefectReportUtil.toPxWidth750(arrowCloseBitmap.getWidth()*0.85f);
        int closeHeight = DefectReportUtil.getScaledHeight(arrowCloseBitmap, closeWidth);

        // Image and size both follow expanded, since the open and closed bitmaps are measured
        // separately.
        batchHeaderHolder.arrowIcon.setImageBitmap(expanded?arrowOpenBitmap:arrowCloseBitmap);
        layoutParams = batchHeaderHolder.arrowIcon.getLayoutParams();
        layoutParams.width = expanded?openWidth:closeWidth;
        layoutParams.height = expanded?openHeight:closeHeight;
        batchHeaderHolder.arrowIcon.setLayoutParams(layoutParams);
        batchHeaderHolder.arrowIcon.requestLayout();
    }
    @Override public void bindDefect(RecyclerView.ViewHolder holder, int pos)
    {
        DefectItemHolder defectItemHolder = (DefectItemHolder) holder;

        // pos indexes defects directly; the final local lets the click listener below capture this
        // defect.
        final HandoverDefectJson defect = defects.get(pos);
        defectItemHolder.titleView.setText(defect.getLabel(fragment.requireContext()));
        defectItemHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        defectItemHolder.titleView.setMaxLines(1);
        // Casts context to Base for dpToPx, so the section must be built with a Base activity
        // context.
        defectItemHolder.titleView.setPadding(0, 0, ((Base) context).dpToPx(3), 0);
        defectItemHolder.statusView.setText(defect.getStatusText(fragment.requireContext()));

        ViewGroup.LayoutParams layoutParams = defectItemHolder.photoView.getLayoutParams();
        // The photo slot is fixed at 48 by 48 dp whatever image is loaded into it.
        layoutParams.width = ((Base) context).dpToPx(48);
        layoutParams.height = ((Base) context).dpToPx(48);
        defectItemHolder.photoView.setLayoutParams(layoutParams);
        defectItemHolder.photoView.requestLayout();

        int placeholderResId = R.drawable.btn_create_upload_photo;
        Bitmap placeholder = BitmapUtils.loadRawBitmap(context, placeholderResId);
        // Set before any load so a reused row does not keep the previous defect's photo, and it
        // stays when the defect has no photo.
        defectItemHolder.photoView.setImageBitmap(placeholder);

        // An inline base64 photo takes precedence over photoUrl.
        if (!BitmapUtils.isBlank(defect.photo))
        {
            // Any failure while decoding, saving or starting the load is swallowed by the catch
            // below, leaving the placeholder.
            try
            {
                byte[] bytes = Base64.decode(defect.photo, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                // The decoded bitmap is saved to media to get a Uri Picasso can load; both
                // callbacks delete that Uri once the load ends.
                final Uri uri = DefectReportUtil.saveBitmapToMedia(context, bitmap);

                RequestCreator load = Picasso.with(context)
                                    .load(uri);

                load.transform(new CornerTransform(AppConfig.cornerRadius, 0));
                load.placeholder(placeholderResId);
                load.into(defectItemHolder.photoView, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            DefectReportUtil.deleteUri(context, uri);
                        }

                        @Override
                        public void onError()
                        {
                            DefectReportUtil.deleteUri(context, uri);
                        }
                    });
            }
            catch (Exception e)
            {

            }
        }
        else if (!BitmapUtils.isBlank(defect.photoUrl))
        {
            String photoUrl = defect.photoUrl;
            RequestCreator load = Picasso.with(context)
                    .load(BitmapUtils.isBlank(photoUrl) ? "emptyUrl" : photoUrl);
            load.transform(new CornerTransform(AppConfig.cornerRadius, 0));
            load.placeholder(placeholderResId);
            // No callback here, because nothing was saved that needs deleting.
            load.into(defectItemHolder.photoView, null);
        }

        Bitmap arrowBitmap = DefectReportUtil.getCachedBitmap(context, R.drawable.bkg_defect_records_list_arrow);
        int arrowWidth = DefectReportUtil.toPxWidth750(arrowBitmap.getWidth());
        int arrowHeight = DefectReportUtil.getScaledHeight(arrowBitmap, arrowWidth);
        defectItemHolder.arrowView.setImageBitmap(arrowBitmap);

        layoutParams = defectItemHolder.arrowView.getLayoutParams();
        layoutParams.width = arrowWidth;
        layoutParams.height = arrowHeight;
        defectItemHolder.arrowView.setLayoutParams(layoutParams);
        defectItemHolder.arrowView.requestLayout();

        // Default icon for any status not listed below, such as 1 or 2; statuses 3 and 4 share the
        // working icon.
        int resId = R.drawable.ico_status_type_pending_1;
        switch (defect.status) {
            case 0: resId = R.drawable.ico_status_type_pending_2; break;
            case 3: resId = R.drawable.ico_status_type_working_1; break;
            case 4: resId = R.drawable.ico_status_type_working_1; break;
            case 5: resId = R.drawable.ico_status_type_completed_1; break;
            case 6: resId = R.drawable.ico_status_type_cancelled_1; break;
        }
        Bitmap statusBitmap = DefectReportUtil.getCachedBitmap(context, resId);
        int statusWidth = DefectReportUtil.toPxWidth750(statusBitmap.getWidth());
        int statusHeight = DefectReportUtil.getScaledHeight(statusBitmap, statusWidth);
        defectItemHolder.statusIcon.setImageBitmap(statusBitmap);

        layoutParams = defectItemHolder.statusIcon.getLayoutParams();
        layoutParams.width = statusWidth;
        layoutParams.height = statusHeight;
        defectItemHolder.statusIcon.setLayoutParams(layoutParams);
        defectItemHolder.statusIcon.requestLayout();

        defectItemHolder.topDivider.setBackgroundColor(-1644826);
        defectItemHolder.bottomDivider.setBackgroundColor(-1644826);

        defectItemHolder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens this defect's detail view with the batch form and pending flag, added
                // under the tag "detail".
                DefectDetailFragment detailFragment = new DefectDetailFragment(fragment.requireContext(),
                                                                         form,
                                                                         defect,
                                                                         pendingSubmission);
                FragmentHelper.addFragment(fragment.requireActivity().getSupportFragmentManager(), detailFragment, "detail", 2, true, true);
            }
        });
    }
}
