/*
 * Runs a delivery address through add, edit and delete on the real screens and compares the list
 * with the server after each step. Each child screen is opened from the intent the list started,
 * and its result is handed back with the back helper, after which the list reloads. Waits cover
 * the list's asynchronous reloads.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.landatia.hbd.model.AddressResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 收货地址：新增 -> 列表里有；点开修改 -> 列表里是新内容；删除 -> 列表空 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Every test in this class runs under the account given to as().
     */
    @Rule
    public final TestSupport s = new TestSupport().as("13800000051");

    /** 打开的子界面做完后，把它的结果交回地址列表 */
    private static void back(Activity list, Intent request, Activity child) throws InterruptedException {
        // Waits until the child finishes, after its save or delete has gone through, before the
        // list receives the result.
        waitFor(child::isFinishing);
        returnResult(list, request, child);
    }

    @Test
    public void addEditAndDeleteAddress() throws Exception {
        Activity list = open(MeAddressActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.listView);

        list.findViewById(R.id.btnSave).performClick();
        Intent toAdd = next(list, MeAddressAddActivity.class);
        Activity add = open(MeAddressAddActivity.class, toAdd);
        type(add, R.id.userName_et, "张三");
        type(add, R.id.etPhone, "13900000001");
        type(add, R.id.location_et, "黄浦区南京东路 100 号");
        add.findViewById(R.id.btnSave).performClick();
        back(list, toAdd, add);
        // The list reloads from the server after the result, so poll the adapter count instead of
        // reading it at once.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        AddressResponse a = (AddressResponse) lv.getItemAtPosition(0);
        assertEquals("张三", a.getDelivery_name());
        assertEquals("黄浦区南京东路 100 号", a.getAddress());
        // The only address becomes the default without the default switch being touched.
        assertEquals(1, a.getIs_default()); // 第一条地址即默认地址

        // Clicking a row opens the edit screen for that address, filled from the row.
        lv.performItemClick(null, 0, 0);
        Intent toEdit = next(list, MeAddressEditActivity.class);
        Activity edit = open(MeAddressEditActivity.class, toEdit);
        assertEquals("13900000001", ((EditText) edit.findViewById(R.id.etPhone)).getText().toString());
        type(edit, R.id.location_et, "黄浦区九江路 8 号");
        edit.findViewById(R.id.btnSave).performClick();
        back(list, toEdit, edit);
        // Both conditions are needed: the count stays 1 through the edit, so only the new text
        // shows the reload has happened.
        waitFor(() -> lv.getAdapter().getCount() == 1
                && "黄浦区九江路 8 号".equals(((AddressResponse) lv.getItemAtPosition(0)).getAddress()));
        // 没动“默认地址”开关，改完仍是默认地址
        assertEquals(1, ((AddressResponse) lv.getItemAtPosition(0)).getIs_default());

        lv.performItemClick(null, 0, 0);
        // Deleting also starts from the edit screen, through its delete button.
        Intent toDelete = next(list, MeAddressEditActivity.class);
        Activity delete = open(MeAddressEditActivity.class, toDelete);
        delete.findViewById(R.id.deleteBtn).performClick();
        back(list, toDelete, delete);
        waitFor(() -> lv.getAdapter().getCount() == 0);
        // Also checks the server directly, so an empty list cannot come only from a failed load.
        assertEquals(0, s.call("/v_4_app/address/getList").getAsJsonArray().size());
    }
}
