package cn.m4399.operate;

import cn.m4399.operate.stats.SdkContext;

/**
 * 用户信息。
 */
public final class User {

    private String    uid;
    private String suid;
    private String name;
    private String    nick;
    private String    state;

    private boolean activated;
    private int     phoneBound;      // 是否绑定手机
    private boolean idCheckedReal;   // 是否实名认证
    private String     phoneNumber;  // 已绑定的手机号码

    private int           vipState;     // vip状态
    private int           idCardState;  // 用户身份证审核状态
    private boolean idcardEditable; // 是否允许游戏点击修改

    /**
     * 构造一个各字符串字段均为空串的用户
     */
    public User() {
        // suid and phoneNumber stay null here, so getUid() returns null on this instance when the
        // game config asks for suid.
        this.uid = "";
        this.name = "";
        this.nick = "";
        this.state = "";
    }

    /**
     * 游戏配置要求使用 suid 时返回 suid，否则返回 uid.
     *
     * @return the user id
     */
    public String getUid() {
        // The choice is made on each call from the current game config, so one User can return
        // different ids as that config changes. A null config means uid is used.
        return (null != SdkContext.getInstance().getGameConfig() && SdkContext.getInstance().getGameConfig().useSuid()) ? suid : uid;
    }

    /**
     * 获取用户的 state
     *
     * @return state 该账号当前登录状态
     */
    public String getState() {
        return this.state;
    }

    /**
     * 获取用户的 suid
     *
     * @return suid
     */
    protected String getSuid() {
        return suid;
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public String getName() {
        return name;
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public String getNick() {
        return nick;
    }

    /**
     * 获取该账号已激活的标志
     *
     * @return 已激活 true， 未激活 false
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * 获取该账号是否已经绑定手机的标志
     *
     * @return 手机绑定标志
     */
    public int getPhoneBound() {
        return this.phoneBound;
    }

    /**
     * 获取用户是否是真实信息的标示
     *
     * @return 是否是真实信息的标示
     */
    public boolean isIdCheckedReal() {
        return idCheckedReal;
    }

    /**
     * 查询VIP状态
     * @return the user's vip state
     */
    public int getVipState() {
        return vipState;
    }

    /**
     * 获取用户身份证审核状态
     *
     * @return the user's idCard status
     */
    public int getIdCardState() {
        return idCardState;
    }

    /**
     * 获取用户身份证是否允许编辑
     *
     * @return the user's idCard edit-able
     */
    public boolean isIdCardEditable() {
        return idcardEditable;
    }

    @Override
    public String toString() {
        // getUid() is used, so the text shows suid whenever the game config selects it.
        return "User: [" + getUid() + "," + name + ", " + nick + ", " + state
                + "]";
    }

    /**
     *
     * @param uid
     *         uid
     * @param suid
     *         suid
     * @param name
     *         用户名
     * @param nick
     *         昵称
     * @param state
     *         登录状态
     * @param activated
     *         是否激活
     * @param phoneBound
     *         手机是否绑定
     * @param phone_num
     *         已绑定的手机号码
     * @param vipState
     *         vip状态
     * @param idCheckedReal
     *         是否实名认证
     * @param idCardState
     *         身份证审核状态
     * @param idcardEditable
     *         是否允许游戏点击修改身份证信息
     */
    public User(String uid, String suid, String name, String nick, String state,
                boolean activated, int phoneBound, String phone_num, int vipState, boolean idCheckedReal, int idCardState, boolean idcardEditable) {

        // Every argument is stored as given, with no null or range checks.
        this.uid = uid;
        this.suid = suid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.activated = activated;
        this.phoneBound = phoneBound;
        this.idCheckedReal = idCheckedReal;
        this.phoneNumber = phone_num;
        this.vipState = vipState;
        this.idCardState = idCardState;
        this.idcardEditable = idcardEditable;
    }
}
