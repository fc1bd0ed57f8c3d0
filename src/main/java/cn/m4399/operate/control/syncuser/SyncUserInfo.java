package cn.m4399.operate.control.syncuser;

/**
 * What the sync dialog shows: its title and text, the account proposed and its nick, and the
 * confirm button.
 */
public class SyncUserInfo {
    /**
     * SyncConfigParser in this package sets these fields; other code only reads them through the
     * getters.
     */
    String title;
    String content;
    String account;
    String nick;
    Button confirmButton;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    /**
     * Null when the config had no "confirm_button" object, so check it before reading its text.
     */
    public Button getConfirmButton() {
        return confirmButton;
    }

    public static class Button {
        final String text;

        Button(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
