/*
 * Creates and queries the SQLite file tests.db at schema version 1 with four tables. Generic
 * helpers take a table name and a raw where clause, while two dedicated writers fill test_json and
 * ttaken_table. Every method asks SQLiteOpenHelper for the database on each call, which creates
 * the tables on first use, and cursors are closed by try-with-resources.
 */
package com.lorbeno.android.lorbeNo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tests stored on the device. test_json holds each downloaded test, ttaken_table its attempt
 * id and analysis flag; resume_test and resume_question are written by the test platform while a
 * test is paused.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "tests.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // insertTest fills every column here except isMock and language, which it leaves null.
        db.execSQL("CREATE TABLE test_json (user_id TEXT, category_id TEXT, test_id TEXT, test_json TEXT, is_sectional INTEGER, downloaded INTEGER, test_name TEXT, total_questions INTEGER, time TEXT, total_time INTEGER, entered_via_analysis INTEGER, attempted INTEGER, isMock INTEGER, language INTEGER)");
        // analysed starts as 'N' because saveTakenId never writes it; getAnalysisStatus reads it
        // back.
        db.execSQL("CREATE TABLE ttaken_table (user_id TEXT, test_id TEXT, ttakenId TEXT, analysed TEXT DEFAULT 'N')");
        db.execSQL("CREATE TABLE resume_test (user_id TEXT, test_id TEXT, language TEXT)");
        db.execSQL("CREATE TABLE resume_question (user_id TEXT, test_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The where clause is raw SQL with no arguments, so values must be quoted by the caller; a
     * null clause counts every row.
     */
    public int countRows(String table, String where) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where);
    }

    /**
     * The column of the first matching row, or "" when no row matches.
     */
    public String getValue(String table, String column, String where) {
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{column}, where, null, null, null, null)) {
            // A SQL NULL in the column also yields "", so callers can't tell it from no match.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    /**
     * "Y" once the attempt of the test has been analysed, otherwise "N".
     */
    public String getAnalysisStatus(String testId, String userId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT analysed FROM ttaken_table WHERE test_id = ? AND user_id = ?", new String[]{testId, userId})) {
            // saveTakenId keeps one row per user and test, so the first row is the only one when
            // all writes go through it.
            return cursor.moveToFirst() ? cursor.getString(0) : "N";
        }
    }

    /**
     * Returns one entry per row in query order; with distinct set, repeated values appear once,
     * and no match gives an empty array.
     */
    public String[] queryColumn(boolean distinct, String table, String column, String where, String[] whereArgs) {
        try (Cursor cursor = getReadableDatabase().query(distinct, table, new String[]{column}, where, whereArgs, null, null, null, null)) {
            String[] values = new String[cursor.getCount()];
            // The array is sized by getCount before the walk, so moveToNext fills exactly that
            // many slots.
            for (int i = 0; cursor.moveToNext(); i++)
                values[i] = cursor.getString(0);
            return values;
        }
    }

    public int deleteRows(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    /**
     * Returns how many rows changed; 0 means the where clause matched nothing.
     */
    public int updateRows(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    /**
     * Appends a row without removing earlier ones for the same test, so calling it twice for one
     * test_id leaves two rows.
     */
    public void insertTest(String userId, String categoryId, String testId, String json, int isSectional, int downloaded, String testName,
                           int totalQuestions, String time, long totalTime, int enteredViaAnalysis, int attempted) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("category_id", categoryId);
        values.put("test_id", testId);
        values.put("test_json", json);
        values.put("is_sectional", isSectional);
        values.put("downloaded", downloaded);
        values.put("test_name", testName);
        values.put("total_questions", totalQuestions);
        values.put("time", time);
        values.put("total_time", totalTime);
        values.put("entered_via_analysis", enteredViaAnalysis);
        values.put("attempted", attempted);
        getWritableDatabase().insert("test_json", null, values);
    }

    /**
     * Keeps one attempt id a test: a new one replaces the last.
     */
    public void saveTakenId(String userId, String testId, String ttakenId) {
        // Deleting first is what keeps a single attempt id; the new row takes analysed's default
        // 'N' again, so a replaced attempt reads as not analysed.
        getWritableDatabase().delete("ttaken_table", "user_id = ? AND test_id = ?", new String[]{userId, testId});
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("test_id", testId);
        values.put("ttakenId", ttakenId);
        getWritableDatabase().insert("ttaken_table", null, values);
    }
}
