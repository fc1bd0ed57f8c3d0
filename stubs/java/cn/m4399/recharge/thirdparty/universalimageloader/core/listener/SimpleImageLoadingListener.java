/*
 * The name under which the program uses the served Universal Image Loader
 * (com.nostra13.universalimageloader:universal-image-loader 1.9.5): a thin class over its
 * SimpleImageLoadingListener.
 */
package cn.m4399.recharge.thirdparty.universalimageloader.core.listener;

public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
