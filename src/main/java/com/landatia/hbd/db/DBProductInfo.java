/*
 * Keeps a local SQLite cache of order selections per shop and operate type. Item rows hold pid,
 * buy count, price, packaging amount, food name and message, and live in CateringInfo. Extra order
 * details such as invoice, table, pay type, address, time and messages live in CateringExInfo.
 * Every public method opens the writable database through init() and runs its statements; all but
 * isCaterExtraExists then close it through clean() in a finally block. Rows are matched on shop_id
 * and operate_type, plus pid for items, and a USER_ID clause is added only when the preferences
 * hold a non-empty user id. Exceptions are logged and swallowed, so callers get false, null, an
 * empty collection or no change instead of an error.
 */
package com.landatia.hbd.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DBProductInfo {
    /**
     * Item table: one row per pid, shop_id, operate_type and USER_ID combination, written by
     * updateSelect and read by getSelectList and getProductList.
     */
    private static final String TABLE_NAME = "CateringInfo";
    /**
     * Extra-info table: keyed by shop_id, operate_type and USER_ID only, so it holds order-level
     * details rather than per-item ones.
     */
    private static final String TABLE_NAME2 = "CateringExInfo";

    private Context context;
    /**
     * Null means closed; init() reopens it, and clean() closes it and resets it to null.
     */
    private SQLiteDatabase db = null;
    private DatabaseHelper databaseHelper = null;
    /**
     * Source of the current user id and token, read anew on every call so a change of user takes
     * effect without rebuilding this object.
     */
    private SPreferenceConfig mDbConfig;
    public DBProductInfo(Context context) {
        this.context = context;
        mDbConfig = new SPreferenceConfig(context);
    }

    /**
     * Lazily acquires the helper and a writable handle; a second call without clean() in between
     * reuses the open handle.
     */
    private final void init() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(context);
        }
        if (db == null) {
            db = databaseHelper.getWritableDatabase();
        }
    }

    /**
     * Closes and nulls both the database and the helper, so a method that calls another method
     * which ends in clean() must call init() again before touching db.
     */
    private final void clean() {
        if (db != null) {
            db.close();
            db = null;
        }
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    /**
     * Reports whether CateringInfo holds at least one row of any user, shop or type; it also
     * returns false when the query fails.
     */
    public boolean isExists() {
        boolean flag = false;
        Cursor cursor = null;
        try {
            init();
            StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME);
            cursor = db.rawQuery(buff.toString(), null);
            if (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return flag;
    }

    /**
     * 删除该商品的点单记录
     * @param resp
     */
    public void clearBuyNum(CommodityResponse resp){
        // Removes the item row outright instead of setting buyNumber to 0, so a later isExists for
        // the same item returns false and updateSelect will insert again.
        try {
            StringBuffer buff = new StringBuffer();
            String user_id = mDbConfig.getUserId();
            init();
            List<String> params = new ArrayList<String>();
            params.add(resp.getId());
            params.add(resp.getShop_id());
            params.add(String.valueOf(resp.getOperate_type()));
            buff.append(" pid = ? and shop_id = ? and operate_type = ? ");
            // With no stored user id the filter has three placeholders and deletes the item for
            // every user; with a user id, say "u1", a fourth placeholder is added and only that
            // user's row goes.
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }
            db.delete(TABLE_NAME,buff.toString(),params.toArray(new String[params.size()]));
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            // No transaction is begun in this method, so this guard normally does nothing; it
            // shares the shape used by the other writers.
            if(db.inTransaction()){
                db.endTransaction();
            }
            clean();
        }
    }

    /**
     * 更新当前缓存所有的USERID
     * @param user_id
     */
    public void updateMyself(String user_id) {
        try {
            init();
            ContentValues cv = new ContentValues();
            cv.put("USER_ID", user_id);
            // A null where clause rewrites USER_ID on every row of both tables, whatever shop,
            // type or previous user they had.
            db.update(TABLE_NAME, cv, null, null);
            db.update(TABLE_NAME2, cv, null, null);

        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if(db.inTransaction()){
                db.endTransaction();
            }
            clean();
        }
    }

    /**
     * 清空当前用户数据
     * @param user_id 当前用户ID
     */
    public void clearUserSelect(String user_id) {
        try {
            init();
            // Unlike the other filters in this class, this overload always binds the given id and
            // does not skip the USER_ID clause when the id is empty.
            String condition = " USER_ID = ? ";
            db.delete(TABLE_NAME, condition, new String[]{user_id});
            db.delete(TABLE_NAME2, condition, new String[]{user_id});
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if(db.inTransaction()){
                db.endTransaction();
            }
            clean();
        }
    }

    /**
     * 清除商家的点单缓存
     * @param type
     * @param clearCaterExFlag 为CLEAR_ONLY_CATEREX_FLAG时只清除扩展信息,否则同时清除餐品
     */
    public void clearUserSelect(String shop_id,int type,int clearCaterExFlag) {
        try {
            init();
            StringBuffer buff = new StringBuffer();
            String user_id = mDbConfig.getUserId();
            List<String> params = new ArrayList<String>();
            // The arguments go in as type then shop, matching the order of the placeholders
            // appended just below.
            params.add(String.valueOf(type));
            params.add(String.valueOf(shop_id));
            buff.append(" operate_type = ? and shop_id = ?");
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }

            // With clearCaterExFlag 2 only the extra-info row is deleted and the items stay; with
            // 0 or any other value both tables lose their matching rows.
            if(clearCaterExFlag!=CLEAR_ONLY_CATEREX_FLAG) db.delete(TABLE_NAME,buff.toString(),params.toArray(new String[params.size()]));
            db.delete(TABLE_NAME2,buff.toString(),params.toArray(new String[params.size()]));
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if(db.inTransaction()){
                db.endTransaction();
            }
            clean();
        }

    }

    /**
     * 批量更新餐品价格
     * @param beans
     * @param type
     */
    public void batchUpdatePrice(List<CommodityResponse> beans,int type) {
        try {
            init();
            StringBuffer buff = new StringBuffer();
            String user_id = mDbConfig.getUserId();
            int count = beans.size();
            // One list is reused across the loop and cleared after each update, so each statement
            // binds only its own three or four arguments.
            List<String> params = new ArrayList<String>();
            for(int i=0;i<count;i++){
                buff = new StringBuffer();
                CommodityResponse resp = beans.get(i);
                params.add(String.valueOf(type));
                params.add(String.valueOf(resp.getShop_id()));
                // The pid placeholder is bound to the food id here, whereas updateSelect stores
                // getId() into pid.
                params.add(String.valueOf(resp.getFood_id()));
                buff.append(" operate_type = ? and shop_id = ? and pid = ? ");
                if (!TextUtils.isEmpty(user_id)) {
                    buff.append(" and USER_ID = ? ");
                    params.add(user_id);
                }
                ContentValues cv = new ContentValues();
                // Only the price column changes; beans with no matching row are skipped, since
                // update never inserts.
                cv.put("Price", resp.getPrice());
                db.update(TABLE_NAME, cv, buff.toString(), params.toArray(new String[params.size()]));
                params.clear();
            }

        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            clean();
        }
    }

    /**
     * 更新点单扩展信息
     * @param resp
     * @param map
     */
    public void updateCaterEx(CommodityResponse resp, CaterExInfo map){
        try{
            StringBuffer buff = new StringBuffer();
            String user_id = mDbConfig.getUserId();
            String token = mDbConfig.getToken();
            // The values are built before the database is opened; the key columns are added only
            // on the insert path below.
            ContentValues cv = new ContentValues();
            cv.put("invoice_type", map.getInvoicesType());
            cv.put("invoice", map.getInvoicesInfo());
            cv.put("book_people_number", map.getBookPeopleNumber());
            cv.put("message_self", map.getMessageSelf());
            cv.put("message_select", map.getMessageSelect());
            cv.put("table_id",map.getTableId());
            cv.put("table_name",map.getTableName());
            cv.put("pay_type_id",map.getPayTypeId());
            cv.put("pay_type_name",map.getPayTypeName());
            cv.put("address_id",map.getAddressId());
            cv.put("address_name",map.getAddressName());
            cv.put("roome_time",map.getRoom_time());

            init();
            // isCaterExtraExists opens the database but does not close it, so db is still open for
            // the insert or update that follows; if it called clean() here, db would be null at
            // this point.
            if(!isCaterExtraExists(resp)){
                // The key and ownership columns are set only when inserting; on update the
                // existing row keeps its shop_id, operate_type, USER_ID and TOKEN.
                cv.put("shop_id",resp.getShop_id());
                cv.put("operate_type",resp.getOperate_type());
                cv.put("USER_ID",user_id);
                cv.put("TOKEN",token);
                db.insert(TABLE_NAME2, null, cv);
            }else{
                List<String> params = new ArrayList<String>();
                params.add(resp.getShop_id());
                params.add(String.valueOf(resp.getOperate_type()));
                buff.append(" shop_id = ? and operate_type = ? ");
                if (!TextUtils.isEmpty(user_id)) {
                    buff.append(" and USER_ID = ? ");
                    params.add(user_id);
                }
                // Updates every extra-info row for this shop and type, and with no stored user id
                // that includes the rows of all users.
                db.update(TABLE_NAME2, cv, buff.toString(), params.toArray(new String[params.size()]));
            }
        }catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            clean();
        }
    }

    public void updateSelect(CommodityResponse resp) {
        try {
            StringBuffer buff = new StringBuffer();
            String user_id = mDbConfig.getUserId();
            String token = mDbConfig.getToken();

            // These four columns are written on both paths, so an existing row always gets the
            // latest count, message, price and packaging amount.
            ContentValues cv = new ContentValues();
            cv.put("buyNumber", resp.getBuyNumber());
            cv.put("inputMessage", resp.getInputMessage());
            cv.put("Price",resp.getPrice());
            cv.put("package_amount",resp.getPackage_amount());

            // isExists ends with clean(), which closes db, so each branch below must call init()
            // again before writing.
            if (!isExists(resp)) {
                init();
                cv.put("pid", resp.getId());
                cv.put("shop_id",resp.getShop_id());
                cv.put("operate_type", resp.getOperate_type());
                cv.put("USER_ID",user_id);
                cv.put("TOKEN",token);
                cv.put("food_name",resp.getFood_name());
                // TOKEN and USER_ID are stamped only when the row is first created; later updates
                // leave them as they were.
                db.insert(TABLE_NAME, null, cv);
            }else{
                init();
                List<String> params = new ArrayList<String>();
                params.add(resp.getId());
                params.add(resp.getShop_id());
                params.add(String.valueOf(resp.getOperate_type()));
                // Uses the same key as isExists, so an update here touches exactly the rows that
                // made isExists return true.
                buff.append(" pid = ? and shop_id = ? and operate_type = ? ");
                if (!TextUtils.isEmpty(user_id)) {
                    buff.append(" and USER_ID = ? ");
                    params.add(user_id);
                }
                db.update(TABLE_NAME, cv, buff.toString(), params.toArray(new String[params.size()]));
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            clean();
        }
    }


    public void clearSelectAll(){
        try {
            init();
            // Setting the transaction successful before endTransaction in the finally block makes
            // the update commit; an exception skips that step.
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // Resets the count on every row of every shop, type and user but keeps the rows, so
            // the list queries, which skip buyNumber 0, stop returning them.
            cv.put("buyNumber", 0);
            db.update(TABLE_NAME, cv, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
            // Ending the transaction without marking it successful rolls the update back; the
            // finally guard then finds no open transaction and does not end it twice.
            db.endTransaction();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            clean();
        }
    }

    /**
     * Checks for an item row under the same pid, shop, type and optional user key that
     * updateSelect and clearBuyNum use; it returns false when the query fails.
     */
    public boolean isExists(CommodityResponse resp) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            init();
            StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME);
            buff.append(" WHERE pid = ? and shop_id = ? and operate_type = ?");
            List<String> params = new ArrayList<String>();
            params.add(resp.getId());
            params.add(resp.getShop_id());
            params.add(String.valueOf(resp.getOperate_type()));
            String user_id = mDbConfig.getUserId();
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }
            cursor = db.rawQuery(buff.toString(), params.toArray(new String[params.size()]));
            if (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return flag;
    }

    /**
     * 不关闭数据库,调用方仍在使用
     */
    public boolean isCaterExtraExists(CommodityResponse resp) {
        // Matches on shop and type only, with the user clause when a user id is stored; any one
        // matching row makes it true.
        boolean flag = false;
        Cursor cursor = null;
        try {
            init();
            StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME2);
            buff.append(" WHERE  shop_id = ? and operate_type = ?");
            List<String> params = new ArrayList<String>();
            params.add(resp.getShop_id());
            params.add(String.valueOf(resp.getOperate_type()));

            String user_id = mDbConfig.getUserId();
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }
            cursor = db.rawQuery(buff.toString(), params.toArray(new String[params.size()]));
            if (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            // Only the cursor is closed, and the connection stays open until a later method of
            // this object calls clean().
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }


    /**
     * Returns null when no extra-info row matches; when several match, only the first row the
     * query returns is read.
     */
    public CaterExInfo getCaterExtraInfo(CommodityResponse resp) {
        Cursor cursor = null;
        CaterExInfo bean = null;
        try {
            init();
            StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME2);
            buff.append(" WHERE shop_id = ? and operate_type = ?");
            List<String> params = new ArrayList<String>();
            params.add(resp.getShop_id());
            params.add(String.valueOf(resp.getOperate_type()));
            String user_id = mDbConfig.getUserId();
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }
            cursor = db.rawQuery(buff.toString(), params.toArray(new String[params.size()]));
            if (cursor.moveToNext()) {
                bean = new CaterExInfo();
                // Every setter reads a column by name; if a column is missing the read throws, and
                // the bean already created is returned with only the fields set before the
                // failure.
                bean.setInvoicesType(cursor.getString(cursor.getColumnIndex("invoice_type")));
                bean.setInvoicesInfo(cursor.getString(cursor.getColumnIndex("invoice")));
                bean.setBookPeopleNumber(cursor.getString(cursor.getColumnIndex("book_people_number")));
                bean.setTableId(cursor.getString(cursor.getColumnIndex("table_id")));
                bean.setTableName(cursor.getString(cursor.getColumnIndex("table_name")));
                bean.setPayTypeId(cursor.getString(cursor.getColumnIndex("pay_type_id")));
                bean.setPayTypeName(cursor.getString(cursor.getColumnIndex("pay_type_name")));
                bean.setAddressId(cursor.getString(cursor.getColumnIndex("address_id")));
                bean.setAddressName(cursor.getString(cursor.getColumnIndex("address_name")));
                bean.setRoom_time(cursor.getString(cursor.getColumnIndex("roome_time")));
                bean.setMessageSelf(cursor.getString(cursor.getColumnIndex("message_self")));
                bean.setMessageSelect(cursor.getString(cursor.getColumnIndex("message_select")));
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return bean;
    }

    /**
     * 获取所有已点单的商品
     * @param resp
     * @return
     */
    public Map<String, CommodityResponse> getSelectList(CommodityResponse resp) {
        Cursor cursor = null;
        // Keyed by pid, so two matching rows with the same pid, for example under different users
        // when no user id is stored, leave only the row read last.
        Map<String, CommodityResponse> mBuyNumMap = new HashMap<String, CommodityResponse>();
        try {
            init();
            StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME);
            // Rows whose count was zeroed by clearSelectAll are left out; rows whose count was set
            // to 0 through updateSelect are left out too.
            buff.append(" WHERE buyNumber != 0  and shop_id = ? and operate_type = ?");
            List<String> params = new ArrayList<String>();
            params.add(resp.getShop_id());
            params.add(String.valueOf(resp.getOperate_type()));
            String user_id = mDbConfig.getUserId();
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }
            cursor = db.rawQuery(buff.toString(), params.toArray(new String[params.size()]));
            while (cursor.moveToNext()) {
                CommodityResponse bean = new CommodityResponse();
                bean.setId(cursor.getString(cursor.getColumnIndex("pid")));
                bean.setFood_name(cursor.getString(cursor.getColumnIndex("food_name")));
                bean.setShop_id(cursor.getString(cursor.getColumnIndex("shop_id")));
                bean.setOperate_type(cursor.getInt(cursor.getColumnIndex("operate_type")));
                bean.setBuyNumber(cursor.getInt(cursor.getColumnIndex("buyNumber")));
                // Price and packaging amount are read back as floats, whatever type the values had
                // when they were stored.
                bean.setPrice(cursor.getFloat(cursor.getColumnIndex("Price")));
                bean.setPackage_amount(cursor.getFloat(cursor.getColumnIndex("package_amount")));
                bean.setInputMessage(cursor.getString(cursor.getColumnIndex("inputMessage")));
                mBuyNumMap.put(bean.getId(), bean);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return mBuyNumMap;
    }

    /**
     * 获取所有已点单的商品
     * @param resp
     * @return
     */
    public List<CommodityResponse> getProductList(CommodityResponse resp) {
        Cursor cursor = null;
        // Unlike getSelectList, the list keeps every matching row in cursor order, including
        // several rows with the same pid.
        List<CommodityResponse> mList = new ArrayList<CommodityResponse>();
        try {
            init();
            StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME);
            buff.append(" WHERE buyNumber != 0  and shop_id = ? and operate_type = ?");
            List<String> params = new ArrayList<String>();
            params.add(resp.getShop_id());
            params.add(String.valueOf(resp.getOperate_type()));
            String user_id = mDbConfig.getUserId();
            if (!TextUtils.isEmpty(user_id)) {
                buff.append(" and USER_ID = ? ");
                params.add(user_id);
            }
            cursor = db.rawQuery(buff.toString(), params.toArray(new String[params.size()]));
            while (cursor.moveToNext()) {
                CommodityResponse bean = new CommodityResponse();
                bean.setId(cursor.getString(cursor.getColumnIndex("pid")));
                bean.setFood_name(cursor.getString(cursor.getColumnIndex("food_name")));
                bean.setShop_id(cursor.getString(cursor.getColumnIndex("shop_id")));
                bean.setOperate_type(cursor.getInt(cursor.getColumnIndex("operate_type")));
                bean.setBuyNumber(cursor.getInt(cursor.getColumnIndex("buyNumber")));
                bean.setPrice(cursor.getFloat(cursor.getColumnIndex("Price")));
                bean.setPackage_amount(cursor.getFloat(cursor.getColumnIndex("package_amount")));
                bean.setInputMessage(cursor.getString(cursor.getColumnIndex("inputMessage")));
                mList.add(bean);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            clean();
        }
        return mList;
    }

    /**
     * 清空表
     */
    public void clearAll(){
        try{
            init();
            // Deletes all rows of both tables with no shop, type or user filter; the empty
            // argument array binds nothing.
            db.execSQL("DELETE FROM " + TABLE_NAME, new Object[]{});
            db.execSQL("DELETE FROM " + TABLE_NAME2, new Object[]{});
        }catch (Exception e){
            LogUtil.error(getClass(), e.getMessage());
        }finally {
            clean();
        }
    }

    /**清空餐品和扩展信息*/
    public static final int CLEAR_ALL_CATER_FLAG  = 0;

    /**只清空点单扩展信息,不清除餐品*/
    public static final int CLEAR_ONLY_CATEREX_FLAG = 2;

}
