/*
 * The name under which the program uses the served Universal Image Loader
 * (com.nostra13.universalimageloader:universal-image-loader 1.9.5): a thin class over it.
 */
package cn.m4399.recharge.thirdparty.universalimageloader.core.display;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
