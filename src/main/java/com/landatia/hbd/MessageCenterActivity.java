/*
 * Lists message notifications stored in the local DbMessageCenter database, with no network
 * access. initialize loads the stored list once and then calls onRefresh, which reloads it.
 * Pull-to-refresh and load-more both do the same full reload, show an empty-state view when no
 * rows come back, and tell the list it is done 200 ms later. Tapping a row marks it read in the
 * database and in memory and, when it has a URL, opens it in HtmlActivity with the message content
 * as title.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.landatia.hbd.adapter.MessageCenterAdapter;
import com.landatia.hbd.db.DbMessageCenter;
import com.landatia.hbd.model.MessageCenterResponse;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AdapterView.OnItemClickListener,
		AutoListView.OnLoadListener {

	private View mNotExistView;
	private AutoListView mListView;
	private MessageCenterAdapter mAdapter;

	private DbMessageCenter dbMessageCenter;
	private MessageCenterResponse bean;
	/**
	 * Replaced, not refilled, on each reload; the adapter gets the new list each time.
	 */
	private List<MessageCenterResponse> mDataSource = new ArrayList<MessageCenterResponse>();
	private int curPageIndex = 1, pageCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState, String TAG) {
		setContentView(R.layout.message_center);
	}

	@Override
	protected void findView() {
		mNotExistView = findViewById(R.id.message_center_notExist_rllayout);
		// 配置listview
		mListView = (AutoListView) findViewById(R.id.message_center_listView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);

		mAdapter = new MessageCenterAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initialize() {
		dbMessageCenter = new DbMessageCenter(this);

		// 取出数据库数据并绑定
		mDataSource = dbMessageCenter.getListMessage();
		mAdapter.update(mDataSource);

		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of mDataSource indexes: position 3 maps to index 2, and
		// position 0 gives -1, which skips the in-memory update.
		int mCurrItem = position - 1;
		bean = (MessageCenterResponse) parent.getItemAtPosition(position);
		if (bean != null) {
			String url = bean.getUrl();
			String content = bean.getContent();

			// 修改该条消息通知的状态
			dbMessageCenter.changeState(bean.getID());

			if (mCurrItem != -1 && mCurrItem < mDataSource.size()) {
				// State "2" mirrors the read state written by changeState so the row redraws
				// without a database reload.
				mDataSource.get(mCurrItem).setKnownstate(
						String.valueOf(2));
				mAdapter.update(mDataSource);
			}

			// Messages without a URL are only marked read; nothing is opened.
			if (url != null && !url.equals("")) {
				Intent intent = new Intent(this, HtmlActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("ad_url", url);
				bundle.putString("title", content);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		}
	}

	@Override
	public void onLoad() {
		// 重新读取数据库数据
		mNotExistView.setVisibility(View.GONE);
		if (mDataSource != null) {
			mDataSource.clear();
			mNotExistView.setVisibility(View.GONE);
		}
		// Load-more reads the same full list as refresh; there is no paging.
		mDataSource = dbMessageCenter.getListMessage();
		mAdapter.update(mDataSource);

		// A null or empty result shows the empty-state view hidden above.
		if (mDataSource == null || mDataSource.size() == 0) {
			mNotExistView.setVisibility(View.VISIBLE);
		}

		// The completion call is posted 200 ms later on the current thread's looper rather than
		// made immediately.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onLoadComplete();
			}
		}, 200);
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		mNotExistView.setVisibility(View.GONE);
		if (mDataSource != null) {
			mDataSource.clear();
			mNotExistView.setVisibility(View.GONE);
		}

		mDataSource = dbMessageCenter.getListMessage();
		mAdapter.update(mDataSource);

		if (mDataSource == null || mDataSource.size() == 0) {
			mNotExistView.setVisibility(View.VISIBLE);
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 200);
	}
}
