/*
 * The name under which the program uses the served Universal Image Loader
 * (com.nostra13.universalimageloader:universal-image-loader 1.9.5): a thin class that hands on to
 * its ImageLoader, set up with the default configuration on first use (nothing in the program
 * sets it up).
 */
package cn.m4399.recharge.thirdparty.universalimageloader.core;

import android.content.Context;
import android.widget.ImageView;

import cn.m4399.operate.stats.SdkContext;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader(imageView.getContext()).displayImage(uri, imageView, options.options);
    }

    /** Loads uri with no view; the listener (may be null) gets the bitmap. */
    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        loader(SdkContext.getInstance().getAppContext()).loadImage(uri, options.options, listener);
    }

    /**
     * UIL's loader throws IllegalStateException before init; here first use initialises it
     * instead.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }
}
