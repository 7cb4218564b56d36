/*
 * Opens the OwnerInfo SQLite database and maps its rows into HandoverOwnerInfo objects. All
 * instances share the static handle in OwnerInfoDbHelper, reusing it while it is open, and close
 * shuts it for every one of them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OwnerInfoDao {
    public SQLiteDatabase db;

    /**
     * A helper created with dbVersion opens the database only when the shared handle is missing or
     * closed, and stores it for later instances.
     */
    public OwnerInfoDao(Context context, int dbVersion) {
        String status = "";
        if (OwnerInfoDbHelper.database == null || !OwnerInfoDbHelper.database.isOpen()) {
            OwnerInfoDbHelper helper = new OwnerInfoDbHelper(
                    context, "OwnerInfo", null, dbVersion);
            OwnerInfoDbHelper.database = helper.getWritableDatabase();
            status = "open database...";
        } else {
            status = "database is opened...";
        }
        Log.d("OwnerInfo", status);
        db = OwnerInfoDbHelper.database;
    }

    /**
     * Reads the current cursor row: info_title is read as an int and the other columns as strings.
     */
    public HandoverOwnerInfo fromCursor(Cursor cursor) {
        HandoverOwnerInfo handoverOwnerInfo = new HandoverOwnerInfo();
        handoverOwnerInfo.title = cursor.getInt(cursor.getColumnIndex("info_title"));
        handoverOwnerInfo.surname =
                cursor.getString(cursor.getColumnIndex("info_surname"));
        handoverOwnerInfo.mobileNum =
                cursor.getString(cursor.getColumnIndex("info_mobile_num"));
        handoverOwnerInfo.doorPasscode =
                cursor.getString(cursor.getColumnIndex("info_door_passcode"));
        handoverOwnerInfo.companyName =
                cursor.getString(cursor.getColumnIndex("info_company_name"));
        handoverOwnerInfo.email =
                cursor.getString(cursor.getColumnIndex("info_email"));
        handoverOwnerInfo.memberId =
                cursor.getString(cursor.getColumnIndex("member_id"));
        return handoverOwnerInfo;
    }

    /**
     * Since the handle is shared, this closes it for every other instance too; the log line is
     * written even when nothing was open.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        Log.d("OwnerInfo", "close database...");
    }


}
