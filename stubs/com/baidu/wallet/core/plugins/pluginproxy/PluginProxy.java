// Stand-in for Baidu wallet SDK's plugin host Activity: holds the plugin Activity it drives, its saved state and
// the class loader plugin classes (and the views PluginLayoutFactory makes) come from.
package com.baidu.wallet.core.plugins.pluginproxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

public class PluginProxy extends Activity {
    // View(Context, AttributeSet)
    public static final Class<?>[] CONSTRUCTOR_SIGNATURE = {Context.class, AttributeSet.class};

    PluginActivity pluginActivity;
    Bundle savedState;

    ClassLoader getPluginClassLoader() {
        return getClassLoader();
    }
}
