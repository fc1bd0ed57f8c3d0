/*
 * Collects device details as strings and joins them into one message, showing many of the
 * collected values as toasts through errLog. The constructor must run first with a wcdzz context,
 * since it sets the static mContext and TelephonyManager that getSSID, getDeviceId, getIMEI and
 * errLog use; getNetworkType reads wcdzz.mActivity instead.
 */
package com.lz.wcdzz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.umeng.socialize.utils.Log;

import java.util.UUID;

public class Tool {
	public static TelephonyManager tm = null;
	public static Context	mContext = null;
	public Tool(Context m_context)
	{
		mContext = m_context;
		 tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
	}


	public static String getSysMsg()
	{
        // Eleven values are joined by "----"; the first two are separate random UUIDs, and the
        // three space fields are always the literal "null". Seven of these calls go through
        // errLog, so one message raises seven toasts.
        return getUUID() +"----"+getUUID()+"----"+getSSID()+"----"+getSystemVersion()+"----"+
				getDeviceType()+"----"+getDeviceName()+"----"+getNetworkType()+"----"+getfreeSpace()+"----"+getTotalDiskSpaceInBytes()+"----"+getIPhoneSpace()+"----"+getnanoTime()
				;
	}

    public static String getSSID() {
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssId = wifiInfo.getSSID();
		errLog(ssId);
        return ssId;
    }

	public static String getUUID() {
		String uuid = UUID.randomUUID().toString() ;
		errLog(uuid);
		return uuid;
	}

	public static String getDeviceId() {
		return tm.getDeviceId();
	}

	public static String getDeviceName() {
		String MODEL = Build.MODEL;
		errLog(MODEL);
		return MODEL;
	}

	public static String getDeviceType() {
		String DeviceType = Build.TYPE;
		errLog(DeviceType);
		return DeviceType;
	}

    /**
     * @return  the active network's ConnectivityManager type, or "" if there is none
     */
    public static String getNetworkType() {
        int state = -1;
        ConnectivityManager connManager = (ConnectivityManager)wcdzz.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
				state = networkInfo.getType();
            }
        }
        // Network types start at 0 (TYPE_MOBILE), so -1 marks a missing connectivity service or no
        // active network; e.g. Wi-Fi gives "1".
        return state < 0 ? "" : state+"";
    }

	public static int getSystemVersion() {
		errLog(Build.VERSION.SDK_INT+"");
		return Build.VERSION.SDK_INT;
	}

	public static String getIMEI() {
		String IMEI = tm.getDeviceId();
		errLog(IMEI);
		return IMEI;
	}

	public static String getnanoTime() {
		// nanoTime has an arbitrary origin, so this value only orders or times events within one
		// process run.
		long time = System.nanoTime();
		errLog(time+"");
		return time+"";
	}

	public static String getfreeSpace() {
		return "null";
	}

	public static String getTotalDiskSpaceInBytes() {
		return "null";
	}

	public static String getIPhoneSpace() {
		return "null";
	}

	/**
	 * Logs through both Umeng's Log and android.util.Log, then posts a long toast on the UI
	 * thread; the cast requires mContext to be a wcdzz activity.
	 */
	public static void errLog(final String s)
	{
		Log.e("errLog--"+s);
		android.util.Log.d("errLog--", s);
		((wcdzz)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, s,Toast.LENGTH_LONG).show();
			}
		});

	}
}
