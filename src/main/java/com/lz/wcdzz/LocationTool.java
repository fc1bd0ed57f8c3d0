/*
 * Gets one device position and turns it into an address string. doBeginLocationInfo picks the
 * network provider, or else GPS, passes any last known fix to showLocation and registers a
 * listener that removes itself after its first update. showLocation stores longitude and latitude
 * in static fields and starts a thread that queries the geocode service, keeping the first
 * result's formatted_address. The getters read those statics, returning "0.0" or "" until a fix or
 * geocode reply arrives.
 */
package com.lz.wcdzz;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationTool {
	
	
	static LocationManager locationManager;
	static String locationProvider;
	
	static double jd_value;
	static double wd_value;
	static String city_str;
	
	
	public static String getLocationJD() {
		
		
		return ""+jd_value;
		
	}
	
	public static String getLocationWD() {
		
		return ""+wd_value;
	}
	
	public static String getLocationCity() {
		
		String rtStr = "";
		
		if(city_str != null) {
			
			rtStr = city_str;
		}
		
		
		return rtStr;
	}
	
	

	static final LocationListener locationListener = new LocationListener() {
		// 位置发生改变后调用
		public void onLocationChanged(Location location) {
			showLocation(location);
			// Unregistering after the first callback makes this a one-shot fix, so a fresh
			// position needs another doBeginLocationInfo call.
			locationManager.removeUpdates(locationListener);
		}

		// provider 被用户关闭后调用
		public void onProviderDisabled(String provider) {
		}

		// provider 被用户开启后调用
		public void onProviderEnabled(String provider) {
		}

		// provider 状态变化时调用
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	
	public static void showLocation(Location location) {
		String locationStr = "维度：" + location.getLatitude() + "\n" + "经度："
				+ location.getLongitude();
		Log.d("createLocationInfo", locationStr);
		
		// jd_value gets the longitude and wd_value the latitude; the request below puts latitude
		// first.
		jd_value = location.getLongitude();
		wd_value = location.getLatitude();
		
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The geocode.url system property replaces the base URL. For example, latitude
					// 31.2 and longitude 121.5 append
					// "latlng=31.2,121.5&sensor=true&language=zh-CN".
					String url = System.getProperty("geocode.url", "http://maps.google.cn/maps/api/geocode/json?") + "latlng=" +wd_value+ "," + jd_value
							+ "&sensor=true" + "&language=zh-CN";

					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response = client.execute(httpGet);
					// A non-200 reply or an empty results array leaves city_str at its previous
					// value; any exception is only printed.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entitiy = response.getEntity();
						String res = EntityUtils.toString(entitiy);
						JSONArray resultArray = new JSONObject(res).getJSONArray("results");
						if (resultArray.length() > 0) {
							JSONObject obj = resultArray.getJSONObject(0);
							
							city_str = obj.getString("formatted_address");
						}
                                          
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		
	}
	
	public static void doBeginLocationInfo() {

		Context context = wcdzz.getContext();
		Log.d("createLocationInfo", "createLocationInfo begin12222");
		
		// 获取系统属性
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// 查找服务信息
		List<String> providers = locationManager.getProviders(true);

		// When both providers are enabled, network location is chosen over GPS.
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;// 网络定位

		} else if (providers.contains(LocationManager.GPS_PROVIDER)) {

			locationProvider = LocationManager.GPS_PROVIDER;// gps定位

		} else {

			Toast.makeText(wcdzz.mActivity, "无法获取位置信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取Location
		Location location = locationManager.getLastKnownLocation(locationProvider);
		if (location != null) {
			showLocation(location);
		}

		// Asks for updates at most every 3000 ms or 1 m; without a Looper argument, callbacks go
		// to this thread's Looper.
		locationManager.requestLocationUpdates(locationProvider, 3000, 1,locationListener);
	}

}
