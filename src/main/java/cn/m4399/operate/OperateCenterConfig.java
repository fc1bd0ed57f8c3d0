package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.stats.SdkContext;

/**
 * 帐号中心配置类，通过 <code>Builder</code> 创建。
 */
public class OperateCenterConfig {

    /**
     * 浮窗展示的图标样式
     */
    public static enum PopLogoStyle {
        /**
         * 基础样式
         */
        POPLOGOSTYLE_ONE,
        POPLOGOSTYLE_TWO,
        POPLOGOSTYLE_THREE,
        POPLOGOSTYLE_FOUR
    }

    /**
     * 浮窗位置
     */
    public static enum PopWinPosition {
        /**
         * Left edge
         */
        POS_LEFT,

        /**
         * Bottom edge
         */
        POS_BOTTOM,

        /**
         * Right edge
         */
        POS_RIGHT,

        /**
         * Top edge
         */
        POS_TOP
    }

    /**
     * Builder to edit App info and create
     * <code>OperateCenterConfig</code>.
     */
    public static class Builder {

        /**
         * Builder values are copied into the config by build(); later setter calls on this builder
         * do not change a config that is already built.
         */
        boolean     debugEnabled;
        int         orientation;
        /**
         * -1 means the login orientation was never set, and getLoginOrientation() then falls back
         * to orientation. No setter accepts -1, so once a value is set the fallback cannot come
         * back.
         */
        int         loginOrientation = -1;
        String      gameKey;
        boolean     supportExcess;
        PopLogoStyle   popLogoStyle;
        PopWinPosition popWinPosition;

        boolean     mSMEnable;
        Context appContext;

        /**
         * Create OperateCenterConfig.Builder with <i>context</i>.
         *
         * @param context Context 内部保存其 ApplicationContext
         */
        public Builder(Context context) {
            // Defaults are applied first, so every field has a value even if no setter is called.
            // A null context throws NullPointerException here. Only the application context is
            // kept, so the caller's Activity is not held.
            initDefaultValues();
            this.appContext = context.getApplicationContext();
        }

        private void initDefaultValues() {
            this.debugEnabled = false;

            // Landscape is the default until setOrientation accepts another value.
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            this.supportExcess = false;

            // Used as the game key whenever setGameKey is never called.
            this.gameKey = "40027";
            this.popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            this.popWinPosition = PopWinPosition.POS_LEFT;

            this.mSMEnable = true;
        }

        /**
         * Create <code>OperateCenterConfig</code>.
         *
         * @return <code>OperateCenterConfig</code>
         */
        public OperateCenterConfig build() {
            return new OperateCenterConfig(this);
        }

        /**
         * Set if show the debug info in SDK which SDK caught.
         * 是否开启调试模式的 Log 输出。
         *
         * @param debug 是否启用调试模式
         * @return <code>OperateCenterConfig.Builder</code>
         */
        public Builder setDebugEnabled(boolean debug) {
            this.debugEnabled = debug;
            return this;
        }

        /**
         * 设置游戏标识，默认 "40027".
         *
         * @param key 游戏的标识 key
         * @return <code>OperateCenterConfig.Builder</code>
         */
        public Builder setGameKey(String key) {
            // Stored as given, with no check, so null or empty keys reach getGameKey() unchanged.
            this.gameKey = key;
            return this;
        }

        /**
         * 设置登录界面的屏幕方向，只接受竖屏、横屏及其传感器方向，其他值被忽略。
         * 若不指定，使用 {@link #setOrientation(int)} 设置的方向。
         *
         * @param orientation 屏幕方向，类似 <code>ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE</code>
         * @return <code>OperateCenterConfig.Builder</code>
         */
        public Builder setLoginOrientation(int orientation) {
            // Only these four constants are accepted. Any other value leaves the previous login
            // orientation in place, including the unset -1.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

                this.loginOrientation = orientation;
            }
            return this;
        }

        /**
         * 设置账号中心界面的屏幕显示方向，只接受竖屏、横屏及其传感器方向，其他值被忽略，默认为 0。
         * 生效的方向同时会被保存到 SDK 的配置中。
         *
         * @param orientation 屏幕方向
         *
         *  <p>
         *  <li><code>ActivityInfo#SCREEN_ORIENTATION_PORTRAIT</code> for Portrait screens.
         *  <li><code>ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE</code> for Landscape screens.
         *  <br/>
         *  Note: set the correct orientation of your screens.
         *  </p>
         *
         * @return <code>OperateCenterConfig.Builder</code>
         */
        public Builder setOrientation(int orientation) {
            // Rejected values keep the current orientation, which is the default 0 on a fresh
            // builder.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

                this.orientation = orientation;
            }

            // The preference is written on every call, even when the argument was rejected, and it
            // holds the builder's current orientation. It is written when the setter runs, not at
            // build(), so the write happens even if this builder is never built.
            SdkContext.getInstance().setPreference("screen_orientation", String.valueOf(this.orientation));

            return this;
        }

        /**
         * 设置是否支持 excess 版本，默认不支持。
         *
         * @param supportExcess 是否支持 excess 版本
         * @return <code>OperateCenterConfig.Builder</code>
         */
        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }

        /**
         * Set the style of float logo which floats on the screen.
         *
         * @param style 浮窗图标样式
         * @return <code>OperateCenterConfig.Builder</code>
         * @see PopLogoStyle
         */
        public Builder setPopLogoStyle(PopLogoStyle style) {
            // Must not be null: getPopLogoStyle() switches on this value, and switching on a null
            // enum throws NullPointerException.
            this.popLogoStyle = style;
            return this;
        }

        /**
         * Set the float logo which floats on the screen show where.
         *
         * @param position 浮窗悬浮在桌面上的位置
         * @return <code>OperateCenterConfig.Builder</code>
         * @see PopWinPosition
         */
        public Builder setPopWinPosition(PopWinPosition position) {
            this.popWinPosition = position;
            return this;
        }

        /**
         * 设置 SM 开关，默认启用。
         *
         * @param enable 是否启用 SM
         * @return <code>OperateCenterConfig.Builder</code>
         */
        public Builder setSMEnable(boolean enable) {
            this.mSMEnable = enable;
            return this;
        }
    }

    /**
     * The fields have no setters, so a config does not change after construction.
     */
    private Context appContext;

    private boolean debugEnabled;
    private int orientation;
    private int loginOrientation = -1;
    private boolean supportExcess;

    private String gameKey;
    private PopLogoStyle popLogoStyle;
    private PopWinPosition popWinPosition;

    private boolean smEnable;

    /**
     * Create operate center config with <code>Builder</code>.
     *
     * @param builder the builder
     * @see Builder#build() the standard steps to create builder.
     */
    public OperateCenterConfig(Builder builder) {

        this.appContext = builder.appContext;

        this.debugEnabled = builder.debugEnabled;

        this.orientation = builder.orientation;
        this.loginOrientation = builder.loginOrientation;
        this.supportExcess = builder.supportExcess;

        this.gameKey = builder.gameKey;
        this.popLogoStyle = builder.popLogoStyle;
        this.popWinPosition = builder.popWinPosition;

        this.smEnable = builder.mSMEnable;
    }

    /**
     * Get the context of the game application.
     *
     * @return application context
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Get the key which configured by the game developers to.
     *
     * @return game key
     */
    public String getGameKey() {
        return gameKey;
    }

    /**
     * 登录界面的屏幕方向，未通过 {@link Builder#setLoginOrientation(int)} 设置时
     * 使用 {@link #getOrientation()} 的值。
     *
     * @return 登录界面的屏幕方向类似 <code>ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE,
     *          ActivityInfo#SCREEN_ORIENTATION_PORTRAIT</code>
     */
    public int getLoginOrientation() {
        // Login screens use the general orientation unless setLoginOrientation accepted a value.
        // For example, with orientation 1 and nothing set, this returns 1.
        return loginOrientation == -1 ? orientation : loginOrientation;
    }

    /**
     * @return 账号中心界面的屏幕方向
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Get the style of the float logo.
     *
     * @return float logo style id
     * @see PopLogoStyle
     */
    public int getPopLogoStyle() {
        // The mapping is explicit: ONE→0, TWO→1, THREE→2, FOUR→3. Reordering the enum constants
        // therefore does not change the ids returned.
        int result = 0;
        switch (popLogoStyle) {
        case POPLOGOSTYLE_TWO:
            result = 1;
            break;
        case POPLOGOSTYLE_THREE:
            result = 2;
            break;
        case POPLOGOSTYLE_FOUR:
            result = 3;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * If enable the debug mode.
     *
     * @return true if enabled otherwise false
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * If Support the excess version the game can run.
     *
     * @return true if enabled otherwise false
     * @see Builder#setSupportExcess(boolean)
     */
    public boolean isSupporExcess() {
        return supportExcess;
    }

    /**
     * Get the common position of the float logo.
     *
     * @return float logo position
     * @see PopWinPosition
     */
    public PopWinPosition getPopWinPosition() {
        return this.popWinPosition;
    }

    /**
     * 是否启用 SM，默认启用。
     *
     * @return 是否启用 SM
     */
    public boolean getSMEnable() {
        return this.smEnable;
    }

    @Override
    public String toString() {
        // appContext, loginOrientation and smEnable are left out of this text.
        return "OperateCenterConfig [mDebugEnabled=" + debugEnabled
                + ", mOrientation=" + orientation + ", mSupportExcess="
                + supportExcess + ", mGameKey=" + gameKey + ", mPopLogoStyle="
                + popLogoStyle + ", mPopWinPosition=" + popWinPosition + "]";
    }
}
