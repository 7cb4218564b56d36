/*
 * Checks the create-defect page's four selections in a fixed order. Then builds a
 * HandoverDefectObject from their codes, the remarks text and the optional photo, stores it
 * through DefectDatabase, schedules the defect job and passes the selections on to the success
 * page.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverCreateDefect;
import com.syralio.homeEasy.handover.HandoverSubmitDefectSuccessful;
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;
import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import java.io.ByteArrayOutputStream;

/**
 * The save button: needs location, category, items and defect, else asks for the first one
 * missing. Saves the defect, with the photo as Base64 and the remarks, on the device for this
 * member, schedules the reminder of unsubmitted defects and opens the success page with the
 * selections.
 */
public class SaveClickListener implements View.OnClickListener {
    public final HandoverCreateDefect defect;

    public SaveClickListener(HandoverCreateDefect defect) {
        this.defect = defect;
    }

    @Override
    public void onClick(View v) {
        Log.i("HandoverCreateDefect", "--- save button pressed ---");

        // Zero means nothing is missing, since Android resource ids are never zero. The chain
        // stops at the first gap, so when location and category are both empty only location is
        // named.
        int missing = 0;
        if (isBlank(defect.selectedLocation)) {
            missing = R.string.handover_location;
        } else if (isBlank(defect.selectedType)) {
            missing = R.string.handover_category;
        } else if (isBlank(defect.selectedItem)) {
            missing = R.string.handover_items;
        } else if (isBlank(defect.selectedDefect)) {
            missing = R.string.handover_defect;
        }
        if (missing != 0) {
            ((Base)HandoverCreateDefect.getOwnerContext(defect)).showMessage(defect.getString(R.string.please_select) +
                    (DefectReportUtil.isEnglish() ? " " : "") +  defect.getString(missing));
            return;
        }

        HandoverDefectObject object = new HandoverDefectObject();
        // The stored record keeps only the codes; the full selection objects go to the success
        // page as extras.
        object.location = defect.selectedLocation.code;
        object.type = defect.selectedType.code;
        object.item = defect.selectedItem.code;
        object.desc = defect.selectedDefect.code;
        object.remarks = defect.descriptionInput.getText().toString();
        if (defect.photoUri != null) {
            // A photo that fails to load leaves object.photo unset, and the defect is still saved.
            Bitmap bitmap = DefectReportUtil.loadUploadBitmap(defect.context, defect.photoUri);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 90 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                // NO_WRAP gives a single line with no line breaks.
                object.photo = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            }
        }

        DefectDatabase db = new DefectDatabase(defect.context, 2);
        long id = db.insert(object);
        db.close();
        Log.d("HandoverCreateDefect", "defect saved: " + id);

        DefectReportUtil.scheduleDefectJob(defect.context);

        Intent intent = new Intent(defect.context, HandoverSubmitDefectSuccessful.class);
        intent.putExtra("selectedLocation", defect.selectedLocation);
        intent.putExtra("selectedType", defect.selectedType);
        intent.putExtra("selectedItem", defect.selectedItem);
        intent.putExtra("selectedDesc", defect.selectedDefect);
        defect.startActivity(intent);
        // Finishing removes the create page from the back stack, so going back from the success
        // page does not return to it.
        defect.finish();
    }

    /**
     * A null selection and a selection whose code is blank both count as missing.
     */
    public static boolean isBlank(HandoverDefectItemObject selection) {
        return selection == null || BitmapUtils.isBlank(selection.code);
    }
}
