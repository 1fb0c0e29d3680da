/*
 * Inflates layout tags as views loaded from the plugin's class loader, so plugin layouts can use
 * view classes only that loader can see. Any failure returns null, and LayoutInflater then builds
 * the view its usual way; for example, a bare tag such as TextView fails to load here.
 */
package com.baidu.wallet.core.plugins.pluginproxy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class PluginLayoutFactory implements LayoutInflater.Factory {
    final PluginProxy host;

    PluginLayoutFactory(PluginProxy pluginContainer) {
        this.host = pluginContainer;
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        try {
            return (View) this.host.getPluginClassLoader().loadClass(name).asSubclass(View.class).getConstructor(PluginProxy.CONSTRUCTOR_SIGNATURE).newInstance(new Object[]{context, attrs});
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e2) {
            return null;
        } catch (Exception e3) {
            return null;
        }
    }
}
