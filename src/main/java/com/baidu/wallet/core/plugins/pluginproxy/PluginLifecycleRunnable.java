/*
 * Replays a plugin activity's lifecycle using the owner's saved state: onCreate always, then
 * onStart, onRestoreInstanceState and onResume only when shouldResume is set. Any exception stops
 * the sequence and is dropped.
 */
package com.baidu.wallet.core.plugins.pluginproxy;

class PluginLifecycleRunnable implements Runnable {
    final PluginProxy owner;
    final boolean shouldResume;

    PluginLifecycleRunnable(PluginProxy _owner, boolean _shouldResume) {
        this.owner = _owner;
        this.shouldResume = _shouldResume;
    }

    public void run() {
        try {
            this.owner.pluginActivity.onCreate(this.owner.savedState);
            if (this.shouldResume) {
                this.owner.pluginActivity.onStart();
                this.owner.pluginActivity.onRestoreInstanceState(this.owner.savedState);
                this.owner.pluginActivity.onResume();
            }
        } catch (Exception e) {
        }
    }
}
