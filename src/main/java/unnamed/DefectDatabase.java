package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import java.util.ArrayList;

/**
 * The defects saved on the device and not yet submitted (table HoDefect), each under the member
 * who saved it. Like HandoverDefectDao, all instances share one static connection, so close() on
 * any instance closes it for all of them.
 */
public class DefectDatabase extends SQLiteOpenHelper {
    public static SQLiteDatabase database;

    public DefectDatabase(Context context, int version) {
        super(context, "HandoverDefect", null, version);
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
            Log.d("DefectDatabase", "open database...");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS HoDefect ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "member_id TEXT, "
                + "location TEXT, "
                + "type TEXT, "
                + "item TEXT, "
                + "description TEXT, "
                + "remarks TEXT, "
                + "photo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Stores the defect under the logged-in member and returns its row id (-1 on failure).
     */
    public long insert(HandoverDefectObject defect) {
        ContentValues values = new ContentValues();
        values.put("member_id", String.valueOf(DefectReportUtil.memberId));
        values.put("location", defect.location);
        values.put("type", defect.type);
        values.put("item", defect.item);
        values.put("description", defect.desc);
        values.put("remarks", defect.remarks);
        values.put("photo", defect.photo);
        return database.insert("HoDefect", null, values);
    }

    /**
     * The logged-in member's saved defects, oldest first. id and localId both hold the row id.
     */
    public ArrayList<HandoverDefectObject> getDefects() {
        ArrayList<HandoverDefectObject> defects = new ArrayList<>();
        Cursor cursor = database.query("HoDefect", null, "member_id = ?",
                new String[]{String.valueOf(DefectReportUtil.memberId)}, null, null, "id", null);
        while (cursor.moveToNext()) {
            HandoverDefectObject defect = new HandoverDefectObject();
            defect.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            defect.localId = defect.id;
            defect.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
            defect.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            defect.item = cursor.getString(cursor.getColumnIndexOrThrow("item"));
            defect.desc = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            defect.remarks = cursor.getString(cursor.getColumnIndexOrThrow("remarks"));
            defect.photo = cursor.getString(cursor.getColumnIndexOrThrow("photo"));
            defects.add(defect);
        }
        cursor.close();
        return defects;
    }

    /**
     * Saved defects of every member on this device: the reminder job runs without a login.
     */
    public int getPendingCount() {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM HoDefect", null);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public void deleteDefect(int id) {
        database.delete("HoDefect", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        super.close();
        Log.d("DefectDatabase", "close database...");
    }
}
