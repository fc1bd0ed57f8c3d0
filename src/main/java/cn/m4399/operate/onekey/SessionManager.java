package cn.m4399.operate.onekey;

import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Holds the login session of the SIM's operator; a session of the same operator is kept, so its
 * pre-login state is reused.
 */
class SessionManager {
    private LoginSession current;
    private OperatorType currentType;

    LoginSession current() {
        return current;
    }

    void createSession(ClientConfig config, final SessionCallback callback) {
        // Detected on every call, so a change of operator gives a new session.
        final OperatorType type = OperatorType.detect();
        if (current != null && type == currentType) {
            callback.onSessionReady(0L, "", current);
            return;
        }
        // Cleared before the new session starts, so a failed start leaves no session to reuse.
        current = null;
        final LoginSession session = type.createLoginProvider();
        if (null == session) {
            // No provider for this operator: code 80102 and no session.
            callback.onSessionReady(80102L, ResourceUtils.getString("m4399_login_error_no_operator"), null);
            return;
        }
        session.start(config, new OnResultListener() {
            @Override
            public void onResult(long code, String message) {
                // Only a session whose start reported 0 is kept for reuse.
                if (code == 0L) {
                    current = session;
                    currentType = type;
                }
                callback.onSessionReady(code, message, code == 0L ? session : null);
            }
        });
    }

    interface SessionCallback {
        void onSessionReady(long code, String reason, LoginSession session);
    }
}
