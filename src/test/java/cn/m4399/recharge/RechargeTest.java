package cn.m4399.recharge;

import static cn.m4399.recharge.RechargeTesting.ended;
import static cn.m4399.recharge.RechargeTesting.recharge;
import static cn.m4399.recharge.RechargeTesting.start;
import static cn.m4399.recharge.RechargeTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.m4399.recharge.ui.activity.RechargeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeTest {

    @Test
    public void payOpensTheRechargePageAndCancellingEndsUnpaid() throws Exception {
        Activity game = start("2001");
        Activity page = recharge(game, 6, "order1");
        assertTrue(page instanceof RechargeActivity);
        assertEquals("player2001", text(page, "rec_account"));
        assertEquals("6", text(page, "sum"));
        RechargeTesting.leave();
        RechargeTesting.await(() -> ended != null);
        assertEquals(false, ended[0]);
        assertEquals(6001, ended[1]);
    }
}
