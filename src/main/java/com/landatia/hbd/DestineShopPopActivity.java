/*
 * Shows bookable times as a pop-up screen and returns the tapped one to the caller. The caller
 * passes the times as "data", the current choice as "mSelectedTime" for the adapter to mark, and a
 * "type" code that picks the title. A tapped row's book_time comes back in the "data" extra with
 * RESULT_OK.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.adapter.DestineTimeAdapter;
import com.landatia.hbd.common.PopHeightCommon;
import com.landatia.hbd.model.DestineSetTime;
import com.landatia.library.activity.BaseActivity;

import java.util.ArrayList;

public class DestineShopPopActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    private DestineTimeAdapter mTimeAdapter;
    private ListView listView;
    private String mSelectedTime;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.destine_shop_pop);
    }

    @Override
    protected void findView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        findViewById(R.id.shadows_tv).setOnClickListener(this);

        mTimeAdapter = new DestineTimeAdapter(this);
        listView = (ListView) findViewById(R.id.listView);
        // Choices are returned through mTimeItemClickListener.
        listView.setOnItemClickListener(mTimeItemClickListener);
        listView.setAdapter(mTimeAdapter);
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without a time list there is nothing to choose, so the screen closes.
        if (bundle != null && bundle.containsKey("data")) {
            mSelectedTime = bundle.getString("mSelectedTime");
            mTimeAdapter.setSelect(mSelectedTime);
            ArrayList<DestineSetTime> dataSource = (ArrayList<DestineSetTime>) bundle.getSerializable("data");
            mTimeAdapter.update(dataSource);
            // Passes the row count and the dp_50 row dimension to PopHeightCommon to size the
            // list.
            PopHeightCommon.presidentHeight(this, listView, dataSource.size(), R.dimen.dp_50);
            if (bundle.containsKey("type")) {
                int type = bundle.getInt("type");
                // Codes 3, 6 and 8 each set a title; any other code keeps the layout's own title.
                switch (type) {
                    case 3:
                        mTitleTv.setText(R.string.choose_go_shop_time);
                        break;
                    case 6:
                        mTitleTv.setText(R.string.please_chhose_kick_off);
                        break;
                    case 8:
                        mTitleTv.setText(R.string.please_scheduled_time);
                        break;
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    AdapterView.OnItemClickListener mTimeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DestineSetTime bean = (DestineSetTime) parent.getItemAtPosition(position);
            // Only a non-null item ends the screen; the returned string is what the caller shows
            // and later sends.
            if(bean!=null){
                mSelectedTime = bean.getBook_time();
                Intent data = new Intent();
                data.putExtra("data", mSelectedTime);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the shade closes without setResult, so the caller gets no RESULT_OK and
            // keeps its previous time.
            case R.id.shadows_tv:
                finish();
                break;
        }
    }
}
