/*
 * Wraps the delivery-address endpoints; each method builds form fields and posts through
 * BizBase.doPost, which adds the token and picks the server. Results reach the listener set on the
 * base, parsed into the given class: an AddressResponse array for the list, one AddressResponse
 * for default and add, and Boolean for edit and delete.
 */
package com.landatia.hbd.biz;

import android.content.Context;

import com.landatia.hbd.model.AddressResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:收货地址
 */
public class AddressBiz extends BizBase {

    public AddressBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 收货地址列表
     */
    public void getAddressList() {
        // Null params are allowed: doPost creates a list so the token can still be added.
        doPost("/v_4_app/address/getList", AddressResponse[].class, null);
    }

    /**
     * 默认收货地址
     */
    public void getDefaultAddress() {
        doPost("/v_4_app/address/getDefault", AddressResponse.class, null);
    }

    /**
     * 新增收货地址，返回新地址
     *
     * @param is_default 是否默认收货地址，0为非，1为默认
     */
    public void addAddressInfo(String delivery_name, String phone, String address, int is_default) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("delivery_name", delivery_name));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("address", address));
        // is_default is sent as decimal text, e.g. 1 becomes "1".
        params.add(new BasicNameValuePair("is_default", String.valueOf(is_default)));
        doPost("/v_4_app/address/add", AddressResponse.class, params);
    }

    /**
     * 修改收货地址
     */
    public void editAddressInfo(String delivery_name, String phone, String address, int is_default, String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // id names which stored address the other fields replace.
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("delivery_name", delivery_name));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("address", address));
        params.add(new BasicNameValuePair("is_default", String.valueOf(is_default)));
        doPost("/v_4_app/address/edit", Boolean.class, params);
    }

    /**
     * 删除收货地址
     */
    public void delAddressInfo(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        doPost("/v_4_app/address/del", Boolean.class, params);
    }
}
