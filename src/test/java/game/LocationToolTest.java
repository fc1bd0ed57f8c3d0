package game;

import static game.GameStart.idle;
import static game.GameStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lz.wcdzz.ExcuseManagement;
import com.lz.wcdzz.LocationTool;

import device.GameToolsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The engine's location calls: the device's location and the geocoding service's city. */
@RunWith(RobolectricTestRunner.class)
public class LocationToolTest {

	private static ShadowLocationManager locations() {
		// Both location permissions are granted before the location manager is used.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void locationAndCityArrive() throws Exception {
		GameToolsServer.install();
		startGame();
		ShadowLocationManager lm = locations();
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ExcuseManagement.beginLocationInfo();
		// Idling lets the location request be registered before a location is simulated.
		idle(10);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		lm.simulateLocation(here);
		// The city comes from the geocoding service on another thread. This polls for up to 100
		// rounds, about 5 s of real sleep.
		for (int i = 0; i < 100 && LocationTool.getLocationCity().isEmpty(); i++) {
			idle(10);
			Thread.sleep(50);
		}
		// The coordinates are expected back as the text of the doubles set above.
		assertEquals("121.5", LocationTool.getLocationJD());
		assertEquals("31.2", LocationTool.getLocationWD());
		assertEquals("中国上海市", LocationTool.getLocationCity());
	}

	@Test
	public void withoutAProviderItSaysSo() {
		startGame();
		ShadowLocationManager lm = locations();
		// With both providers off there is nothing to request, so only a toast is shown.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ExcuseManagement.beginLocationInfo();
		idle(10);
		assertEquals("无法获取位置信息", ShadowToast.getTextOfLatestToast());
	}
}
