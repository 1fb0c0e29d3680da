// Stand-in for the vendor library's image loader (a repackaged Universal Image Loader): hands every call on to
// universal-image-loader 1.9.5 (com.nostra13.universalimageloader), which does the loading, caching and display.
package com.vendor.library.utils.imageloader.core;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps one lazily created instance that hands every call to universal-image-loader's singleton;
 * init sets memory and disk caching as the default display options.
 */
public class ImageLoader {
    private static volatile ImageLoader instance;
    private final com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    // 用默认配置初始化（内存和磁盘缓存）
    public void init(Context context) {
        com.nostra13.universalimageloader.core.DisplayImageOptions defaults = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(defaults).build());
    }

    public void displayImage(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options.options);
    }
}
