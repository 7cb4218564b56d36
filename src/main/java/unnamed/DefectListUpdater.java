package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;

import java.util.List;

/**
 * Runs on its own thread after DefectLookUpTask downloaded a new lookup list: stores every entry
 * in HoDefectItemsLookup in list order (seq), saves the list's version as term_ho_ver, closes the
 * task's progress dialog on the UI thread and tells the callback the data is ready.
 */
public class DefectListUpdater implements Runnable {
    public final DefectLookUpTask task;
    public final List<HandoverDefectItemObject> list;

    public DefectListUpdater(DefectLookUpTask task, List<HandoverDefectItemObject> list) {
        this.task = task;
        this.list = list;
    }

    @Override
    public void run() {
        HandoverDefectDao dao = new HandoverDefectDao(task.context, DefectReportUtil.getTermHoVersion(task.context));
        dao.db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                HandoverDefectItemObject item = list.get(i);
                ContentValues values = new ContentValues();
                values.put("code", item.code);
                values.put("type", item.type);
                values.put("parent", item.parent);
                values.put("seq", i);
                values.put("name_en", item.nameEn);
                values.put("name_zht", item.nameZht);
                values.put("name_zhs", item.nameZhs);
                item.id = (int) dao.db.insert("HoDefectItemsLookup", null, values);
                item.sequence = i;
                task.counter++;
            }
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }
        dao.close();
        Log.i("DefectListUpdater", "HO items stored: " + task.counter + ", verNo: " + task.version);

        SharedPreferences sp = task.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("term_ho_ver", task.version);
        editor.commit();

        // The rows now stored are the ones to keep: finish as the keeping path does.
        new DefectListRetry(task).run();
    }
}
