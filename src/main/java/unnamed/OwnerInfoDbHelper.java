/*
 * Opens a SQLite database that holds one table, HoOwnerInfo, keyed by member_id. The table has an
 * integer info_title column and six required text columns, including property_id. onCreate builds
 * the table. Both upgrade and downgrade drop and recreate it, so any version change discards every
 * stored row.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OwnerInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Static, so this one handle is shared by all instances.
     */
    public static  SQLiteDatabase database;
    /**
     * version decides the callback: a file at version 1 opened with version 2 triggers
     * onUpgrade(1, 2), and opening it with version 0 would trigger onDowngrade.
     */
    public OwnerInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String ownerInfoSql_create = "CREATE TABLE HoOwnerInfo"+
                "("+"member_id TEXT PRIMARY KEY,"+
                "info_title INT NOT NULL," +
                "info_surname TEXT NOT NULL,"+
                "info_mobile_num TEXT NOT NULL," +
                "info_door_passcode TEXT NOT NULL,"+
                "info_company_name TEXT NOT NULL,"+
                "info_email TEXT NOT NULL,"+
                "property_id TEXT NOT NULL"+")";

        // Runs only when the database file does not exist yet.
        sqLiteDatabase.execSQL(ownerInfoSql_create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        Log.d("OwnerInfo","oldVersion:"+String.valueOf(oldVersion) +",newVersion:"+String.valueOf(newVersion));
        // IF EXISTS keeps the drop from failing when the table is missing.
        String del_hoOwnerInfoTb = "DROP TABLE IF EXISTS HoOwnerInfo";
        String create_hoOwnerInfoTb = "CREATE TABLE HoOwnerInfo"+
                "("+"member_id TEXT PRIMARY KEY,"+
                "info_title INT NOT NULL," +
                "info_surname TEXT NOT NULL,"+
                "info_mobile_num TEXT NOT NULL," +
                "info_door_passcode TEXT NOT NULL,"+
                "info_company_name TEXT NOT NULL,"+
                "info_email TEXT NOT NULL,"+
                "property_id TEXT NOT NULL"+")";
            // Dropping must come first, or CREATE fails because the table still exists.
            sqLiteDatabase.execSQL(del_hoOwnerInfoTb);
            sqLiteDatabase.execSQL(create_hoOwnerInfoTb);

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("OwnerInfo","oldVersion:"+String.valueOf(oldVersion) +",newVersion:"+String.valueOf(newVersion));
        String del_hoOwnerInfoTb = "DROP TABLE IF EXISTS HoOwnerInfo";
        String create_hoOwnerInfoTb = "CREATE TABLE HoOwnerInfo"+
                "("+"member_id TEXT PRIMARY KEY,"+
                "info_title INT NOT NULL," +
                "info_surname TEXT NOT NULL,"+
                "info_mobile_num TEXT NOT NULL," +
                "info_door_passcode TEXT NOT NULL,"+
                "info_company_name TEXT NOT NULL,"+
                "info_email TEXT NOT NULL,"+
                "property_id TEXT NOT NULL"+")";

        // Same drop-then-create order as onUpgrade, with all rows lost.
        sqLiteDatabase.execSQL(del_hoOwnerInfoTb);
        sqLiteDatabase.execSQL(create_hoOwnerInfoTb);
    }
}
