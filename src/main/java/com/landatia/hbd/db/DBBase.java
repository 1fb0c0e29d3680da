/*
 * Shared base for the table classes. init() lazily gets the DatabaseHelper instance and a writable
 * database. clean() closes both and sets them to null, so the next init() opens them fresh.
 * Subclasses pair the two calls around each operation.
 */
package com.landatia.hbd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * DBAppVersion、DBHomeBanner共用：每次操作前init()打开数据库，操作后clean()关闭
 */
abstract class DBBase {
    private DatabaseHelper databaseHelper = null;
    protected SQLiteDatabase db = null;
    private Context context;

    DBBase(Context context) {
        this.context = context;
    }

    /**
     * Calling init twice in a row does nothing the second time, because both fields are already
     * set.
     */
    protected final void init() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(context);
        }
        if (db == null) {
            db = databaseHelper.getWritableDatabase();
        }
    }

    protected final void clean() {
        if (db != null) {
            db.close();
            db = null;
        }
        if (databaseHelper != null) {
            // The helper is cleared too, so the next init fetches it again through getInstance.
            databaseHelper.close();
            databaseHelper = null;
        }
    }
}
