package cn.m4399.operate.stats;

/**
 * The operate API's addresses, all under one base: the system property operate.api.base, by
 * default the placeholder host below.
 */
public class ApiUrls {
    /**
     * Read once when the class loads; setting the property after that changes nothing.
     */
    public static final String BASE = System.getProperty("operate.api.base", "http://apps.operate-platform.example");

    /**
     * A compile-time constant, so code that tests it is fixed when it is compiled.
     */
    public static final boolean IS_TEST_ENV = false;
    /**
     * Always the same value as IS_TEST_ENV.
     */
    public static final boolean TEST_ENVIRONMENT = IS_TEST_ENV;

    /**
     * Every address is built from BASE when the class loads, so they all move with the property.
     */
    public static final String CONFIG_URL = BASE + "/sdk/config";
    public static final String validateUrl = BASE + "/user/validate";
    public static final String SSO_LOGIN = BASE + "/user/sso_login";
    public static final String LOGOUT_URL = BASE + "/user/logout";
    /**
     * Same address as LOGOUT_URL.
     */
    public static final String logoutUrl = LOGOUT_URL;
    public static final String ACTIVATE_GAME = BASE + "/user/activate";
    public static final String BIND_ID_CARD = BASE + "/user/bind_id_card";
    public static final String closeAlertUrl = BASE + "/user/close_alert";
    public static final String PIC_CODE = BASE + "/phone/pic_code";
    public static final String SMS_CODE = BASE + "/phone/sms_code";
    public static final String BIND_PHONE = BASE + "/phone/bind";
    public static final String CHECK_PHONE_BIND = BASE + "/phone/check_bind";
    public static final String SYNC_USER = BASE + "/user/sync";
    public static final String EXCEPTION_UPLOAD_URL = BASE + "/log/exception";
    public static final String DEVICE_REPORT_URL = BASE + "/device/report";
    public static final String CAPTCHA_VERIFY_URL = BASE + "/verify/captcha";
    public static final String VALIDATE_TOKEN_URL = BASE + "/verify/token";
    public static final String SMS_CAPTCHA_URL = BASE + "/verify/sms_captcha";
    public static final String SEND_SMS_URL = BASE + "/verify/send_sms";
    public static final String EVENT_URL = BASE + "/stats/event";

    public static final String HOME_URL = BASE + "/center/home";
    public static final String ACTIVATION_URL = BASE + "/center/activation";
    public static final String ACCOUNT_URL = BASE + "/center/account";
    public static final String BIND_PHONE_URL = BASE + "/center/bind_phone";
    public static final String CHANGE_PWD_URL = BASE + "/center/change_pwd";
    public static final String CIRCLE_API = BASE + "/center/circle";
    public static final String INDEX_API = BASE + "/center/index";
    public static final String LINK_API = BASE + "/center/link";
    /**
     * A parameter name, not an address.
     */
    public static final String LINK_PARAM = "index";
    public static final String MESSAGE_CENTER_URL = BASE + "/center/message";
    /**
     * A key, not an address.
     */
    public static final String MESSAGE_CENTER_KEY = "message_center";
    public static final String MESSAGE_LINK = BASE + "/center/message_link";
    /**
     * A key, not an address.
     */
    public static final String MESSAGE_LINK_KEY = "message_link";
    public static final String COUPON_LIST_URL = BASE + "/coupon/list";
    public static final String COUPON_LOCK = BASE + "/coupon/lock";
    public static final String COUPON_UNLOCK = BASE + "/coupon/unlock";
    public static final String COUPON_QUERY = BASE + "/coupon/query";
    public static final String DELAY_COUPON_URL = BASE + "/coupon/delay";
    public static final String PAY_CONFIG_URL = BASE + "/pay/config";
    public static final String RECHARGE_URL = BASE + "/pay/recharge";
    public static final String NOTICE_URL = BASE + "/center/notice";
    public static final String CONTACT_SERVICE_URL = BASE + "/center/contact";
    public static final String ACTIVATION_CODE_URL = BASE + "/center/activation_code";
    public static final String recordUrl = BASE + "/pay/record";
}
