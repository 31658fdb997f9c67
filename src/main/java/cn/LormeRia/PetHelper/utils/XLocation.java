/*
 * Finds the device position with the platform LocationManager and resolves it into an AMapLocation
 * carrying province, city, district and address. One registration can call the listener twice. The
 * first call uses the newer cached fix from GPS or network, and the second uses the first live
 * update, after which updates stop. The shared instance remembers its LocationManager and
 * listener, so the next registration first removes the previous listener. Geocoding runs in
 * AddressTask, which calls back on the main thread only when an address was found.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：系统 LocationManager 取位置（先给最近一次的位置，再等一次新位置），
 * Geocoder 解析出省、市、区和地址，在主线程回调 mOnReceiveLocation。
 */
public class XLocation {

	private static XLocation instance = null;
	/** 解析地址用，每次注册时按应用的 Context 新建 */
	private Geocoder geocoder;
	/** 当前等待新位置的监听及其 LocationManager，再次注册时先移除 */
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;

	/**
	 * For the cached fix the newer one wins whatever the order, and the live listener is
	 * registered with both providers.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	public static XLocation getInstance() {
		if (instance == null) {
			instance = new XLocation();
		}
		return instance;
	}

	public interface mGDLocationListener {
		void mOnReceiveLocation(AMapLocation location);
	}

	public void mRegisterLocationListener(Context context, final mGDLocationListener listener) {
		// Using the application context keeps the long-lived singleton's LocationManager and
		// Geocoder from holding on to a caller's Activity.
		final Context appContext = context.getApplicationContext();
		final LocationManager locationManager = (LocationManager) appContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Replaced on every call. Tasks already started keep the Geocoder they were given through
		// the local copy.
		geocoder = new Geocoder(appContext, Locale.CHINA);
		final Geocoder mGeocoder = geocoder;
		List<String> allProviders = locationManager.getAllProviders();

		// 最近一次的位置（GPS 和网络里取较新的）
		Location lastLocation = null;
		for (String provider : PROVIDERS) {
			// Providers the device lacks are skipped, because asking one of them directly throws
			// IllegalArgumentException.
			if (allProviders.contains(provider)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Example: a GPS fix at time 1000 and a network fix at 2000 give the network fix.
				// A tie keeps GPS, since the comparison is strict.
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
			}
		}
		if (lastLocation != null) {
			new AddressTask(mGeocoder, listener).execute(lastLocation);
		}

		// Removes the previous registration so its listener cannot deliver a late, second live
		// callback.
		if (mLocationListener != null && mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		mLocationManager = null;
		mLocationListener = null;

		// 再等一次新位置，收到后停止监听
		LocationListener locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// The listener removes itself on its first fix. Because one listener is registered
				// with both providers, this stops both, and whichever answers first wins.
				locationManager.removeUpdates(this);
				new AddressTask(mGeocoder, listener).execute(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : PROVIDERS) {
			if (allProviders.contains(provider)) {
				// minTime and minDistance of 0 ask for the earliest possible update. The main
				// Looper delivers it on the UI thread.
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener,
						Looper.getMainLooper());
			}
		}
		// Stored only after registering, so the next call can remove exactly this listener.
		mLocationManager = locationManager;
		mLocationListener = locationListener;
	}

	/**
	 * 后台解析地址，主线程回调
	 */
	private static class AddressTask extends AsyncTask<Location, Void, AMapLocation> {

		private Geocoder mGeocoder;
		private mGDLocationListener mListener;

		AddressTask(Geocoder geocoder, mGDLocationListener listener) {
			mGeocoder = geocoder;
			mListener = listener;
		}

		@Override
		protected AMapLocation doInBackground(Location... params) {
			try {
				// Geocoder lookups can block on network or disk work, which is why this runs on
				// the background thread. Only one result is requested.
				List<Address> addresses = mGeocoder.getFromLocation(params[0].getLatitude(),
						params[0].getLongitude(), 1);
				if (addresses == null || addresses.isEmpty()) {
					return null;
				}
				Address address = addresses.get(0);
				// Built from the raw fix, then its address fields are filled. Null parts become
				// empty strings through text.
				AMapLocation location = new AMapLocation(params[0]);
				location.setProvince(text(address.getAdminArea()));
				location.setCity(text(address.getLocality()));
				location.setDistrict(text(address.getSubLocality()));
				// getMaxAddressLineIndex is -1 when there are no address lines, and the address is
				// then left unset.
				if (address.getMaxAddressLineIndex() >= 0) {
					location.setAddress(text(address.getAddressLine(0)));
				}
				return location;
			} catch (IOException e) {
				// A lookup failure such as no network returns null, so onPostExecute makes no
				// callback.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(AMapLocation location) {
			// 没解析出地址（没有城市）就不回调
			if (location != null) {
				mListener.mOnReceiveLocation(location);
			}
		}

		private static String text(String s) {
			return s == null ? "" : s;
		}
	}
}
