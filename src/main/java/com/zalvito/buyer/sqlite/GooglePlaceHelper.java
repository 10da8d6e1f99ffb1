/*
 * Writes places to the GooglePlace table and reads them back, using the database opened by
 * SQLiteDatabaseHelper. Each method opens the database, does one operation and closes it again, so
 * no connection stays open between calls.
 */
package com.zalvito.buyer.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class GooglePlaceHelper extends SQLiteDatabaseHelper {

    public GooglePlaceHelper(Context context) {
        super(context);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. ID and timestamp come from column
     * defaults. ZalvitoID and InSync are not written, so they are NULL.
     */
    public long insertGooglePlace(GooglePlace googlePlace) {
        SQLiteDatabase dB = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(GooglePlace.C_GooglePlaceID, googlePlace.getGooglePlaceID());
        values.put(GooglePlace.C_GooglePlaceName, googlePlace.getGooglePlaceName());
        values.put(GooglePlace.C_GooglePlaceAddress, googlePlace.getGooglePlaceAddress());
        values.put(GooglePlace.C_GooglePlaceLatitude, googlePlace.getGooglePlaceLatitude());
        values.put(GooglePlace.C_GooglePlaceLongitude, googlePlace.getGooglePlaceLongitude());
        values.put(GooglePlace.C_GooglePlaceType, googlePlace.getGooglePlaceType());
        values.put(GooglePlace.C_CreatedBy, googlePlace.getCreatedBy());

        // Inserting Row
        long rowId = dB.insert(GooglePlace.TABLE_NAME, null, values);
        // The database is closed after every insert, so each call reopens it.
        dB.close(); // Closing database connection

        return rowId;
    }

    public ArrayList<GooglePlace> getAllGooglePlaces() {
        ArrayList<GooglePlace> googlePlaces = new ArrayList<GooglePlace>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + GooglePlace.TABLE_NAME + " ORDER BY " + GooglePlace.COLUMN_TIMESTAMP + " DESC";

        SQLiteDatabase dB = this.getWritableDatabase();
        Cursor cursor = dB.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                GooglePlace googlePlace = new GooglePlace();
                // Each column index is looked up by name, so the order of columns in CREATE_TABLE
                // does not matter here.
                googlePlace.setID(cursor.getInt(cursor.getColumnIndex(GooglePlace.C_ID)));
                googlePlace.setGooglePlaceID(cursor.getString(cursor.getColumnIndex(GooglePlace.C_GooglePlaceID)));
                googlePlace.setZalvitoID(cursor.getString(cursor.getColumnIndex(GooglePlace.C_ZalvitoID)));
                googlePlace.setGooglePlaceName(cursor.getString(cursor.getColumnIndex(GooglePlace.C_GooglePlaceName)));
                googlePlace.setGooglePlaceAddress(cursor.getString(cursor.getColumnIndex(GooglePlace.C_GooglePlaceAddress)));
                googlePlace.setGooglePlaceLatitude(cursor.getDouble(cursor.getColumnIndex(GooglePlace.C_GooglePlaceLatitude)));
                googlePlace.setGooglePlaceLongitude(cursor.getDouble(cursor.getColumnIndex(GooglePlace.C_GooglePlaceLongitude)));
                // InSync, CreatedBy and timestamp are not copied, so those fields stay null on
                // loaded places.
                googlePlace.setGooglePlaceType(cursor.getString(cursor.getColumnIndex(GooglePlace.C_GooglePlaceType)));

                // Adding place to list
                googlePlaces.add(googlePlace);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dB.close();

        // return place list
        return googlePlaces;
    }
}
