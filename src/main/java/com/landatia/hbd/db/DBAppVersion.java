/*
 * Stores each detected app version in the app_version table with an isCancel flag, held as the
 * text "true" or "false". Rows are matched on version_code and version_name together. Every method
 * opens the database with init() and closes it with clean() in finally. Exceptions are logged and
 * swallowed, so a failure shows up only as false or as nothing written. addVersionInfo calls
 * isExists first, which opens and closes the database on its own before the insert opens it again.
 */
package com.landatia.hbd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.landatia.hbd.model.VersionResponse;
import com.landatia.library.utils.LogUtil;

/**
 * 检测到的新版本，以及用户是否已忽略该版本
 */
public class DBAppVersion extends DBBase {
    private final static String TABLE_NAME = "app_version";

    public DBAppVersion(Context context) {
        super(context);
    }

    /**
     * 是否已记录该版本
     */
    public boolean isExists(String version_code, String version_name) {
        // This stays false if the query throws, so an error looks the same as a missing row.
        boolean flag = false;
        Cursor cursor = null;
        try {
            init();
            // Code and name are bound as ? arguments, not pasted into the SQL.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE version_code = ? AND version_name = ?",
                    new String[]{version_code, version_name});
            flag = cursor.moveToNext();
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // clean() runs in finally, so the database is closed on both success and failure.
            clean();
        }
        return flag;
    }

    /**
     * 记录新版本，已记录过的不重复添加
     */
    public void addVersionInfo(VersionResponse version) {
        // The code is stored and compared as a string, the same form the other methods receive.
        String code = String.valueOf(version.getVersion_code());
        // The check and the insert run under separate init/clean pairs, not in one transaction.
        if (isExists(code, version.getVersion_name())) {
            return;
        }
        try {
            init();
            ContentValues cv = new ContentValues();
            cv.put("version_code", code);
            cv.put("version_name", version.getVersion_name());
            cv.put("url", version.getUrl());
            // Saved as the text "false". getUserIsCancel reads it back with Boolean.parseBoolean.
            cv.put("isCancel", String.valueOf(false));
            // Creation time in epoch milliseconds, saved as text.
            cv.put("createDate", String.valueOf(System.currentTimeMillis()));
            db.insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            clean();
        }
    }

    /**
     * 用户是否已取消该版本的升级提示
     */
    public boolean getUserIsCancel(String version_code, String version_name) {
        boolean isCancel = false;
        Cursor cursor = null;
        try {
            init();
            cursor = db.rawQuery("SELECT isCancel FROM " + TABLE_NAME + " WHERE version_code = ? AND version_name = ?",
                    new String[]{version_code, version_name});
            // Only the first matching row is read. With no row the result stays false.
            if (cursor.moveToNext()) {
                // parseBoolean gives true only for "true" in any letter case. Anything else,
                // including null, gives false.
                isCancel = Boolean.parseBoolean(cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return isCancel;
    }

    public void updateCancel(boolean isCancel, String version_code, String version_name) {
        try {
            init();
            ContentValues cv = new ContentValues();
            cv.put("isCancel", String.valueOf(isCancel));
            // When no row matches, nothing changes, so a version must be added with addVersionInfo
            // before its cancel flag can be saved.
            db.update(TABLE_NAME, cv, "version_code = ? AND version_name = ?", new String[]{version_code, version_name});
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            clean();
        }
    }
}
