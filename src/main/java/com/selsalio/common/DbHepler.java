/*
 * Wraps an SQLite database holding one table of inverter error records, created on first open, and
 * shares a single instance through getDbImpl. Callers read with raw SQL through query and write
 * through execSQL, which turns any failure into false.
 */
package com.selsalio.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHepler extends SQLiteOpenHelper {
    private static DbHepler dbimpl = null;

    /**
     * Synchronized so concurrent first calls build only one helper; later calls return that same
     * helper whatever context they pass.
     */
    public synchronized static DbHepler getDbImpl(Context context) {
        if (dbimpl == null) dbimpl = new DbHepler(context, "db_selsalio_es", null, 1);
        return dbimpl;
    }

    public DbHepler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlstr = "create table if not exists TinverterError(" +
                "inventerSN text(16)," +
                "createTime datetime," +
                "errorMessage text(255)," +
                "primary key(inventerSN,createTime))";
        db.execSQL(sqlstr);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String sqlStr, String[] selectionArgs) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(sqlStr, selectionArgs);
    }

    public boolean execSQL(String sqlStr) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlStr);
            return true;
        } catch (Exception ex) {
            // Any exception, such as a SQL syntax error or a duplicate key, is swallowed and
            // reported only as false.
            return false;
        }
    }
}
