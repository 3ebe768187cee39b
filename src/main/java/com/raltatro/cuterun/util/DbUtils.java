/*
 * Wraps a version-1 SQLite database holding one step table keyed by date text. createDb creates
 * the table the first time the database is opened and returns a writable handle that the caller
 * must close. getStep and saveStep then read or upsert a single day's count through that handle.
 */
package com.raltatro.cuterun.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：step表按日期保存每天的步数
 */
public class DbUtils {

    /**
     * 创建(或打开)数据库
     */
    public static SQLiteDatabase createDb(Context context, String name) {
        return new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // date is the primary key, so each day holds at most one row.
                db.execSQL("CREATE TABLE step(date TEXT PRIMARY KEY, step INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * 读取某天的步数，没有记录时为0
     */
    public static int getStep(SQLiteDatabase db, String date) {
        Cursor cursor = db.rawQuery("SELECT step FROM step WHERE date = ?", new String[]{date});
        // A day with no row reads as 0 rather than failing.
        int step = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return step;
    }

    /**
     * 保存某天的步数
     */
    public static void saveStep(SQLiteDatabase db, String date, int step) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("step", step);
        // A save for a date that already has a row replaces that row, so only the latest count for
        // each day is kept.
        db.insertWithOnConflict("step", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
