package cn.m4399.operate.control.anti;

/**
 * What a button of an anti-addiction popup does, as the heartbeat answer names it.
 */
public enum AntiAction {
    EXIT_GAME, CLOSE_POPUP, IMPROVE_INFO, SWITCH_ACCOUNT, NEW_POPUPS;

    /**
     * Matching ignores case. A null, empty or unknown name becomes CLOSE_POPUP, so an unknown
     * button only closes.
     */
    static AntiAction parse(String name) {
        for (AntiAction action : values()) {
            if (action.name().equalsIgnoreCase(name)) {
                return action;
            }
        }
        return CLOSE_POPUP;
    }
}
