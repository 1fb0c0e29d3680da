/*
 * Base for fragments. Subclasses supply the view through the four-argument onCreateView; findView
 * and initialize then run in onActivityCreated, after the shared progress views have been looked
 * up in that view. A broadcast receiver is registered in onCreate and removed in onDestroy. It
 * shows or hides the progress views on HTTP state broadcasts and passes other codes to
 * onReceiveBroadcast. Helpers wrap sending broadcasts and starting activities.
 */
package com.landatia.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landatia.library.R;
import com.landatia.library.constants.BaseConstants;
import com.landatia.library.widget.GifView;

/**
 * Fragment基类：onCreateView(inflater, container, savedInstanceState, tag) -> findView -> initialize
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Log tag for receiver registration errors.
     */
    public static final String BASE_TAG = "BaseFragment";

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState, String tag);

    protected abstract void findView();

    protected abstract void initialize();

    private View mView;
    private ProgressBar mProgressBar;
    private ImageView mProgressImage;
    private GifView mProgressGifImage;
    /**
     * Records whether registration succeeded, so onDestroy unregisters only a receiver that was
     * actually registered, and only once.
     */
    private boolean mIsRegisterReceiver = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A registration failure is only logged; the fragment then runs without broadcast-driven
        // progress or callbacks.
        try {
            BaseUtils.registerReceiver(getActivity(), broadcastReceiver);
            mIsRegisterReceiver = true;
        } catch (Exception e) {
            Log.e(BASE_TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes the fragment tag through. The returned view is stored because findViewById and
        // the progress lookups depend on it.
        mView = onCreateView(inflater, container, savedInstanceState, getTag());
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups need mView, which onCreateView has set by this point.
        mProgressBar = (ProgressBar) findViewById(R.id.base_progress_bar);
        mProgressImage = (ImageView) findViewById(R.id.base_progress_iv);
        mProgressGifImage = (GifView) findViewById(R.id.base_progress_gif_iv);
        findView();
        initialize();
    }

    /**
     * Searches only this fragment's view; before onCreateView has stored it, mView is null and
     * this throws NullPointerException.
     */
    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * 显示进度条
     */
    protected void showLoadingProgressDialog() {
        BaseUtils.showProgress(getActivity(), mProgressBar, mProgressImage, mProgressGifImage);
    }

    protected void dismissProgressDialog() {
        BaseUtils.dismissProgress(mProgressBar, mProgressImage, mProgressGifImage);
    }

    /**
     * 发送广播
     */
    protected void sendBroadcast(int what) {
        BaseUtils.sendBroadcast(getActivity(), what);
    }

    /**
     * 接收广播
     */
    protected void onReceiveBroadcast(int what) { }

    /**
     * The code arrives as an int extra that defaults to 0 when missing; 0 falls to the default
     * branch unless it equals one of the constants.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getIntExtra(BaseConstants.BROADCASE_INTENT, 0);
            switch (what) {
                // 显示或隐藏进度条
                case BaseConstants.BROADCASE_INTENT_HTTP:
                    // The HTTP broadcast can arrive before onCreateView has produced a view, and
                    // then it is ignored.
                    if (mView == null) {
                        break;
                    }
                    if (intent.getBooleanExtra(BaseConstants.BROADCASE_TYPE_STATE, false)) {
                        showLoadingProgressDialog();
                    } else {
                        dismissProgressDialog();
                    }
                    break;
                // 结束程序：由所在的Activity处理
                case BaseConstants.BROADCASE_INTENT_EXIT:
                    break;
                default:
                    onReceiveBroadcast(what);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag first makes a second onDestroy call skip unregistering.
        if (mIsRegisterReceiver) {
            mIsRegisterReceiver = false;
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Starts an activity with no extras.
     */
    public void startIntent(Class<?> cls) {
        startIntent(cls, null);
    }

    /**
     * Extras are copied into the intent only when a bundle is given.
     */
    public void startIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
