/*
 * Stores favourites as name and path rows in an SQLite table named "favorite". The public class
 * wraps the database that FavoriteDbHelper creates. open() must run before any insert, delete or
 * query, because until then the database field is null and those calls throw NullPointerException.
 * close() releases the helper's connection.
 */
package com.evvivan.mapsofcoc2017.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoriteDb {

    private FavoriteDbHelper helper;
    private SQLiteDatabase database;

    public FavoriteDb(Context context) {
        helper = new FavoriteDbHelper(context);
    }

    /**
     * Both values are trimmed before storing, so a null name or path throws. Returns the new row
     * id, or -1 if SQLite's insert fails.
     */
    public long addFavorite(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name.trim());
        values.put("path", path.trim());
        return database.insert("favorite", null, values);
    }

    public FavoriteDb open() {
        database = helper.getWritableDatabase();
        return this;
    }

    public boolean deleteById(long id) {
        return database.delete("favorite", "_id=" + id, null) > 0;
    }

    /**
     * Matches the path exactly as given, without the trimming that findByPath applies.
     */
    public boolean deleteByPath(String path) {
        return database.delete("favorite", "path = ?", new String[]{path}) > 0;
    }

    /**
     * Returns every row in the table; the caller owns the Cursor and must close it.
     */
    public Cursor getFavorites() {
        return database.query("favorite", new String[]{"_id", "name", "path"}, null, null, null, null, null);
    }

    public Cursor findByPath(String path) {
        // Trimmed as addFavorite stores it, and bound as a parameter so any character matches.
        path = path.trim();
        return database.query("favorite", new String[]{"_id", "name", "path"}, "path = ?", new String[]{path}, null, null, null);
    }

    public void close() {
        helper.close();
    }

    private static class FavoriteDbHelper extends SQLiteOpenHelper{

        FavoriteDbHelper(Context context) {
            // Database file "cocdb" at schema version 1; raising the version triggers onUpgrade.
            super(context, "cocdb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The date column exists but addFavorite never fills it, so it stays null.
                db.execSQL("CREATE TABLE favorite(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, date TIMESTAMP)");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DataBase",
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // Dropping the table deletes every saved favourite before onCreate recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS favorite");
            onCreate(db);
        }
    }
}
