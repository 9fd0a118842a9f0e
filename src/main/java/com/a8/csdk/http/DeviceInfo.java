package com.a8.csdk.http;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads device identifiers, last known location and build info.
 */
final class DeviceInfo {

    private Context context;

    private Location lastLocation;
    private WifiManager wifiManager;

    public DeviceInfo(final Context context) {
        this.context = context;
        final LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Get the Wifi MAC Address of this Wifi-capable device.
     *
     * @return Wifi MAC Address of this device
     */
    public final String getWifiMacAddress() {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Get the Device ID, if possible. Falls back to the subscriber ID,
     * then to the Android ID.
     *
     * @return device ID, subscriber ID or Android ID
     */
    public final String getDeviceId() {
        final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String id = telMgr.getDeviceId();
        if (id == null) {
            id = telMgr.getSubscriberId();
        }

        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Query Android OS for the last known location.
     */
    private void refreshLocation() {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return last known latitude, in degrees
     */
    public final Double getLatitude() {
        return lastLocation == null ? null : lastLocation.getLatitude();
    }

    /**
     * @return last known longitude, in degrees
     */
    public final Double getLongitude() {
        return lastLocation == null ? null : lastLocation.getLongitude();
    }

    /**
     * Get current Bluetooth address.
     * <p>
     * Will return null if device doesn't have Bluetooth hardware.
     *
     * @return Bluetooth address String or null
     */
    public static String getBluetoothAddress() {
        final BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (myBluetoothAdapter == null) ? null : myBluetoothAdapter.getAddress();
    }

    /**
     * Returns the end user-visible name for the end product.
     *
     * @return user-visible end product name string, or "unknown"
     */
    public static String getModel() {
        return android.os.Build.MODEL == null ? "unknown" : android.os.Build.MODEL;
    }

    /**
     * Returns the human readable build version string of Android OS.
     *
     * @return Android build version string, or "unknown"
     */
    public static String getRelease() {
        return android.os.Build.VERSION.RELEASE == null ? "unknown" : android.os.Build.VERSION.RELEASE;
    }
}
