package operate;

import static operate.OperateTesting.await;
import static operate.OperateTesting.game;
import static operate.OperateTesting.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.m4399.operate.util.CrashHandler;
import device.OperateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExceptionUploaderTest {

    @Test
    public void startSendsPendingCrashLogsAndTheDeviceReport() throws Exception {
        android.app.Activity game = game();
        File dir = new File(CrashHandler.LOG_DIR);
        dir.mkdirs();
        // Only non-empty files named like the SDK's crash logs are sent and then deleted, so the
        // empty one and other.txt stay.
        File crash = new File(dir, "m4399OperateSDK_1.txt");
        Files.write(crash.toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        File empty = new File(dir, "m4399OperateSDK_2.txt");
        empty.createNewFile();
        File other = new File(dir, "other.txt");
        Files.write(other.toPath(), "x".getBytes(StandardCharsets.UTF_8));

        init(game);
        await(() -> !crash.exists());
        assertTrue(empty.exists() && other.exists());
        // The log is sent exactly once, carrying both its text and its file name.
        assertEquals(1, OperateServer.log.stream().filter(l -> l.startsWith("/log/exception")
                && l.contains("boom") && l.contains("m4399OperateSDK_1.txt")).count());

        String report = OperateServer.log.stream().filter(l -> l.startsWith("/device/report")).findFirst().get();
        // The report is a form field: 7 is the length of "report=", and the log line's last
        // character is dropped.
        JSONObject json = new JSONObject(report.substring(report.indexOf("report=") + 7, report.length() - 1));
        // 40027 is the game key that game() sets.
        assertEquals("40027", json.getString("gameKey"));
        assertEquals("com.lz.wcdzz", json.getJSONArray("applications").getJSONObject(0).getString("appPkg"));
    }
}
