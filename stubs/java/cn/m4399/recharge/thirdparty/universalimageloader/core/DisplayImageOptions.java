/*
 * The name under which the program uses the served Universal Image Loader
 * (com.nostra13.universalimageloader:universal-image-loader 1.9.5): a thin class that hands on to
 * its DisplayImageOptions.
 */
package cn.m4399.recharge.thirdparty.universalimageloader.core;

import cn.m4399.recharge.thirdparty.universalimageloader.core.display.RoundedBitmapDisplayer;

public final class DisplayImageOptions {
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder displayer(RoundedBitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
