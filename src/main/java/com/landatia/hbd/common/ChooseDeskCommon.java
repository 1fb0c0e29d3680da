/*
 * Shows a dialog with two linked scroll pickers: desk type names on the left and the desks of the
 * chosen type on the right. update turns the server's desk lists into a type list, a map from type
 * to desks and a map from desk text to id, then binds the pickers and shows the dialog. Ending a
 * scroll on the type picker reloads the desk picker through initData, which builds each type's
 * desk-text list once and caches it. Confirm looks up the chosen desk text to get its id and
 * passes id, desk text and type name to the listener.
 */
package com.landatia.hbd.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.landatia.hbd.R;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.widget.ScrollerNumberPicker;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseDeskCommon implements View.OnClickListener {
	private Dialog dialog;
	private View convertView;
	private Context mContext;
	private ScrollerNumberPicker mTypePicker;
	private ScrollerNumberPicker mDeskPicker;

	private ArrayList<String> type = new ArrayList<String>();
	/**
	 * Type name to its desks; a type whose list is empty gets no entry here.
	 */
	private Map<String, ArrayList<DeskResponse>> desk = new HashMap<String, ArrayList<DeskResponse>>();
	/**
	 * Type name to the desk texts shown in the right picker, filled lazily by initData and reused
	 * on later visits to that type.
	 */
	private Map<String, ArrayList<String>> cache = new HashMap<String, ArrayList<String>>();
	private ArrayList<DeskResponse> list;
	/**
	 * Desk text to desk id across all types, so a desk text that appears under two types keeps the
	 * id from whichever was put last.
	 */
	private Map<String, Integer> mResultMap = new HashMap<String, Integer>();

	private String mSeleteType;
	private String mSeleteDesk;
	private ArrayList<String> cacheList = null;

	private OnChooseDeskListener listener;

	public ChooseDeskCommon(Context context) {
		mContext = context;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.choose_desk, null);
		fillWidth(convertView);
	}

	public void fillWidth(View view) {
		SPreferenceConfig mConfig = new SPreferenceConfig(mContext);
		// Minimum width is 70% of the stored width, truncated: a stored width of 1080 gives 756.
		view.setMinimumWidth((int) (mConfig.getWidth() * 0.7));
	}

	public void showDialog() {
		// The dialog and its picker bindings are created only once, on the first call that finds
		// no dialog.
		if (dialog == null) {
			dialog = DialogUtils.showCustomDialog(mContext, convertView);
			init();
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		if (dialog == null) {
			// Asking whether it is showing also creates and initialises the dialog on first use.
			dialog = DialogUtils.showCustomDialog(mContext, convertView);
			init();
		}

		return dialog.isShowing();
	}

	public void update(DeskListResponse[] desks) {
		if (Utils.isArrayEmpty(desks))
			return;

		int length = desks.length;
		// Only the type list is replaced; desk, cache and mResultMap keep entries from earlier
		// calls, so a type name seen before reuses its cached desk texts.
		type = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			type.add(desks[i].getName());
			if (!Utils.isCollectionEmpty(desks[i].getList())) {
				ArrayList<DeskResponse> respList = new ArrayList<DeskResponse>();
				int size = desks[i].getList().size();
				for (int j = 0; j < size; j++) {
					respList.add((DeskResponse) desks[i].getList().get(j));
					mResultMap.put(((DeskResponse) desks[i].getList().get(j)).getDesk(),
							((DeskResponse) desks[i].getList().get(j)).getId());
				}
				desk.put(desks[i].getName(), respList);
			}
		}

		// init rebinds the pickers to the new type list; on the first update showDialog also runs
		// init when it creates the dialog.
		init();
		showDialog();
	}

	private void init() {
		convertView.findViewById(R.id.cancel_btn).setOnClickListener(this);
		convertView.findViewById(R.id.confirm_btn).setOnClickListener(this);

		mTypePicker = (ScrollerNumberPicker) convertView
				.findViewById(R.id.type);
		mDeskPicker = (ScrollerNumberPicker) convertView
				.findViewById(R.id.desk);
		mTypePicker.setData(type);
		mTypePicker.setDefault(0);
		mTypePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				if (!TextUtils.isEmpty(text)) {
					mSeleteType = text;
					initData();
				}

			}
		});
		mDeskPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				if (!TextUtils.isEmpty(text)) {
					mSeleteDesk = text;
				}
			}

			@Override
			public void selecting(int id, String text) {
			}
		});

		// Needs a non-empty type list; the first type and its first desk start selected.
		mSeleteType = type.get(0);
		initData();
	}

	private void initData() {
		// On a cache miss list is also set to that type's desks, which confirm later checks for
		// null.
		if (!cache.containsKey(mSeleteType)) {
			list = desk.get(mSeleteType);
			int size = list.size();
			cacheList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				DeskResponse mResponse = list.get(i);
				cacheList.add(mResponse.getDesk());
			}
			cache.put(mSeleteType, cacheList);
		} else {
			cacheList = cache.get(mSeleteType);
		}

		mDeskPicker.setData(cacheList);
		mDeskPicker.setDefault(0);
		// Seeds the selection so confirming without scrolling reports the first desk of the type.
		mSeleteDesk = cacheList.get(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case R.id.confirm_btn:
			// The listener is called only when a desk list has been loaded and the selected text
			// maps to an id; the dialog is dismissed in every case.
			if (listener != null && list != null) {
				if (mResultMap.containsKey(mSeleteDesk)) {
					listener.onChooseDesk(mResultMap.get(mSeleteDesk),
							mSeleteDesk, mSeleteType);
				}
			}

			dialog.dismiss();
			break;
		}
	}

	public void setListener(OnChooseDeskListener listener) {
		this.listener = listener;
	}

	/**
	 * deskId comes from mResultMap, deskDes is the desk text and name is the type name.
	 */
	public interface OnChooseDeskListener {
		public void onChooseDesk(int deskId, String deskDes, String name);
	}
}
