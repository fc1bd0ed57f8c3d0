package app.identity;

import android.content.Context;

import cn.m4399.operate.device.DeviceInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.universalimageloader.core.DisplayImageOptions;
import cn.m4399.recharge.thirdparty.universalimageloader.core.ImageLoader;
import sdk.core.pay.session.UserSession;

/**
 * The recharge's view of the SDK: its context, device, image loader and pay session.
 */
public final class AppContext {
    private static final UserSession SESSION = new UserSession();
    private static DisplayImageOptions imageOptions;

    private AppContext() {
    }

    public static Context getContext() {
        return SdkContext.getInstance().getAppContext();
    }

    public static DeviceInfo getDeviceInfo() {
        return SdkContext.getInstance().getDeviceInfo();
    }

    public static String getPhone() {
        return UserSession.getRegisterPhone();
    }

    public static UserSession getSession() {
        return SESSION;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        }
        return imageOptions;
    }

    public static DisplayImageOptions getDisplayOptions() {
        return getImageOptions();
    }
}
