/*
 * Defines the GooglePlace SQLite table and the object that carries one of its rows. The C_
 * constants name the columns, and CREATE_TABLE joins them into the statement that
 * SQLiteDatabaseHelper.onCreate runs. GooglePlaceHelper uses the same constants to build
 * ContentValues and to look up cursor columns, so renaming one changes the schema and every read
 * and write together. Each column has a matching field with a getter and a setter.
 */
package com.zalvito.buyer.sqlite;

public class GooglePlace {

    public static final String TABLE_NAME = "GooglePlace";
    /**
     * The autoincrement primary key; its value comes back through setID into rowId.
     */
    public static final String C_ID = "ID";
    public static final String C_ZalvitoID = "ZalvitoID";
    public static final String C_GooglePlaceID = "GooglePlaceID";
    public static final String C_GooglePlaceLatitude = "GooglePlaceLatitude";
    public static final String C_GooglePlaceLongitude = "GooglePlaceLongitude";
    public static final String C_GooglePlaceName = "GooglePlaceName";
    public static final String C_GooglePlaceAddress = "GooglePlaceAddress";
    public static final String C_GooglePlaceType = "GooglePlaceType";
    public static final String C_InSync = "InSync";
    public static final String C_CreatedBy = "CreatedBy";
    /**
     * Filled by the column default when a row is inserted; getAllGooglePlaces sorts on it, newest
     * first.
     */
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Runs only when the database file is first created, so an edit here reaches an existing
     * install only after DB_VERSION in SQLiteDatabaseHelper rises, which drops the table and its
     * rows.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + C_ZalvitoID + " TEXT,"
                    + C_GooglePlaceID + " TEXT,"
                    + C_GooglePlaceLatitude + " REAL,"
                    + C_GooglePlaceLongitude + " REAL,"
                    + C_GooglePlaceName + " TEXT,"
                    + C_GooglePlaceAddress + " TEXT,"
                    + C_GooglePlaceType + " TEXT,"
                    + C_InSync + " TEXT,"
                    + C_CreatedBy + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

    /**
     * Holds the ID column value; it stays 0 until a row read from the table sets it.
     */
    private int rowId;
    private String zalvitoId;
    private String googlePlaceId;
    /**
     * Stored in a REAL column; an object whose coordinates were never set is written as 0.0.
     */
    private double googlePlaceLatitude;
    private double googlePlaceLongitude;
    private String googlePlaceName;
    private String googlePlaceAddress;
    private String googlePlaceType;
    /**
     * Kept as text to match the TEXT column type of InSync.
     */
    private String inSync;
    private String createdBy;
    /**
     * Matches the timestamp column, but getAllGooglePlaces does not read that column, so loaded
     * places leave this null.
     */
    private String createdAt;

    public int getID() {
        return rowId;
    }

    public void setID(int id) {
        this.rowId = id;
    }

    public String getZalvitoID() {
        return zalvitoId;
    }

    public void setZalvitoID(String zalvitoId) {
        this.zalvitoId = zalvitoId;
    }

    public String getGooglePlaceID() {
        return googlePlaceId;
    }

    public void setGooglePlaceID(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public double getGooglePlaceLatitude() {
        return googlePlaceLatitude;
    }

    public void setGooglePlaceLatitude(double googlePlaceLatitude) {
        this.googlePlaceLatitude = googlePlaceLatitude;
    }

    public double getGooglePlaceLongitude() {
        return googlePlaceLongitude;
    }

    public void setGooglePlaceLongitude(double googlePlaceLongitude) {
        this.googlePlaceLongitude = googlePlaceLongitude;
    }

    public String getGooglePlaceName() {
        return googlePlaceName;
    }

    public void setGooglePlaceName(String googlePlaceName) {
        this.googlePlaceName = googlePlaceName;
    }

    public String getGooglePlaceAddress() {
        return googlePlaceAddress;
    }

    public void setGooglePlaceAddress(String googlePlaceAddress) {
        this.googlePlaceAddress = googlePlaceAddress;
    }

    public String getGooglePlaceType() {
        return googlePlaceType;
    }

    public void setGooglePlaceType(String googlePlaceType) {
        this.googlePlaceType = googlePlaceType;
    }

    public String getInSync() {
        return inSync;
    }

    public void setInSync(String inSync) {
        this.inSync = inSync;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
