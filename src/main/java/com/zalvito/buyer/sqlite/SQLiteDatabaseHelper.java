/*
 * Opens the GooglePlace database file and creates its single table on first use; onUpgrade drops
 * the table and creates it again.
 */
package com.zalvito.buyer.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_Name = "GooglePlace";
    private static final int DB_VERSION = 1;

    public SQLiteDatabaseHelper(Context context) {
        super(context, DB_Name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GooglePlace.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version deletes every stored place before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + GooglePlace.TABLE_NAME);

        onCreate(db); // Create tables again
    }

    public int getRowCount(String tableName) {
        // Counts by fetching every row; tableName is joined straight into the SQL, so it must be a
        // table name from code.
        String countQuery = "SELECT  * FROM " + tableName;

        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor = dB.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }
}
