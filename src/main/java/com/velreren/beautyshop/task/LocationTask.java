package com.velreren.beautyshop.task;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Finds where the device is: the newest last known location of the enabled providers, and its
 * address when a Geocoder gives one. With no location the fields keep their values ("" at
 * first).
 */
public class LocationTask {
	public static String mAddress = "";
	public static String mLongitude = "";
	public static String mLatitude = "";

	public LocationTask(Activity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (location == null || l.getTime() > location.getTime())) {
					location = l;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			return;
		}
		mLongitude = String.valueOf(location.getLongitude());
		mLatitude = String.valueOf(location.getLatitude());
		mAddress = "";
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						sb.append(address.getAddressLine(i));
					}
					mAddress = sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
