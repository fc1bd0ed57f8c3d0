package sdk.core.pay.session;

/**
 * The pay session: the phone number the user gave for a pay that needs one.
 */
public class UserSession {
    /**
     * This is static, so setPhoneNumber on any instance sets the phone for all.
     */
    private static String phone;

    public void setPhoneNumber(String phoneNumber) {
        phone = phoneNumber;
    }

    /**
     * Returns null until a phone is set.
     */
    public static String getRegisterPhone() {
        return phone;
    }
}
