package cn.m4399.operate.control.onekey.api;

import android.view.View;

/**
 * Layouts, logo and animations of the one-key screens; 0 leaves a logo or an animation to the
 * default.
 */
public class LoginUiModel {
    private final int loginActivityLayout;
    private final int privacyConfirmDialogLayout;
    private final int privacyContentActivityLayout;
    private final int appLogo;
    private final int[] animations;
    private final ExtendViewHolder[] extendViewHolders;

    /**
     * @param animations start enter, start exit, finish enter and finish exit animations.
     */
    public LoginUiModel(int loginActivityLayout, int privacyConfirmDialogLayout,
                        int privacyContentActivityLayout, int appLogo, int[] animations,
                        ExtendViewHolder... extendViewHolders) {
        this.loginActivityLayout = loginActivityLayout;
        this.privacyConfirmDialogLayout = privacyConfirmDialogLayout;
        this.privacyContentActivityLayout = privacyContentActivityLayout;
        this.appLogo = appLogo;
        // The array is kept as given, not copied, and must hold at least four entries: the getters
        // below read indexes 0 to 3, and a shorter array throws.
        this.animations = animations;
        // Passing no holders gives an empty array through varargs.
        this.extendViewHolders = extendViewHolders;
    }

    public int loginActivityLayout() {
        return loginActivityLayout;
    }

    public int privacyConfirmDialogLayout() {
        return privacyConfirmDialogLayout;
    }

    public int privacyContentActivityLayout() {
        return privacyContentActivityLayout;
    }

    public int appLogo() {
        return appLogo;
    }

    public int startEnterAnimation() {
        return animations[0];
    }

    public int startExitAnimation() {
        return animations[1];
    }

    public int finishEnterAnimation() {
        return animations[2];
    }

    public int finishExitAnimation() {
        return animations[3];
    }

    public ExtendViewHolder[] extendViewHolders() {
        return extendViewHolders;
    }

    /**
     * A view of the login layout, by id, and what a click on it does.
     */
    public static class ExtendViewHolder {
        public final int view;
        public final View.OnClickListener listener;

        public ExtendViewHolder(int view, View.OnClickListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }
}
