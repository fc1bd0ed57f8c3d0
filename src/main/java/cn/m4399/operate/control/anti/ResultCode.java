package cn.m4399.operate.control.anti;

/**
 * The "code" of a heartbeat answer.
 */
public enum ResultCode {
    OK(200), ANTI_CD_TOAST(201), ANTI_CD10(202), ANTI_NOGAME(203), ANTI_DISABLE(204),
    ARG_ERR(400), TOKEN_ERR(401), SERVER_ERR(500);

    final int code;

    ResultCode(int code) {
        this.code = code;
    }

    /**
     * Any code not listed, such as 302, maps to SERVER_ERR, so the answer is never null.
     */
    static ResultCode of(int code) {
        for (ResultCode rc : values()) {
            if (rc.code == code) {
                return rc;
            }
        }
        return SERVER_ERR;
    }
}
