/*
 * Maps the SIM card's operator to one of four constants, each supplying the resources and the
 * login session type used for that operator. detect reads the operator code from TelephonyManager
 * and compares it with three fixed lists. It returns Other when there is no telephony service or
 * no list matches. Other's methods return 0 or null, so callers must handle a missing session and
 * missing resources.
 */
package cn.m4399.operate.onekey;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.login.onekey.ct.LocalLoginProvider;
import cn.m4399.operate.control.onekey.wo.WoLoginProvider;
import cn.m4399.recharge.utils.common.ResourceUtils;

public enum OperatorType {
    Mobile {
        @Override
        public int getAppLogoResId() {
            // Resource ids are looked up by name through ResourceUtils each time the method is
            // called.
            return ResourceUtils.getDrawableId("mobile_account_default_app_logo");
        }

        @Override
        public int getSpResId() {
            return ResourceUtils.getResId("m4399_login_sp_mobile");
        }

        @Override
        public LoginSession createLoginProvider() {
            // Mobile and Telecom both create a LocalLoginProvider; only Unicom uses a different
            // provider.
            return new LocalLoginProvider();
        }

        @Override
        public int getPrivacyResId() {
            return ResourceUtils.getResId("m4399_login_privacy_protocol_mobile");
        }
    },
    Unicom {
        @Override
        public int getAppLogoResId() {
            return ResourceUtils.getDrawableId("unicom_account_default_app_logo");
        }

        @Override
        public int getSpResId() {
            return ResourceUtils.getResId("m4399_login_sp_unicom");
        }

        @Override
        public LoginSession createLoginProvider() {
            return new WoLoginProvider();
        }

        @Override
        public int getPrivacyResId() {
            return ResourceUtils.getResId("m4399_login_privacy_protocol_unicom");
        }
    },
    Telecom {
        @Override
        public int getAppLogoResId() {
            return ResourceUtils.getDrawableId("ct_account_default_app_logo");
        }

        @Override
        public int getSpResId() {
            return ResourceUtils.getResId("m4399_login_sp_telecom");
        }

        @Override
        public LoginSession createLoginProvider() {
            return new LocalLoginProvider();
        }

        @Override
        public int getPrivacyResId() {
            return ResourceUtils.getResId("m4399_login_privacy_protocol_telecom");
        }
    },
    Other {
        @Override
        public int getAppLogoResId() {
            // 0 means there is no resource for this case.
            return 0;
        }

        @Override
        public int getSpResId() {
            return 0;
        }

        @Override
        public LoginSession createLoginProvider() {
            // Callers creating a session from the detected operator get null here and must check
            // for it.
            return null;
        }

        @Override
        public int getPrivacyResId() {
            return 0;
        }
    };

    /**
     * @return Resource id of app logo, to show in auth page.
     */
    public abstract int getAppLogoResId();

    public abstract int getSpResId();

    /**
     * @return A new login session for this operator, or null.
     */
    public abstract LoginSession createLoginProvider();

    public abstract int getPrivacyResId();

    /**
     * @return Operator of the current SIM card.
     */
    public static OperatorType detect() {
        // MOBILE/UNICOM/TELECOM/OTHER?
        TelephonyManager manager = (TelephonyManager) OperateSdk.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without the telephony service the SIM is not read at all.
        if (null == manager) {
            return Other;
        }

        // Determine the operator
        String simOperator = manager.getSimOperator();
        Logger.error("", simOperator);
        // The literals call equals, so a null or unlisted value falls through to Other. For
        // example, "46001" misses the first list and matches the second, giving Unicom.
        return "46000".equals(simOperator) ||
                "46002".equals(simOperator) ||
                "46004".equals(simOperator) ||
                "46007".equals(simOperator) ?
                Mobile : "46001".equals(simOperator) ||
                "46006".equals(simOperator) ||
                "46009".equals(simOperator) ?
                Unicom : "46003".equals(simOperator) ||
                "46005".equals(simOperator) ||
                "46011".equals(simOperator) ?
                Telecom : Other;
    }
}
