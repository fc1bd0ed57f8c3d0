package cn.m4399.operate.login.onekey.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.m4399.operate.stats.SdkContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CtPreLoginStatusTest {

    @Test
    public void statusIsValidOnlyWithCodeZeroBeforeItExpires() {
        // The expiry is in milliseconds, a minute ahead.
        long later = System.currentTimeMillis() + 60000L;
        assertTrue(CtPreLoginStatus.parse("{\"result\":0,\"data\":{\"expiredTime\":" + later + "}}").isValid());
        // An expiry of 1 ms is long past, and a status without data is invalid too.
        assertFalse(CtPreLoginStatus.parse("{\"result\":0,\"data\":{\"expiredTime\":1}}").isValid());
        assertFalse(CtPreLoginStatus.parse("{\"result\":0}").isValid());
    }

    @Test
    public void messagesForOverLimitNoAnswerAndServerText() {
        // The context must be set up first, so the messages can be read from resources.
        SdkContext.getInstance().init(RuntimeEnvironment.getApplication());
        // -10008 shows its own message, not the server's "x".
        assertEquals("请求过于频繁，请稍后再试", CtPreLoginStatus.parse("{\"result\":-10008,\"msg\":\"x\"}").getDisplayMessage());
        CtPreLoginStatus broken = CtPreLoginStatus.parse("not json");
        // Text that isn't JSON gives code 80104 and its fixed message.
        assertEquals(80104L, broken.code);
        assertEquals("尚未预取号，请稍后再试", broken.getDisplayMessage());
        // Another code shows the server's msg, or "Unknown error" when there is none.
        assertEquals("busy", CtPreLoginStatus.parse("{\"result\":-1,\"msg\":\"busy\"}").getDisplayMessage());
        assertEquals("Unknown error", CtPreLoginStatus.parse("{\"result\":-1}").getDisplayMessage());
    }
}
