/*
 * Caches the home-page banners in the HomeBanner table. getList reads every row ordered by ID into
 * HomeBannerResponse models. batchReplaceBanners deletes all rows and inserts the new list inside
 * one transaction. Both methods open with init() and close with clean(), and both log and swallow
 * exceptions.
 */
package com.landatia.hbd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.landatia.hbd.model.HomeBannerResponse;
import com.landatia.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告的本地缓存，网络不可用时显示
 */
public class DBHomeBanner extends DBBase {
    private final static String TABLE_NAME = "HomeBanner";

    public DBHomeBanner(Context context) {
        super(context);
    }

    public List<HomeBannerResponse> getList() {
        Cursor cursor = null;
        // On a query failure the list comes back empty, never null.
        List<HomeBannerResponse> list = new ArrayList<HomeBannerResponse>();
        try {
            init();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY ID", null);
            while (cursor.moveToNext()) {
                HomeBannerResponse bean = new HomeBannerResponse();
                // Column positions are looked up by name for each row.
                bean.setId(cursor.getString(cursor.getColumnIndex("ID")));
                bean.setPicture(cursor.getString(cursor.getColumnIndex("theme_picture")));
                bean.setAd_url(cursor.getString(cursor.getColumnIndex("ad_url")));
                bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                list.add(bean);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return list;
    }

    /**
     * 用服务器的最新广告替换缓存
     */
    public void batchReplaceBanners(List<HomeBannerResponse> banners) {
        try {
            init();
            // The delete and the inserts are one transaction. If any step throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the old banners
            // stay.
            db.beginTransaction();
            // A null where clause deletes every row, so an empty input list leaves the table
            // empty.
            db.delete(TABLE_NAME, null, null);
            for (HomeBannerResponse bean : banners) {
                ContentValues cv = new ContentValues();
                cv.put("ID", bean.getId());
                cv.put("theme_picture", bean.getPicture());
                cv.put("ad_url", bean.getAd_url());
                cv.put("title", bean.getTitle());
                cv.put("create_date", String.valueOf(System.currentTimeMillis()));
                db.insert(TABLE_NAME, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            // The inTransaction check means endTransaction runs only if beginTransaction was
            // reached. If init failed, db may be null.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            clean();
        }
    }
}
