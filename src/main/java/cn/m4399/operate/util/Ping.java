package cn.m4399.operate.util;

import android.content.Context;
import android.net.Uri;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 测量到一个地址的网络延迟：建立一次 TCP 连接所用的毫秒数，至少为 1；连接失败为 -1。
 * 地址可以是 host、host:port 或 URL，未给端口时为 80。
 */
public class Ping {
    public static int ping(Context context, String address) {
        if (address == null || address.length() == 0) {
            return -1;
        }
        Uri uri = Uri.parse(address.contains("://") ? address : "tcp://" + address);
        if (uri.getHost() == null) {
            return -1;
        }
        // The given port, else 443 for https, else 80.
        int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        Socket socket = new Socket();
        try {
            long start = System.nanoTime();
            // Waits at most 1000 ms, and a timeout counts as failure.
            socket.connect(new InetSocketAddress(uri.getHost(), port), 1000);
            // Rounds up to whole milliseconds: 1.2 ms gives 2, and a near-instant connect still
            // gives 1, so -1 stays the only failure value.
            return (int) Math.max(1, (System.nanoTime() - start + 999999) / 1000000);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                // A failing close does not change the measured result.
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
