package operate;

import cn.m4399.operate.control.syncuser.SyncConfigParser;
import cn.m4399.operate.control.syncuser.SyncGameUserDialog;
import cn.m4399.operate.control.syncuser.SyncUserInfo;
import static operate.OperateTesting.await;
import static operate.OperateTesting.game;
import static operate.OperateTesting.heard;
import static operate.OperateTesting.init;
import static operate.OperateTesting.loginListener;
import static operate.OperateTesting.started;
import static operate.OperateTesting.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.OperateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncGameUserTest {

    /** A phone account signs in on the login page; the server offers its game user for syncing. */
    private static Dialog offered(Activity game, String phone) throws Exception {
        init(game);
        OperateCenter.getInstance().login(game, loginListener());
        // The phone number is the refresh token, so the sign-in is as that phone account, for
        // which the server offers a sync.
        web(started(LoginActivity.class), "http://sso.example/done?refresh_token=" + phone + "&state=s");
        // The dialog only appears after the login's server round trips.
        await(() -> ShadowDialog.getLatestDialog() instanceof SyncGameUserDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void commitSyncsTheGameUserAndLogsItIn() throws Exception {
        Dialog dialog = offered(game(), "13800000001");
        dialog.findViewById(ResourceUtils.getId("m4399_ope_id_tv_commit")).performClick();
        // The login listener hears success with code 16 for the synced phone account.
        await(() -> heard.contains("login true 16 13800000001"));
        assertTrue(OperateServer.log.stream().anyMatch(l -> l.startsWith("/user/sync")));
        // Committing closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void closeAsksAndThenLogsInWithoutSyncing() throws Exception {
        Dialog dialog = offered(game(), "13800000002");
        dialog.findViewById(ResourceUtils.getId("m4399_ope_id_iv_close")).performClick();
        // The positive button confirms closing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> heard.contains("login true 16 13800000002"));
        // Closing still logs in, but without sending any /user/sync request.
        assertTrue(OperateServer.log.stream().noneMatch(l -> l.startsWith("/user/sync")));
    }

    @Test
    public void closeWithoutAProposedUserReportsAFailedLogin() throws Exception {
        Activity game = game();
        init(game);
        OperateCenter.getInstance().login(game, loginListener());
        started(LoginActivity.class);
        // A sync config holding only a title, so no user is proposed.
        SyncUserInfo info = new SyncConfigParser().parse(new JSONObject().put("title", "t"));
        SyncGameUserDialog dialog = new SyncGameUserDialog(game, null, info, null, null);
        dialog.show();
        dialog.findViewById(ResourceUtils.getId("m4399_ope_id_iv_close")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // heard holds the init entry first, then the login result.
        await(() -> heard.size() == 2);
        // With no proposed user, closing fails the login with code 25 and an empty name.
        assertEquals("login false 25 ", heard.get(1));
    }

    @Test
    public void commitWithoutAProposedUserIsRefusedByTheServer() throws Exception {
        Activity game = game();
        init(game);
        SyncUserInfo info = new SyncConfigParser().parse(new JSONObject().put("title", "t"));
        SyncGameUserDialog dialog = new SyncGameUserDialog(game, null, info, null, null);
        dialog.show();
        dialog.findViewById(ResourceUtils.getId("m4399_ope_id_tv_commit")).performClick();
        // The server's refusal shows as a toast, and the dialog stays open.
        await(() -> "no such game user".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }
}
