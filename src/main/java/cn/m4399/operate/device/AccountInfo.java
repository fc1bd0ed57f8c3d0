/*
 * Holds the current account's profile and login state and keeps it in step with the SdkContext
 * string preferences. The constructor loads every field from those preferences; parseLogin,
 * parseFromJson and updateFromJson overwrite the fields from a server JSON answer, and save writes
 * them back through toPrefMap, whose keys are the ones the constructor reads. clear blanks the
 * account after saveBackup snapshots it, and restoreFromBackup puts that snapshot back in memory.
 * The temporary-user path starts in checkStoragePermission, which creates tempUserStore;
 * parseLogin and resolveUid read that store afterwards, so resolveUid needs checkStoragePermission
 * to have run first whenever temp users are enabled. Per-player flags are kept under keys built
 * from the username or uid plus a suffix.
 */
package cn.m4399.operate.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.core.result.OperateResult;
import app.core.result.ResultCallback;

import cn.m4399.common.permission.PermissionCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.stats.TempUserStore;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import com.ssjjsy.tempaccount.OnGetTempUserCallBack;
import com.ssjjsy.tempaccount.TempUser;
import com.ssjjsy.tempaccount.TempUserManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    /**
     * Appended to the username to form the preference key of the VIP pop-up flag, so each username
     * has its own flag. The field is static and not final, so changing it changes the key for
     * every later read and write.
     */
    public static String vipPopKeySuffix = "VIP_DOT_POP_KEY_SUFFIX";
    /**
     * Suffix for the per-username key written by setVipPercenterShown, built the same way as the
     * pop-up key.
     */
    public static String vipPercenterSuffix = "VIP_DOT_PERCENTER_SUFFIX";
    /**
     * avatar and hello are not in toPrefMap, so they come only from a JSON answer and are "" after
     * construction.
     */
    private String state, code, username, nick, uid, bindedPhone, avatar, serverSerial, hello,
            accessToken, accountType, suid;
    /**
     * loginValidateType stays -1 until setLoginValidateType or setType sets it. It and the
     * validate URL, param and sign below live only in memory and are never written to preferences.
     */
    private int loginValidateType = -1, vipState, loginType;
    private String loginValidateUrl;
    private String loginValidateParam;
    private String validateSign;
    private boolean idCheckedReal;

    /**
     * 0 when no ID card is on file; useAlternativeTexts and getAgeState read it.
     */
    private int idcardState;

    private boolean activated;
    /**
     * -1 is the default both from preferences and from JSON when the bind state is unknown.
     */
    private int phoneBound;
    private boolean idcardEditable;
    private String vipQq;
    private String vipQqName;

    /**
     * Null until checkStoragePermission creates it; parseLogin checks for null, resolveUid does
     * not.
     */
    private TempUserStore tempUserStore;
    /**
     * In-memory only: -1 until setPendingVipState is called, and the message starts as "".
     */
    private int pendingVipState = -1;
    private String pendingVipMessage = "";
    /**
     * Snapshot taken by clear through saveBackup and read by restoreFromBackup.
     */
    private AccountInfo backup;

    public boolean getIdcardEditable() {
        return idcardEditable;
    }

    /**
     * Each numeric preference goes through Integer.parseInt, so a stored value that is not a
     * number makes the constructor throw NumberFormatException.
     */
    public AccountInfo() {
        SdkContext context = SdkContext.getInstance();
        state = context.getString("state", "");
        code = context.getString("code", "");
        username = context.getString("USER_NAME", "");
        nick = context.getString("NICK", "");
        uid = context.getString("UID", "");
        bindedPhone = context.getString("bindedphone", "");
        serverSerial = context.getString("SERVER_SERIAL", "");
        avatar = "";
        accessToken = context.getString("access_token", "");

        // setAccountType normalizes and writes the value back, so a stored "QQ" becomes "qq" and
        // an empty or unknown type is saved as "unknow".
        setAccountType(context.getString("account_type", ""));
        // suid defaults to "-1", not "", when nothing is stored.
        suid = context.getString("suid", "-1");
        hello = "";

        Boolean.parseBoolean(context.getString("id_checked", "false"));
        idCheckedReal = Boolean.parseBoolean(context.getString("id_checked_real", "false"));
        idcardState = Integer.parseInt(context.getString("idcard_state", "0"));

        activated = Boolean.parseBoolean(context.getString("activated", "false"));
        phoneBound = Integer.parseInt(context.getString("phone_bound", "-1"));
        idcardEditable = Boolean.parseBoolean(context.getString("idcard_editable", "false"));
    }

    public boolean getIdCheckedReal() {
        return idCheckedReal;
    }

    /**
     * Only a logged-in account (non-empty state) is backed up; otherwise the earlier backup stays.
     * The new AccountInfo loads from preferences, so fields not copied here, such as suid and the
     * ID-card state, hold whatever was stored at that moment, which clear has not yet overwritten.
     */
    private void saveBackup() {
        if (!TextUtils.isEmpty(state)) {
            backup = new AccountInfo();
            backup.state = state;
            backup.code = code;
            backup.username = username;
            backup.nick = nick;
            backup.uid = uid;
            backup.bindedPhone = bindedPhone;
            backup.serverSerial = serverSerial;
            backup.avatar = avatar;
            backup.hello = hello;
            backup.accessToken = accessToken;
            backup.accountType = accountType;
            backup.idcardEditable = idcardEditable;
        }
    }

    /**
     * Restores memory only and does nothing when no backup exists; call save afterwards to persist
     * the restored account.
     */
    public void restoreFromBackup() {
        if (backup != null) {
            this.state = backup.state;
            this.code = backup.code;
            this.username = backup.username;
            this.nick = backup.nick;
            this.uid = backup.uid;
            this.bindedPhone = backup.bindedPhone;
            this.serverSerial = backup.serverSerial;
            this.avatar = backup.avatar;
            this.hello = backup.hello;
            this.accessToken = backup.accessToken;
            this.accountType = backup.accountType;
            this.idcardEditable = backup.idcardEditable;
        }
    }

    /**
     * Writes every entry of toPrefMap in one call and returns this, so calls can chain as in
     * parseFrom.
     */
    public AccountInfo save() {
        SdkContext.getInstance().savePrefs(this.toPrefMap());
        return this;
    }

    /**
     * Numbers and booleans are stored as text, e.g. phoneBound -1 becomes "-1". accountType goes
     * through getAccountType, so an empty type is saved as "unknow". idcard_editable and vip_state
     * are not in the map; only their setters persist them.
     */
    public HashMap<String, String> toPrefMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("USER_NAME", this.getUsername());
        map.put("NICK", this.getNick());
        map.put("UID", this.getUid());
        map.put("suid", this.getSuid());
        map.put("state", this.getState());
        map.put("code", this.getCode());
        map.put("bindedphone", this.getBindedPhone());
        map.put("access_token", this.getAccessToken());
        map.put("account_type", this.getAccountType());
        map.put("SERVER_SERIAL", this.getServerSerial());
        map.put("id_checked_real", this.getIdCheckedReal() + "");
        map.put("idcard_state", this.getIdcardState() + "");
        map.put("phone_bound", this.getPhoneBound() + "");
        map.put("activated", this.isActivated() + "");
        return map;
    }

    /**
     * Copies the fields into a new User in the same argument order as toUser and clone.
     */
    public User asUser() {
        return new User(uid, suid, username, nick, state, activated, phoneBound, bindedPhone, vipState, idCheckedReal, idcardState, idcardEditable);
    }

    /**
     * Parses a login answer and persists it; parseFrom and applyLoginWithTag route here.
     */
    public AccountInfo applyLogin(JSONObject json) {
        parseLogin(json);
        save();
        return this;
    }

    /**
     * Unlike parseLogin, it fixes accountType to "4399" and leaves the session, loginType,
     * serverSerial, suid and the temp-user store untouched. It saves the preferences itself.
     */
    public AccountInfo parseFromJson(JSONObject json) {
        state = json.optString("state", "");
        code = json.optString("code", "");
        username = json.optString("username", "");
        nick = parseNick(json);
        uid = json.optString("uid", "");
        this.bindedPhone = json.optString("bindedphone", "");
        avatar = json.optString("avatar_middle", "");
        hello = json.optString("hello", "");
        accessToken = json.optString("access_token", "");
        this.accountType = "4399";
        this.activated = json.optBoolean("activated", false);
        this.phoneBound = json.optInt("phone_bound", -1);
        json.optBoolean("id_checked", false);
        this.idCheckedReal = json.optBoolean("id_checked_real", false);
        this.idcardState = json.optInt("idcard_state", 0);
        this.vipState = json.optInt("vip_state", 0);
        this.idcardEditable = json.optBoolean("idcard_editable");
        vipQq = json.optString("vip_qq", "");
        vipQqName = json.optString("vip_qq_name", "");
        SdkContext.getInstance().savePrefs(this.toPrefMap());
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getHello() {
        return hello;
    }

    /**
     * Synchronized on this instance, unlike every other getter in the class.
     */
    public synchronized final String getSuid() {
        return this.suid;
    }

    /** The anti-addiction age state: the ID card's state. */
    public int getAgeState() {
        return getIdcardState();
    }

    /** The real-name form's alternative texts are for an account that already has an ID on file. */
    public boolean useAlternativeTexts() {
        return idcardState != 0;
    }

    public int getIdcardState() {
        return idcardState;
    }

    /**
     * With temp users enabled, an unbound temp user gives its stored temp id, e.g. "77" while
     * unbound. Once bound, the account's suid is returned, and "" only if suid is null. With the
     * feature off the result is always "".
     */
    public String resolveUid() {
        if (SdkContext.getInstance().getFeatureConfig().isTempUserEnabled()) {
            String tempId = tempUserStore.getTempUid();

            // the temp user's id is used until it is bound, then the account's suid
            if (!tempUserStore.isBound()) return tempId;

            tempId = getSuid();
            if (tempId != null) return tempId;
        }

        return "";
    }

    public String getLoginValidateParam() {
        return loginValidateParam;
    }

    public int getLoginValidateType() {
        return loginValidateType;
    }

    public String getLoginValidateUrl() {
        return loginValidateUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return getUsername();
    }

    public String getServer() {
        return getServerSerial();
    }

    public String getNick() {
        return nick;
    }

    public int getPhoneBound() {
        return phoneBound;
    }

    public String getServerSerial() {
        return serverSerial;
    }

    public String getState() {
        return state;
    }

    public String getUserId() {
        return getUid();
    }

    /** How the account logged in (the login answer's login_type): 2 is a fast login to confirm. */
    public int getLoginType() {
        return loginType;
    }

    /** An account is valid once it has a uid and a login state. */
    public boolean isValid() {
        // Both uid and state must be non-empty, so a cleared account is never valid.
        return !NetworkUtils.isEmpty(uid) && !NetworkUtils.isEmpty(state);
    }

    /** Whether this account has opened the user center (kept per uid). */
    public boolean isCenterVisited() {
        // The key is the uid plus "_center_visited", e.g. uid "123" reads "123_center_visited"; a
        // missing key reads as false.
        return Boolean.parseBoolean(SdkContext.getInstance().getString(uid + "_center_visited", "false"));
    }

    public void setCenterVisited(boolean visited) {
        SdkContext.getInstance().putString(uid + "_center_visited", "" + visited);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserInfo [state=" + state + ", code=" + code + ", name=" + username + ", nick="
                + nick + ", uid=" + uid + ", bindedPhone=" + bindedPhone + ", server="
                + serverSerial + ", avatar=" + avatar + ", loginValidateType=" + loginValidateType
                + ", loginValidateUrl=" + loginValidateUrl + ", accessToken=" + accessToken
                + ", accountType=" + accountType + ", gzUid=" + suid + "]";
    }

    public User toUser() {
        return new User(uid, suid, username, nick, state, activated, phoneBound, bindedPhone, vipState, idCheckedReal, idcardState, idcardEditable);
    }

    public String getVipQq() {
        return vipQq;
    }

    public String getVipQqName() {
        return vipQqName;
    }

    public int getVipState() {
        return vipState;
    }

    public boolean isVipPopShown() {
        // Read under username plus vipPopKeySuffix, so a username change starts with the pop-up
        // unseen.
        return Boolean.parseBoolean(SdkContext.getInstance().getString(username + vipPopKeySuffix, "false"));
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Resets the session and marks the SDK logged in before reading the answer. It does not save;
     * applyLogin and parseFrom call save afterwards. serverSerial is reset to "0" on every login.
     */
    public AccountInfo parseLogin(JSONObject json) {
        SdkContext.getInstance().getSession().reset();
        SdkContext.getInstance().setLoggedIn(true);

        state = json.optString("state", "");
        code = json.optString("code", "");
        username = json.optString("username", "");
        nick = parseNick(json);
        uid = json.optString("uid", "");
        bindedPhone = json.optString("bindedphone", "");
        avatar = json.optString("avatar_middle", "");
        hello = json.optString("hello", "");
        accessToken = json.optString("access_token", "");
        this.accountType = json.optString("account_type", "4399");
        loginType = json.optInt("login_type", 0);
        serverSerial = "0";
        this.activated = json.optBoolean("activated", false);
        this.phoneBound = json.optInt("phone_bound", -1);
        json.optBoolean("id_checked", false);
        this.idCheckedReal = json.optBoolean("id_checked_real", false);
        this.idcardState = json.optInt("idcard_state", 0);
        this.vipState = json.optInt("vip_state", 0);
        this.idcardEditable = json.optBoolean("idcard_editable");
        vipQq = json.optString("vip_qq", "");
        vipQqName = json.optString("vip_qq_name", "");

        // suid is updated only when the temp-user store exists; otherwise it keeps its previous
        // value.
        if (null != tempUserStore) {
            String tempUid = tempUserStore.getTempUid();
            suid = json.optString("suid", "");

            // An answer whose suid equals the stored temp uid means the temp user now belongs to
            // this account, after which resolveUid returns the suid.
            if (TextUtils.equals(suid, tempUid)) {
                // set bind flag to true.
                tempUserStore.setBound(true);
            }
        }

        return this;
    }

    /**
     * Only state and code keep their current values when the key is absent; every other field
     * falls back to its default ("" or -1 or false or 0), so a partial JSON wipes the fields it
     * omits. The result is saved at once.
     */
    public AccountInfo updateFromJson(JSONObject json) {
        this.state = json.optString("state", this.state);
        this.code = json.optString("code", this.code);
        this.nick = json.optString("nick", "");
        this.uid = json.optString("uid");
        this.suid = json.optString("suid", "");
        this.bindedPhone = json.optString("bindedphone", "");
        this.username = json.optString("username", "");
        this.avatar = json.optString("avatar_middle", "");
        this.hello = json.optString("hello", "");
        this.accessToken = json.optString("access_token", "");
        this.accountType = json.optString("account_type", "4399");
        this.activated = json.optBoolean("activated", false);
        this.phoneBound = json.optInt("phone_bound", -1);
        json.optBoolean("id_checked", false);
        this.idCheckedReal = json.optBoolean("id_checked_real", false);
        this.idcardState = json.optInt("idcard_state", 0);
        this.vipState = json.optInt("vip_state", 0);
        this.idcardEditable = json.optBoolean("idcard_editable");
        this.vipQq = json.optString("vip_qq", "");
        this.vipQqName = json.optString("vip_qq_name", "");
        SdkContext.getInstance().savePrefs(this.toPrefMap());
        return this;
    }

    /**
     * Returns a User, not an AccountInfo, built through the getters from the same fields as
     * toUser.
     */
    @Override
    public User clone() {
        return new User(getUid(), getSuid(), getUsername(), getNick(), getState(), isActivated(),
                getPhoneBound(), getBindedPhone(), getVipState(), getIdCheckedReal(),
                getIdcardState(), getIdcardEditable());
    }

    /**
     * Persists only the SERVER_SERIAL key right away; the other setters that write preferences
     * likewise save just their own key.
     */
    public void setServerSerial(String serialNumber) {
        this.serverSerial = serialNumber;
        SdkContext.getInstance().putString("SERVER_SERIAL", serialNumber);
    }

    /**
     * When NetworkUtils.isEmpty judges the type empty, "unknow" is returned instead.
     */
    public String getAccountType() {
        return NetworkUtils.isEmpty(accountType) ? "unknow" : accountType;
    }

    public void setIdCheckedReal(boolean checked) {
        this.idCheckedReal = checked;
        SdkContext.getInstance().putString("id_checked_real", "" + checked);
    }

    public String getValidateSign() {
        return validateSign;
    }

    public String getBindedPhone() {
        return bindedPhone;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        SdkContext.getInstance().putString("activated", "" + activated);
    }

    public void setPhoneBound(int phoneBound) {
        this.phoneBound = phoneBound;
        SdkContext.getInstance().putString("phone_bound", "" + phoneBound);
    }

    public void setLoginValidateParam(String param) {
        this.loginValidateParam = param;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setVipPopShown(boolean flag) {
        SdkContext.getInstance().putString(username + vipPopKeySuffix, "" + flag);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setLoginValidateType(int type) {
        this.loginValidateType = type;
    }

    public void setIdcardEditable(boolean editable) {
        this.idcardEditable = editable;
        SdkContext.getInstance().putString("idcard_editable", "" + idcardEditable);
    }

    public void setValidateSign(String validateSign) {
        this.validateSign = validateSign;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
        SdkContext.getInstance().putString("vip_state", "" + vipState);
    }

    public void setLoginValidateUrl(String url) {
        this.loginValidateUrl = url;
    }

    /**
     * The tag is ignored; the call is the same as applyLogin.
     */
    public AccountInfo applyLoginWithTag(JSONObject json, String what) {
        return applyLogin(json);
    }

    /**
     * 清除所有账户相关信息
     */
    public AccountInfo clear() {
        // Backs up before blanking so restoreFromBackup can undo. suid, activation, phone-bound,
        // ID-card and VIP state are not reset, so toPrefMap writes their old values back together
        // with the blanked fields.
        saveBackup();
        state = "";
        code = "";
        username = "";
        nick = "";
        uid = "";
        bindedPhone = "";
        serverSerial = "0";
        avatar = "";
        hello = "";
        accessToken = "";
        accountType = "";
        idcardEditable = false;
        SdkContext.getInstance().savePrefs(this.toPrefMap());
        return this;
    }

    /**
     * Every call replaces tempUserStore with a new TempUserStore. A denied permission quits
     * through SdkContext and the callback is never called.
     */
    public void checkStoragePermission(final ResultCallback callback) {
        tempUserStore = new TempUserStore();

        String title = ResourceUtils.getString("m4399_rationale_storage_permission_for_config");

        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                // An empty stored id or "-1", which a cancelled or failed earlier request leaves,
                // triggers a new temp-user request.
                String tempUid = tempUserStore.getTempUid();
                if (TextUtils.isEmpty(tempUid) || "-1".equals(tempUid)) {
                    requestTempUser();
                }
                // Success (code 0) is reported at once, without waiting for the temp-user request
                // to answer.
                callback.onResult(new OperateResult(0, true, ""));
            }

            @Override
            public void onDenied() {
                SdkContext.getInstance().quit();
            }
        };
        SdkContext.getInstance().getPermissionHelper()
                .request(SdkContext.getInstance().getActivity(), permissionCallback, title, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Outcomes: no temp user stores "0"; a non-empty tempUser.a() stores "0" and marks it bound;
     * otherwise tempUser.b() is stored. Cancel and failure store "-1", so the next granted
     * permission check asks again.
     */
    private void requestTempUser() {
        // 请求临时用户
        OnGetTempUserCallBack getTempUserCallBack = new OnGetTempUserCallBack() {
            @Override
            public void a(TempUser tempUser) {
                if (tempUser == null) {
                    // temp user not found
                    tempUserStore.setTempUid("0");
                } else if (!TextUtils.isEmpty(tempUser.a())) {
                    tempUserStore.setTempUid("0");
                    tempUserStore.setBound(true);
                } else {
                    // a different temp user than the stored one is not bound yet
                    String tempUid = tempUser.b();
                    // A new id that differs from the stored one clears the bound flag; a null id
                    // leaves the flag as it is.
                    if (tempUid != null && !tempUid.equals(tempUserStore.getTempUid())) {
                        tempUserStore.setBound(false);
                    }
                    tempUserStore.setTempUid(tempUser.b());
                }

                Logger.debug("OnGetTempUserCallBack, onSucceed: " + tempUser);
            }

            @Override
            public void onCancel() {
                tempUserStore.setTempUid("-1");
                Logger.debug("OnGetTempUserCallBack, onCacel...");
            }

            @Override
            public void a(int errorCode, String message) {
                tempUserStore.setTempUid("-1");
                Logger.debug("OnGetTempUserCallBack, onFailed: [" + errorCode + ", " + message + "]");
            }
        };

        String gameKey = OperateCenter.getInstance().getConfig().getGameKey();
        TempUserManager.a(gameKey);
        TempUserManager.a(false);

        TempUserManager.a(SdkContext.getInstance().getActivity(), 30000L, getTempUserCallBack);
    }

    /**
     * JSONObject.isNull is true for a missing key or a JSON null, so {"username":"u1"} gives nick
     * "u1".
     */
    private String parseNick(JSONObject json) {
        return json.isNull("nick") ? json.optString("username", "") : json.optString("nick", "");
    }

    /**
     * Matching ignores case: "QQ" gives "qq" and "Weibo" gives "weibo", while anything else,
     * including "", gives "unknow". A null type throws NullPointerException.
     */
    @SuppressLint("DefaultLocale")
    private String normalizeAccountType(String type) {
        return type.toLowerCase().equals("4399") ? "4399" :
                type.toLowerCase().equals("qq") ? "qq" :
                        type.toLowerCase().equals("weibo") ? "weibo" : "unknow";
    }

    public void setAccountType(String accountType) {
        this.accountType = normalizeAccountType(accountType);
        SdkContext.getInstance().putString("account_type", this.accountType);
    }

    public void setIdcardState(int idcardState) {
        this.idcardState = idcardState;
        SdkContext.getInstance().putString("idcard_state", "" + idcardState);
    }

    public void setVipPercenterShown(boolean flag) {
        SdkContext.getInstance().putString(username + vipPercenterSuffix, "" + flag);
    }

    /**
     * Same as applyLogin: parse, then save.
     */
    public AccountInfo parseFrom(JSONObject json) {
        return applyLogin(json);
    }

    /** A login result; state is the login's own when the result carries none. */
    public AccountInfo parseFrom(JSONObject json, String state) {
        // The answer's state wins; the passed state is used only when the answer had none, e.g. no
        // "state" key and state "s1" gives "s1". save runs after the fallback so the final state
        // is persisted.
        parseLogin(json);
        if (TextUtils.isEmpty(this.state)) {
            this.state = state;
        }
        return save();
    }

    /**
     * Malformed JSON is only logged; updateFromJson is not reached, so the fields and preferences
     * stay as they were.
     */
    public void setJsonData(String json) {
        try {
            updateFromJson(new JSONObject(json));
        } catch (JSONException e) {
            Logger.warn("setJsonData: %s", e.getMessage());
        }
    }

    public void setUserJson(JSONObject user) {
        updateFromJson(user);
    }

    public void setType(int type) {
        setLoginValidateType(type);
    }

    public void setLoginUrl(String url) {
        setLoginValidateUrl(url);
    }

    public void setRefreshToken(String token) {
        setLoginValidateParam(token);
    }

    /**
     * Saves the whole preference map, not just the state key.
     */
    public void setState(String state) {
        this.state = state;
        save();
    }

    /** The user's data kept by UserStore. */
    public String getCacheData() {
        // Serializes the same map that save writes, so keys read like "USER_NAME" and every value
        // is a string.
        return new JSONObject(toPrefMap()).toString();
    }

    public int getPendingVipState() {
        return pendingVipState;
    }

    /**
     * Kept in memory only and lost with this instance.
     */
    public void setPendingVipState(int state) {
        pendingVipState = state;
    }

    public String getPendingVipMessage() {
        return pendingVipMessage;
    }

    public String getGreeting() {
        return getHello();
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getPhone() {
        return getBindedPhone();
    }

    public boolean isNameAuthed() {
        return getIdCheckedReal();
    }

    public int getAuthType() {
        return getIdcardState();
    }

    /** Marks that the user has answered the prompt to complete the account's info. */
    public void setUserFlag(int flag) {
        // Stored under username plus "USER_FLAG", so each username keeps its own flag;
        // getPerfectInfoFlag reads the same key.
        SdkContext.getInstance().putString(username + "USER_FLAG", "" + flag);
    }

    /** 1 once the player has closed the prompt to complete the account's info (setUserFlag). */
    public int getPerfectInfoFlag() {
        // Reads as 0 when nothing is stored for this username.
        return NetworkUtils.parseInt(SdkContext.getInstance().getString(username + "USER_FLAG", "0"), 0);
    }

    public String getRealName() {
        return getUsername();
    }

    /**
     * Stored per username under username plus "CONTACT_SERVICE_SHOWN", like the other per-player
     * flags.
     */
    public void setContactServiceShown(boolean shown) {
        SdkContext.getInstance().putString(username + "CONTACT_SERVICE_SHOWN", "" + shown);
    }
}
