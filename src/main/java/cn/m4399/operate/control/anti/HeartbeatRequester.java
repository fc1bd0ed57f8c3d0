/*
 * Sends heartbeat requests carrying the token, game id, uid, adult level and elapsed duration, and
 * turns replies into calls on the AntiListener. The token is empty until a reply supplies one.
 * While a dialog awaits confirmation no heartbeat is sent; cancelPending ends that wait, resets
 * the elapsed count and shows any held-back bubble. In countdown mode only replies that end play
 * are acted on. Other replies may change the interval, show hints, start a countdown or stop
 * watching, and they settle time persisted before the first token.
 */
package cn.m4399.operate.control.anti;

import android.text.TextUtils;

import cn.m4399.operate.stats.SdkContext;

import org.json.JSONObject;

/**
 * This is an in-direct component of {@link AntiBase}; it helps to talk with server,
 * expressly to post/request heartbeat.
 * <p>
 * This is the auxiliary of {@link AntiController}, giving API to request and 处理 request result.
 */
@SuppressWarnings("all")
class HeartbeatRequester implements HttpRequester.RequestCallback {
    // 防沉迷网络请求器
    private final HttpRequester requester = new HttpRequester();
    // 防沉迷网络请求体构造器
    private final HttpRequester.RequestBuilder builder;

    /**
     * Seconds between heartbeats; AntiController.setPaused reads it, and a positive interval from
     * a non-countdown reply replaces it.
     */
    int interval = 300;
    // 防沉迷模块网络请求令牌
    private String token = "";
    // 防沉迷模块用户唯一id
    private long uid = -1;
    // 下次心跳响应是否需要丢弃
    private boolean ignoreNextResponse = false;
    // 防沉迷倒计时类型模块是否使用
    private boolean useCountdown;

    // 等待用户确认弹窗，期间不发送心跳
    private boolean waitingDialog;

    // 等待弹窗确认后再显示的气泡提示
    private BubbleInfo pendingBubble;

    // 心跳结果回调
    private final AntiListener controller;

    HeartbeatRequester(final AntiListener controller) {
        this.controller = controller;
        // The builder is kept and reused; requestHeartbeat overwrites the same parameters on it
        // before each send.
        builder = new HttpRequester.RequestBuilder()
                .url(System.getProperty("operate.api.base", "http://apps.operate-platform.example") + "/online/heartbeat")
                .param("ptid", 2L)
                .callback(this);
    }

    /**
     * 发送心跳到防沉迷服务器
     *
     * @param duration 在线时间间隔（秒）
     */
    void requestHeartbeat(int duration) {
        // 等待弹窗确认时，不发心跳
        if (waitingDialog) {
            return;
        }

        SdkContext sdkContext = SdkContext.getInstance();
        // 游戏信息
        int gid = Integer.parseInt(sdkContext.getGameConfig().getGameId());
        int adult = AgeUtils.toAuthLevel(sdkContext.getUser().getAgeState());

        builder.param("token", token)
                .param("gid", gid)
                .param("uid", uid)
                .param("is_adult", adult)
                .param("duration", duration)
                .param("version", 2L)
                .param("rich_text_tip", 1L);
        // The token is masked in the log, shown as *** when set and as empty otherwise.
        AntiLog.log("request params token=%s,gid=%s,uid=%s,adult=%s,duration=%s",
                TextUtils.isEmpty(token) ? "" : "***", gid, uid, adult, duration);

        requester.send(builder);
    }

    void reset() {
        token = "";
        uid = -1;
        ignoreNextResponse = false;
        useCountdown = false;

        waitingDialog = false;
        pendingBubble = null;
    }

    String getUid() {
        return String.valueOf(uid);
    }

    /**
     * 用户登录成功，或重新登录后，刷新新的uid唯一标识
     * <p>
     * Refresh user id and its dirty token when log in, or switch user, etc.
     */
    boolean refreshUid() {
        // Logging-in user id
        String newUid = SdkContext.getInstance().getUser().getUid();

        AntiLog.log("olduid=%s,newUID=%s", uid, newUid);
        if (TextUtils.isEmpty(newUid)) {
            return false;
        }

        // The uid is expected to be numeric; the empty case was already rejected above.
        long userid = Long.parseLong(newUid);
        // 用户变化啦
        if (uid != userid) {
            // Clearing the token means the next reply with a token goes through the first-token
            // branch, which adds persisted offline time.
            uid = userid;
            // Set an empty token for the new user.
            token = "";
            return true;
        }

        return false;
    }

    /**
     * 设置是否使用倒计时方式计费
     *
     * @param isCountDown 使用
     */
    void setUseCountdown(boolean isCountDown) {
        this.useCountdown = isCountDown;
    }

    void cancelPending() {
        if (!waitingDialog) {
            return;
        }

        // Ending the wait restarts the elapsed count and shows the bubble that handleResult held
        // back, if there is one.
        waitingDialog = false;
        // 新一段计时
        controller.resetElapsed();
        // 若有未显示的气泡提示，需要弹出它
        if (null != pendingBubble) {
            controller.onBubbleShow(pendingBubble);
        }
        pendingBubble = null;
    }

    @Override
    public void onSuccess(ResultCode rs, JSONObject data) {
        // Anti-addiction disabled by server
        if (rs == ResultCode.ANTI_DISABLE) {
            // When the server disables anti-addiction, the whole session is torn down through
            // destroy.
            controller.onTokenError();
            return;
        }
        // These error codes go to onFailure, which clears the token only for TOKEN_ERR.
        if (rs == ResultCode.ARG_ERR || rs == ResultCode.TOKEN_ERR ||
                rs == ResultCode.SERVER_ERR) {
            onFailure(rs, "");
            return;
        }

        // 补时后忽略下一次心跳响应
        if (ignoreNextResponse) {
            // Drops exactly one reply, the one for the heartbeat that addDirtyTime posted after
            // the first token arrived.
            ignoreNextResponse = false;
            return;
        }

        HeartbeatResponse resp = new HeartbeatResponse();
        resp.parse(data);
        AntiLog.log("code=%s,%s", rs, resp);

        // 使用倒计时方式计时，处理中
        if (useCountdown) {
            // In countdown mode a reply is acted on only when it ends play with a forced dialog or
            // an auth dialog; the session is destroyed before the dialog is shown, and then the
            // wait flag is set.
            if (rs == ResultCode.ANTI_NOGAME && resp.getDialog() != null && resp.getDialog().isForced()) {
                controller.onTokenError();
                controller.onDialogShow(resp.getDialog());
                // Wait user to confirm the dialog
                waitingDialog = true;
                return;
            }

            // Dialog with opt params
            if (rs == ResultCode.ANTI_NOGAME && resp.getAuthInfo() != null) {
                controller.onTokenError();
                controller.onDialogShowWithParams(resp.getAuthInfo(), resp.getParams());
                // Wait user to confirm the dialog
                waitingDialog = true;
            }

            return;
        }

        // Only positive values that differ from the current interval are taken, so a missing or
        // zero interval keeps the old one.
        if (resp.getInterval() > 0 && resp.getInterval() != interval) {
            AntiLog.log("interval update =%s", interval);
            interval = resp.getInterval();
        }

        // hint
        if (rs == ResultCode.ANTI_CD_TOAST) {
            handleResult(resp);
        }
        // lunch first countdown
        else if (rs == ResultCode.ANTI_CD10 && !useCountdown) {
            AntiLog.log("start countdown1");
            // 倒计时开始
            if (resp.getCountDownDialog() != null && resp.getTimer() != null) {
                AntiLog.log("start countdown2");
                // The countdown starts only when the reply carries both its dialog and its timer;
                // the hint is shown either way.
                controller.scheduleCountDown(resp.getCountDownDialog(), resp.getTimer(), resp.getCountDown());
                setUseCountdown(true);
            }
            handleResult(resp);
        } else if (rs == ResultCode.ANTI_NOGAME) {
            handleResult(resp);
            // to stop
            controller.stopWatch();
        }

        if (!TextUtils.isEmpty(resp.getToken())) {
            // Example: 45 seconds were persisted for this uid before the first token. The token is
            // stored, 45 is added to elapsedTime and sent at once, and that reply is ignored. In
            // every case the persisted count is then reset to 0.
            int countIgnored = AntiPrefs.getCount(getUid());
            // Using the token instead of previous empty one for the first time
            if (TextUtils.isEmpty(token) && countIgnored > 0) {
                // 登录后，第一次心跳发送不应该计数
                token = resp.getToken();
                ignoreNextResponse = true;

                // 补时
                controller.addDirtyTime(countIgnored);
            } else {
                token = resp.getToken();
            }
        }

        // 重置本地累计的未上报时间
        AntiPrefs.setCount(getUid(), 0);
    }

    // 处理心跳服务器返回值
    private void handleResult(HeartbeatResponse resp) {
        // 尚无token且同时有弹窗和气泡时，先显示弹窗，气泡在弹窗确认后再显示
        if ((resp.getDialog() != null || resp.getAuthInfo() != null) && resp.getBubble() != null && token.isEmpty()) {
            // With no token yet and both a dialog and a bubble present, only the dialog is shown
            // now; the bubble waits for cancelPending.
            waitingDialog = true;
            pendingBubble = resp.getBubble();
            if (resp.getDialog() != null) {
                controller.onDialogShow(resp.getDialog());
            } else {
                controller.onDialogShowWithParams(resp.getAuthInfo(), resp.getParams());
            }
        } else {
            if (resp.getDialog() != null) {
                controller.onDialogShow(resp.getDialog());
            }
            if (resp.getAuthInfo() != null) {
                controller.onDialogShowWithParams(resp.getAuthInfo(), resp.getParams());
            }
            if (resp.getBubble() != null) {
                controller.onBubbleShow(resp.getBubble());
            }
        }
    }

    /**
     * 实现心跳发送失败的回调
     *
     * @param rs      http结果的自定义状态码
     * @param nothing 未使用
     */
    @Override
    public void onFailure(ResultCode rs, String nothing) {
        // A failure clears any pending ignore, so a later successful reply is not dropped by
        // mistake.
        ignoreNextResponse = false;
        if (rs == ResultCode.TOKEN_ERR) {
            token = "";
        }
    }
}
