package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the defect lookup database (table HoDefectItemsLookup). The one open connection is kept in
 * the static database field and shared by every HandoverDefectDao.
 */
public class HandoverDefectOpenHelper extends SQLiteOpenHelper {
    public static SQLiteDatabase database;

    public HandoverDefectOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS HoDefectItemsLookup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "code TEXT, "
                + "type TEXT, "
                + "parent TEXT, "
                + "seq INTEGER, "
                + "name_en TEXT, "
                + "name_zht TEXT, "
                + "name_zhs TEXT)");
    }

    /**
     * The database version is the lookup list's version (term_ho_ver). DefectLookUpTask replaces
     * the rows itself when the server's list changes, so a version change keeps the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
