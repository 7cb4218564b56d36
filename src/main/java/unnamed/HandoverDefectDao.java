/*
 * Reads defect-item lookup rows from the HoDefectItemsLookup table of the HandoverDefectLookup
 * SQLite database. Every instance uses the one static handle held in HandoverDefectOpenHelper,
 * opening it only when it is absent or closed. Each query method maps rows through fromCursor, and
 * close shuts that shared handle for all instances.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;

import java.util.ArrayList;
import java.util.List;

public class HandoverDefectDao {
    public SQLiteDatabase db;

    /**
     * The shared handle is reused while it is open; otherwise a new helper with the given
     * dbVersion opens it and stores it back, so later instances pick it up.
     */
    public HandoverDefectDao(Context context, int dbVersion) {
        String status = "";
        if (HandoverDefectOpenHelper.database == null || !HandoverDefectOpenHelper.database.isOpen()) {
            HandoverDefectOpenHelper helper = new HandoverDefectOpenHelper(
                    context, "HandoverDefectLookup", null, dbVersion);
            HandoverDefectOpenHelper.database = helper.getWritableDatabase();
            status = "open database...";
        } else {
            status = "database is opened...";
        }
        Log.d("HandoverDefectLookup", status);
        db = HandoverDefectOpenHelper.database;
    }

    /**
     * The cursor must already be positioned on a row; seq fills sequence, and name_en, name_zht
     * and name_zhs fill the matching name fields.
     */
    public HandoverDefectItemObject fromCursor(Cursor cursor) {
        HandoverDefectItemObject handoverDefectItemObject = new HandoverDefectItemObject();
        handoverDefectItemObject.id = cursor.getInt(cursor.getColumnIndex("id"));
        handoverDefectItemObject.code = cursor.getString(cursor.getColumnIndex("code"));
        handoverDefectItemObject.type = cursor.getString(cursor.getColumnIndex("type"));
        handoverDefectItemObject.parent = cursor.getString(cursor.getColumnIndex("parent"));
        handoverDefectItemObject.sequence = cursor.getInt(cursor.getColumnIndex("seq"));
        handoverDefectItemObject.nameEn = cursor.getString(cursor.getColumnIndex("name_en"));
        handoverDefectItemObject.nameZht = cursor.getString(cursor.getColumnIndex("name_zht"));
        handoverDefectItemObject.nameZhs = cursor.getString(cursor.getColumnIndex("name_zhs"));
        return handoverDefectItemObject;
    }

    /**
     * Without a match the result is a fresh, unfilled object rather than null; with several
     * matches the loop keeps the last row. String.valueOf turns a null code into the text "null".
     */
    public HandoverDefectItemObject findByCode(String code) {
        HandoverDefectItemObject handoverDefectItemObject = new HandoverDefectItemObject();

        String whereClause = "code = ?";
        Cursor cursor = db.query("HoDefectItemsLookup",
                null, whereClause, new String[]{String.valueOf(code)}, null ,
                null, null, null);
        while (cursor.moveToNext()) {
            handoverDefectItemObject = fromCursor(cursor);
        }
        cursor.close();
        return handoverDefectItemObject;
    }

    /**
     * This closes the static handle that all instances share, so others holding db see it closed
     * until a new instance reopens it.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        Log.d("HandoverDefectLookup", "close database...");
    }

    /**
     * Returns -1 when the handle is missing or closed, and 0 if the query yields no row;
     * try-with-resources closes the cursor on every path.
     */
    public int count() {
        if (db == null || !db.isOpen()) {
            return -1;
        }

        String COUNT_TRANS = "SELECT COUNT(*) FROM HoDefectItemsLookup";
        try (Cursor cur = db.rawQuery(COUNT_TRANS, null)) {
            if (cur.moveToNext()) {
                return cur.getInt(0);
            }
            return 0;
        }
    }

    /**
     * Returns an empty list when nothing matches; no ordering is requested, so rows come back in
     * whatever order the database returns them.
     */
    public List<HandoverDefectItemObject> findByParent(String parent) {
        List<HandoverDefectItemObject> handoverDefectItemObjectList = new ArrayList<>();
        String whereClause = "parent = ?";
        Cursor cursor = db.query("HoDefectItemsLookup",
                null, whereClause, new String[]{String.valueOf(parent)}, null, null, null, null);
        while (cursor.moveToNext()) {
            HandoverDefectItemObject handoverDefectItemObject = fromCursor(cursor);
            handoverDefectItemObjectList.add(handoverDefectItemObject);
        }
        cursor.close();
        return handoverDefectItemObjectList;
    }

    public List<HandoverDefectItemObject> findByType(String type) {
        List<HandoverDefectItemObject> handoverDefectItemObjectList = new ArrayList<>();
        String whereClause = "type = ?";
        Cursor cursor = db.query("HoDefectItemsLookup",
                null, whereClause, new String[]{String.valueOf(type)}, null, null, null, null);
        while (cursor.moveToNext()) {
            HandoverDefectItemObject handoverDefectItemObject = fromCursor(cursor);
            handoverDefectItemObjectList.add(handoverDefectItemObject);
        }
        cursor.close();
        return handoverDefectItemObjectList;
    }
}
