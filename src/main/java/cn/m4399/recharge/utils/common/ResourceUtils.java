package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.operate.stats.SdkContext;

/**
 * Resources looked up by name in the application's package. Every form the callers use hands on
 * to getIdentifier(name, type).
 */
public class ResourceUtils {

    /**
     * Every lookup goes through SdkContext's app context.
     */
    private static Context context() {
        return SdkContext.getInstance().getAppContext();
    }

    public static int getIdentifier(String name, String type) {
        Context context = context();
        // Only the app's own package is searched. The result is 0 when no resource has this name
        // and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        // A name that is not found gives id 0, and getString(0) throws
        // Resources.NotFoundException.
        return context().getString(getIdentifier(name, "string"));
    }

    public static String string(String name) {
        return getString(name);
    }

    public static CharSequence getText(String name) {
        return context().getText(getIdentifier(name, "string"));
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    /**
     * This looks up a string only, not any other resource type.
     */
    public static int getResId(String name) {
        return getStringId(name);
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int viewId(String name) {
        return getId(name);
    }

    public static int id(String name) {
        return getId(name);
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getLayout(String name) {
        return getLayoutId(name);
    }

    public static int getLayoutById(String name) {
        return getLayoutId(name);
    }

    public static int layoutId(String name) {
        return getLayoutId(name);
    }

    public static int layout(String name) {
        return getLayoutId(name);
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getDrawable(String name) {
        return getDrawableId(name);
    }

    public static int drawableId(String name) {
        return getDrawableId(name);
    }

    public static int drawable(String name) {
        return getDrawableId(name);
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int colorId(String name) {
        return getColorId(name);
    }

    public static int getColor(String name) {
        // This returns the colour value itself, not its id.
        return context().getResources().getColor(getColorId(name));
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getStyle(String name) {
        return getStyleId(name);
    }

    public static int styleId(String name) {
        return getStyleId(name);
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    /**
     * This returns the anim resource id, not an animation.
     */
    public static int getAnim(String name) {
        return getIdentifier(name, "anim");
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. 10 dip at density 1.5 gives
        // 15, and 1 dip at 1.5 gives 2.
        return (int) (dip * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(float dip) {
        return dip2px(dip);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }
}
