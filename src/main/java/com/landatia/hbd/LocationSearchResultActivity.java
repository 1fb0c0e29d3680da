/*
 * Shows the POI matches handed over by LocationSearchActivity, titled with the search keyword. It
 * stores the one the user taps in the local location table and closes with RESULT_OK, which makes
 * LocationSearchActivity close as well.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.adapter.LocationSearchAdapter;
import com.landatia.hbd.db.DbUserLocation;
import com.landatia.hbd.model.UserLocation;
import com.landatia.library.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 地址搜索结果
 */
public class LocationSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mTitleTv;

    private ListView mListView;
    private LocationSearchAdapter mSearchAdapter;
    private DbUserLocation mDbUserLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState, String title) {
        setContentView(R.layout.location_search_result);
    }

    @Override
    protected void findView() {
        mTitleTv = (TextView) findViewById(R.id.tvTitle);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes before the adapter or the
        // database helper is created.
        if (bundle == null) {
            finish();
            return;
        }
        mSearchAdapter = new LocationSearchAdapter(this);
        mListView.setAdapter(mSearchAdapter);
        String searchKey = bundle.getString("searchKey");
        mTitleTv.setText(searchKey);
        ArrayList<UserLocation> mList = (ArrayList<UserLocation>) bundle.getSerializable("data");
        mSearchAdapter.update(mList);
        mDbUserLocation = new DbUserLocation(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserLocation location = (UserLocation) parent.getItemAtPosition(position);
        if (location == null) {
            return;
        }
        // The place is saved here rather than returned in the result intent; callers read it back
        // from the table.
        mDbUserLocation.addUserLocaiton(location);
        setResult(RESULT_OK);
        finish();
    }

}
