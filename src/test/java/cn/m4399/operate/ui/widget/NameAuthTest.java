package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.AntiTesting.await;
import static cn.m4399.operate.AntiTesting.clickSpan;
import static cn.m4399.operate.AntiTesting.id;
import static cn.m4399.operate.AntiTesting.login;
import static cn.m4399.operate.AntiTesting.shown;
import static cn.m4399.operate.AntiTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.AntiTesting;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountCenterManager;
import cn.m4399.operate.control.anti.AntiAuthInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.IdCardValidator;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.AntiServer;
import device.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NameAuthTest {
    /**
     * Birth dates are counted back from today, so ADULT stays 30 and MINOR 12 whatever day the
     * tests run.
     */
    private static final String ADULT = id(LocalDate.now().minusYears(30));
    private static final String MINOR = id(LocalDate.now().minusYears(12));

    private Activity activity;
    /**
     * Every listener call in order: the auth state on success, -1 on cancel.
     */
    private final List<Integer> successes = new ArrayList<>();
    private final OperateCenter.NameAuthSuccessListener listener = new OperateCenter.NameAuthSuccessListener() {
        @Override
        public void onAuthSuccess(int state) {
            successes.add(state);
        }

        @Override
        public void onCancel() {
            successes.add(-1);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = AntiTesting.start();
    }

    @After
    public void tearDown() {
        AntiTesting.stop();
    }

    /** The mandatory form, as the account center opens it for an account without real name. */
    private NameAuthenticationDialog openForm() throws Exception {
        login("2001", 0);
        new AccountCenterManager(activity).authenticateName(activity, listener);
        await(() -> shown(NameAuthenticationDialog.class) != null);
        return shown(NameAuthenticationDialog.class);
    }

    private static void fill(String name, String idCard) {
        view("id_bind_realname").setText(name);
        view("id_bind_identify").setText(idCard);
        view("id_bind_submit").performClick();
    }

    @Test
    public void adultIdBindsAndTheListenerHearsIt() throws Exception {
        Dialog form = openForm();
        fill("张三", ADULT);
        // The bind is answered asynchronously.
        await(() -> !successes.isEmpty());
        assertTrue(AntiTesting.binds().get(0).contains("real_name=张三"));
        // The listener and the stored account both hold state 3.
        assertEquals(3, (int) successes.get(0));
        assertEquals(3, SdkContext.getInstance().getAccountInfo().getIdcardState());
        assertFalse(form.isShowing());
    }

    @Test
    public void wrongNameOrIdGivesItsMessageAndBindsNothing() throws Exception {
        openForm();
        fill("Tom", ADULT);
        assertEquals("请输入中文姓名", ShadowToast.getTextOfLatestToast());
        // Index 17 is the last of 18 characters, the check character; it is swapped for another
        // digit ('1' becomes '2', anything else '1'), so only the check fails.
        fill("张三", ADULT.substring(0, 17) + (ADULT.charAt(17) == '1' ? "2" : "1"));
        assertEquals("身份证号有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // Neither bad entry reached the server.
        assertTrue(AntiTesting.binds().isEmpty());
    }

    @Test
    public void minorIdShowsTheUnderAgeTipFirstThenBindsAMinor() throws Exception {
        openForm();
        fill("李四", MINOR);
        // The under-age tip comes before any bind.
        await(() -> shown(UnderAgeDialog.class) != null);
        assertTrue(AntiTesting.binds().isEmpty());
        // In this test, cancel on the tip goes on with the minor's bind, and the listener hears 1.
        view("id_bind_cancel").performClick();
        await(() -> !successes.isEmpty());
        assertEquals(1, (int) successes.get(0));
    }

    @Test
    public void cancellingTheMandatoryFormShowsTheTipThenReopensItWithTheTypedValues() throws Exception {
        NameAuthenticationDialog form = openForm();
        view("id_bind_realname").setText("王五");
        form.cancel();
        await(() -> shown(UnPerfectTipDialog.class) != null);
        view("m4399_ope_id_tv_write").performClick();
        // It must be a new form instance, and it must still carry the typed name.
        await(() -> shown(NameAuthenticationDialog.class) != null && shown(NameAuthenticationDialog.class) != form);
        assertEquals("王五", view("id_bind_realname").getText().toString());
    }

    @Test
    public void antiAuthFormTakesAMinorThroughItsUnderAgeTip() throws Exception {
        // Nothing opens this form directly: it follows the login.
        login("2002", 0);
        await(() -> shown(AntiAuthDialog.class) != null);
        Dialog form = shown(AntiAuthDialog.class);
        view("m4399_ope_id_edt_name").setText("赵六");
        view("m4399_ope_id_edt_identify").setText(MINOR);
        view("m4399_ope_id_tv_commit").performClick();
        await(() -> shown(AntiAuthUnderAgeDialog.class) != null);
        // The form is closed while the tip is up.
        assertFalse(form.isShowing());

        // rewriting reopens the form with what was typed
        shown(AntiAuthUnderAgeDialog.class).cancel();
        // The same form comes back, not a new one.
        await(form::isShowing);
        assertEquals(MINOR, view("m4399_ope_id_edt_identify").getText().toString());

        view("m4399_ope_id_tv_commit").performClick();
        await(() -> shown(AntiAuthUnderAgeDialog.class) != null);
        view("id_bind_cancel").performClick();
        await(() -> !AntiTesting.binds().isEmpty());
        assertTrue(AntiTesting.binds().get(0).contains("id_serial=" + MINOR));
    }

    @Test
    public void antiAuthFormStaysForCorrectionWhenTheUnderAgeTipCannotLoad() throws Exception {
        login("2004", 0);
        await(() -> shown(AntiAuthDialog.class) != null);
        Dialog form = shown(AntiAuthDialog.class);
        // The under-age tip's text endpoint, under the API base path, now answers 503 with an
        // empty body, so the tip cannot load.
        LocalServer.route(URI.create(System.getProperty("operate.api.base")).getPath() + AntiServer.NAME_AUTH_TEXT,
                exchange -> LocalServer.send(exchange, 503, "text/plain", new byte[0]));
        view("m4399_ope_id_edt_name").setText("李");
        view("m4399_ope_id_edt_identify").setText(MINOR);
        view("m4399_ope_id_tv_commit").performClick();
        await(() -> "name or ID number invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
    }

    @Test
    public void antiAuthFormShowsATipWithoutItsLinkAsPlainText() throws Exception {
        Constructor<AntiAuthInfo> info = AntiAuthInfo.class.getDeclaredConstructor(JSONObject.class);
        info.setAccessible(true);
        // The tip has link text but no link, so it must show as plain text.
        new AntiAuthDialog(activity, info.newInstance(new JSONObject().put("tip_text", "请如实填写。")
                .put("link_text", "查看隐私政策")), new AntiAuthDialog.Builder()).show();
        assertEquals("请如实填写。", view("m4399_ope_id_tv_tip").getText().toString());
    }

    @Test
    public void idFieldChecksTheTextAsTheInputWouldLeaveIt() throws Exception {
        login("2005", 0);
        await(() -> shown(AntiAuthDialog.class) != null);
        EditText id = (EditText) view("m4399_ope_id_edt_identify");
        // The connection a keyboard would use.
        InputConnection input = id.onCreateInputConnection(new EditorInfo());
        id.setText(MINOR.substring(0, 16));
        id.setSelection(16);
        // Composing "12" replaces the composing "1": the check sees 16 + 2 = 18 characters, not
        // 19, and accepts.
        assertTrue(input.setComposingText("1", 1));
        assertTrue(input.setComposingText("12", 1));
        assertEquals(MINOR.substring(0, 16) + "12", id.getText().toString());

        id.setText(MINOR.substring(0, 17));
        id.setSelection(5);
        // An X at index 5 of 17 characters would sit among the digits, so the commit is refused.
        assertFalse(input.commitText("X", 1));
        id.setSelection(0, 2);
        // Committing over the two selected characters leaves 16; the text is accepted.
        assertTrue(input.commitText("1", 1));
        assertEquals("1" + MINOR.substring(2, 17), id.getText().toString());
    }

    @Test
    public void nameFieldsKeepTheirTextWhenAPasteIsCleanedUp() throws Exception {
        openForm();
        // A paste of "李" and 31 digits is cleaned to the name alone.
        view("id_bind_realname").setText("李1234567890123456789012345678901");
        assertEquals("李", view("id_bind_realname").getText().toString());

        CommonEditView edit = new CommonEditView(activity, null);
        edit.setRealNameMode();
        ((TextView) edit.findViewById(ResourceUtils.getId("content_edit_second"))).setText("1234567890123456789012345678901");
        // Digits alone leave nothing.
        assertEquals("", edit.getContent());
    }

    @Test
    public void nameFieldsCutANameSetAtOnceToTheirCap() throws Exception {
        openForm();
        // 16 characters are cut to 15.
        view("id_bind_realname").setText("一二三四五六七八九十一二三四五六");
        assertEquals("一二三四五六七八九十一二三四五", view("id_bind_realname").getText().toString());

        CommonEditView edit = new CommonEditView(activity, null);
        edit.setRealNameMode();
        ((TextView) edit.findViewById(ResourceUtils.getId("content_edit_second"))).setText("abcdefghijklmnopqrstuvwxyzabcdefg");
        // 33 letters are cut to 30.
        assertEquals("abcdefghijklmnopqrstuvwxyzabcd", edit.getContent());
    }

    @Test
    public void antiAuthFormLinksAndCloseButtonOpenTheirPopups() throws Exception {
        login("2003", 0);
        await(() -> shown(AntiAuthDialog.class) != null);
        // The span opens a WapDialog.
        clickSpan(view("m4399_ope_id_tv_destroy"));
        shown(WapDialog.class).dismiss();

        AntiTesting.anyView("m4399_ope_id_iv_close").performClick();
        assertTrue(shown(AlertDialog.class) != null);
        // The form is gone: its name field is no longer found.
        assertNull(view("m4399_ope_id_edt_name"));
    }

    @Test
    public void idValidatorChecksTheCheckCharacterTheDateAndTheAge() {
        assertTrue(IdCardValidator.isValid(ADULT));
        assertTrue(IdCardValidator.isAdult(ADULT));
        assertFalse(IdCardValidator.isAdult(MINOR));
        // Eighteen exactly today counts as adult; one day short does not.
        assertTrue(IdCardValidator.isAdult(id(LocalDate.now().minusYears(18))));
        assertFalse(IdCardValidator.isAdult(id(LocalDate.now().minusYears(18).plusDays(1))));
        // 31 February is not a date.
        assertFalse(IdCardValidator.isValid(id("20010231")));
        // A birth date three days ahead is invalid.
        assertFalse(IdCardValidator.isValid(id(LocalDate.now().plusDays(3))));
    }
}
