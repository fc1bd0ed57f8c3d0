/*
 * Collects device identity for the SDK. The constructor fills the model and the OS version fields
 * from android.os.Build and blanks the rest. init() then overrides the model from an optional JSON
 * file, restores udid from SDK preferences, and reads the device id, IMSI and phone through
 * DeviceUtils. Call init() only once SdkContext holds a context, because init() and getNetwork()
 * both read SdkContext.getInstance(). setUdid writes to the same "udid" preference that init()
 * reads, so a later init() picks the new value up.
 */
package cn.m4399.operate.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;

public class DeviceInfo {
    private String deviceId;
    private String model;
    private String modelVersion;
    private String systemVersion;
    private String sdkVersion;
    private String imsi;
    private String phone;
    private String udid;

    /**
     * Until init() runs, the id, IMSI, phone, udid and modelVersion are "", while model,
     * systemVersion and sdkVersion already hold Build values.
     */
    public DeviceInfo() {
        deviceId = "";
        // Normal model strings
        model = Build.MODEL;
        modelVersion = "";
        systemVersion = Build.VERSION.RELEASE;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

        imsi = "";
        phone = "";
        udid = "";
    }

    public void init() {
        loadModelFromFile();
        // Because the default passed is null, udid becomes null here when no preference is stored,
        // replacing the "" set in the constructor.
        udid = SdkContext.getInstance().getPreference("udid", null /*if absent*/);

        final Context context = SdkContext.getInstance().getContext();
        deviceId = DeviceUtils.getDeviceId(context);
        imsi = DeviceUtils.getImsi(context);
        phone = DeviceUtils.getPhone(context);
    }

    /**
     * Reads /mnt/sdcard/model.json one character at a time, dropping space characters. Its "model"
     * key overrides Build.MODEL and its "version" key sets modelVersion. A missing file, a read
     * error or bad JSON is only logged, which leaves model and modelVersion unchanged.
     */
    public void loadModelFromFile() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            StringBuilder jsonStr = new StringBuilder(1024);
            int ch;
            fileReader = new FileReader("/mnt/sdcard/model.json");
            reader = new BufferedReader(fileReader, 1024);
            while ((ch = reader.read()) != -1) {
                // isSpaceChar also removes spaces inside JSON string values, so a model written as
                // "Pixel 5" in the file is read as "Pixel5". Tabs and newlines are not space
                // chars, so they are kept.
                if (!Character.isSpaceChar(ch)) {
                    jsonStr.append((char) ch);
                }
            }

            JSONObject json = new JSONObject(jsonStr.toString());
            // Falls back to the current model, so a file without "model" keeps Build.MODEL.
            // modelVersion instead defaults to "" when "version" is missing.
            this.model = json.optString("model", this.model);
            modelVersion = json.optString("version", "");
        } catch (JSONException e) {
            Logger.debug("Format json error...");
        } catch (FileNotFoundException e) {
            Logger.debug("/mnt/sdcard/model.json not exists...");
        } catch (IOException e) {
            Logger.debug("Error occurred when read /mnt/sdcard/model.json");
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps. The separate
            // FileReader close covers the case where the file opened but the BufferedReader was
            // never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DeviceInfo{" + "id='" + deviceId + "', " + "model='" + model + "', "
                + "modelVersion='" + modelVersion + "', "
                + "systemVersion='" + systemVersion + "', " + "sdkVersion='"
                + sdkVersion + "', " + "imsi='" + imsi + "', " + "phone='" + phone
                + "', " + "udid='" + udid + "', " + "network='" + getNetwork()
                + "'}";
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getModel() {
        return model;
    }

    /**
     * TextUtils.equals treats two nulls as equal. The preference is therefore written only on a
     * real change, including a change to or from null.
     */
    public void setUdid(String value) {
        if (!TextUtils.equals(this.udid, value)) {
            this.udid = value;
            SdkContext.getInstance().putPreference("udid", udid);
        }
    }

    public String getImsi() {
        return imsi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPhone() {
        return phone;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public final String getUdid() {
        return udid;
    }

    /**
     * The network is queried on every call rather than cached, so toString() reports the network
     * at that moment.
     */
    public String getNetwork() {
        return DeviceUtils.getNetwork(SdkContext.getInstance().getContext());
    }

    public static String getOsName() {
        return "Android";
    }
}
