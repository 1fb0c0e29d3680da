// Stand-in for Baidu wallet SDK's plugin Activity: an Activity whose lifecycle calls its host (PluginProxy)
// may make.
package com.baidu.wallet.core.plugins.pluginproxy;

import android.app.Activity;
import android.os.Bundle;

public class PluginActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
