/*
 * Requests the list of search tags for shop lookup: a caller builds the object with a listener,
 * through either the two-argument constructor or getNewBiz, then calls getSearchTagList, which
 * posts an empty parameter list and names ShopTag as the type to parse.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.ShopTag;
import com.landatia.library.http.OnHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Description:门店超市区域搜索
 */
public class ShopSearchBiz extends BizBase {

    public ShopSearchBiz(Context context) {
        super(context);
    }

    public ShopSearchBiz(Context context,OnHttpListener listener) {
        super(context);
        setHttpListener(listener);
    }

    /**
     * 创建新对象
     *
     * @param cxt
     * @param listener
     * @return
     */
    public static ShopSearchBiz getNewBiz(Context cxt, OnHttpListener listener) {
        // Gives the same result as the two-argument constructor; the listener is attached after
        // construction instead of inside it.
        ShopSearchBiz biz = new ShopSearchBiz(cxt);
        biz.setHttpListener(listener);
        return biz;
    }

    /**
     * 超市查询标签列表
     */
    public void getSearchTagList() {
        Class<ShopTag> c = ShopTag.class;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        doPost("/v_4_app/shop/getSearchTagList", c, params);
    }
}
