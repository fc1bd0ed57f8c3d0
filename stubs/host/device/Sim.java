/*
 * Stand-in for the device's SIM card: sets what Robolectric's telephony service reports.
 * From the start command: device.Sim.set 46001,18612345678 (operator code, number); no argument
 * takes the SIM out.
 */
package device;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelephonyManager;

public final class Sim {
    private Sim() {
    }

    public static void set(String operatorAndNumber) {
        String[] parts = operatorAndNumber == null ? new String[0] : operatorAndNumber.split(",");
        ShadowTelephonyManager sim = Shadows.shadowOf((TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimOperator(parts.length > 0 ? parts[0] : "");
        sim.setLine1Number(parts.length > 1 ? parts[1] : null);
    }

    public static void set() {
        set(null);
    }
}
