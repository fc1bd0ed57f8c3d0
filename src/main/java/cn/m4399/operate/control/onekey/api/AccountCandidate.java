package cn.m4399.operate.control.onekey.api;

import android.support.annotation.NonNull;

import cn.m4399.operate.onekey.OneKeyLoginManager;

/**
 * One of the accounts bound to the phone number.
 */
public class AccountCandidate {
    private final String uid;
    private final String username;
    private final String nick;
    private final String loginTime;
    private final String avatar;

    public AccountCandidate(String uid, String username, String nick, String loginTime, String avatar) {
        this.uid = uid;
        this.username = username;
        this.nick = nick;
        this.loginTime = loginTime;
        this.avatar = avatar;
    }

    public String username() {
        return username;
    }

    public String nick() {
        return nick;
    }

    public String avatar() {
        return avatar;
    }

    /**
     * Logs in with this account.
     */
    public void onSelected() {
        // Hands this account back to the manager's current login so that it can finish.
        OneKeyLoginManager.getInstance().negotiateAccount(this);
    }

    @NonNull
    @Override
    public String toString() {
        // The avatar is left out of the text.
        return "AccountCandidate{uid='" + uid + "', username='" + username + "', nick='" + nick
                + "', loginTime='" + loginTime + "'}";
    }
}
