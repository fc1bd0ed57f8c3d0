package cn.m4399.recharge.ui.fragment.concrete.confirm;

/**
 * A page that asks for an SMS captcha: told when it was sent and how its check went.
 */
public interface CaptchaView {
    void onCaptchaSent(boolean success, String message);

    /**
     * success says whether the check passed. code and message come with it either way.
     */
    void onVerifyResult(boolean success, int code, String message);
}
