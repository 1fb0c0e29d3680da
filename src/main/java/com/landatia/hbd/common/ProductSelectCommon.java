/*
 * Keeps a user's cart selections as a single app-wide instance in front of DBProductInfo.
 * getBuyNum fills an in-memory map lazily from the database, one entry per shop id and order type.
 * The methods that change selections write to the database first and then drop either the affected
 * key or the whole cache, so the next read reloads. getCommodityList and the extra-info methods go
 * straight to the database and never touch the cache.
 */
package com.landatia.hbd.common;

import android.content.Context;

import com.landatia.hbd.db.DBProductInfo;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车：已点的商品按商家和点单类型缓存在内存，保存在DBProductInfo
 */
public class ProductSelectCommon {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ProductSelectCommon mInstance;

    private DBProductInfo mDbProductInfo;

    /** 内存缓存：商家ID_点单类型 -> (商品ID -> 已点商品) */
    private Map<String, Map<String, CommodityResponse>> mBuyNumCache = new HashMap<String, Map<String, CommodityResponse>>();

    private ProductSelectCommon(Context context) {
        mDbProductInfo = new DBProductInfo(context);
    }

    /**
     * The application context is stored, not the caller's Activity. Only the context from the
     * first call is used; later arguments are ignored once the instance exists.
     */
    public static synchronized ProductSelectCommon getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProductSelectCommon(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Cache key format: shop "12" with operate type 3 gives "12_3".
     */
    private static String key(String shop_id, int operate_type) {
        return shop_id + "_" + operate_type;
    }

    /**
     * 该商家已点的商品（数量不为0），key为商品ID
     */
    public Map<String, CommodityResponse> getBuyNum(CommodityResponse resp) {
        String key = key(resp.getShop_id(), resp.getOperate_type());
        // On a miss, the database result is stored and returned. Callers get the cached map object
        // itself, so changes they make to it show in later reads until the key is dropped.
        Map<String, CommodityResponse> map = mBuyNumCache.get(key);
        if (map == null) {
            map = mDbProductInfo.getSelectList(resp);
            mBuyNumCache.put(key, map);
        }
        return map;
    }

    /**
     * 保存商品的点单数量、备注、价格
     */
    public void updateBuyNum(CommodityResponse resp) {
        mDbProductInfo.updateSelect(resp);
        // The key is dropped rather than patched, so the next getBuyNum re-reads that shop's whole
        // selection from the database.
        mBuyNumCache.remove(key(resp.getShop_id(), resp.getOperate_type()));
    }

    /**
     * 删除该商品的点单
     */
    public void clearBuyNum(CommodityResponse resp) {
        mDbProductInfo.clearBuyNum(resp);
        mBuyNumCache.remove(key(resp.getShop_id(), resp.getOperate_type()));
    }

    /**
     * 该商家已点的商品列表
     */
    public List<CommodityResponse> getCommodityList(CommodityResponse resp) {
        // Each call runs a database query; this list is not cached.
        return mDbProductInfo.getProductList(resp);
    }

    /**
     * 清空用户的全部点单
     */
    public void clearUserSelect(String user_id) {
        mDbProductInfo.clearUserSelect(user_id);
        // A user-wide clear can affect any shop, so the whole cache is emptied, not one key.
        clearMemoryCache();
    }

    /**
     * 清除商家的点单
     *
     * @param clearCaterExFlag DBProductInfo.CLEAR_ONLY_CATEREX_FLAG 时只清除扩展信息
     */
    public void clearUserSelect(String shop_id, int type, int clearCaterExFlag) {
        mDbProductInfo.clearUserSelect(shop_id, type, clearCaterExFlag);
        // Uses the same key format as getBuyNum, so the shop's cached entry is dropped even when
        // only extra info was cleared.
        mBuyNumCache.remove(key(shop_id, type));
    }

    /**
     * 下单时服务器返回的新价格
     */
    public void batchUpdatePrice(List<CommodityResponse> beans, int type) {
        mDbProductInfo.batchUpdatePrice(beans, type);
        // The updated items may belong to several keys, so the whole cache is emptied.
        clearMemoryCache();
    }

    public void updateCaterEx(CommodityResponse resp, CaterExInfo info) {
        // The buy-number cache is left as is here.
        mDbProductInfo.updateCaterEx(resp, info);
    }

    public CaterExInfo getCaterExtraInfo(CommodityResponse resp) {
        return mDbProductInfo.getCaterExtraInfo(resp);
    }

    /**
     * 登录后把未登录时的点单归到该用户
     */
    public void updateMyself(String user_id) {
        // Reassigning ownership can change every cached selection, so the whole cache is emptied.
        mDbProductInfo.updateMyself(user_id);
        clearMemoryCache();
    }

    /**
     * 清空内存缓存，下次从数据库读取
     */
    public void clearMemoryCache() {
        mBuyNumCache.clear();
    }
}
