/*
 * Finds, configures and joins Wi-Fi networks through the system WifiManager and
 * ConnectivityManager, with one helper kept per application context. Each method reads or changes
 * the system Wi-Fi state through the WifiManager taken at construction. Saved configurations hold
 * SSIDs and keys in the quoted form WifiConfiguration uses, while getCurrentSsid strips the quotes
 * for display and comparison. The methods fit a sequence of startScan, getSsidList, then either
 * getWifiConfigurationBySsid or createWifiInfo, and finally connectionWifi.
 */
package com.norterel.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi operations of the login screen, over WifiManager and ConnectivityManager.
 */
public class WifiHelper {
	private static WifiHelper instance;
	private final Context context;
	private final WifiManager wifiManager;

	private WifiHelper(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Comparing by identity rebuilds the helper whenever a different application context
		// arrives, rather than keeping the first one forever.
		if (instance == null || instance.context != app) {
			instance = new WifiHelper(app);
		}
		return instance;
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public void openWifi() {
		wifiManager.setWifiEnabled(true);
	}

	public boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi NetworkInfo counts as not connected, the same as one that reports
		// disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * The current SSID without quotes, or null while Wi-Fi is not connected.
	 */
	public String getCurrentSsid() {
		if (!isWifiConnected(context)) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		// WifiInfo reports the SSID wrapped in quotes, so "wulian-router" with its quotes comes
		// back as wulian-router; every quote character is removed, not only the outer pair.
		return info == null ? null : info.getSSID().replace("\"", "");
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * The scanned SSIDs that the filter accepts, each once.
	 */
	public String[] getSsidList(WifiFilter filter) {
		// LinkedHashSet drops repeats but keeps scan order, so scan results wulian-a, other,
		// wulian-b, wulian-a give wulian-a and wulian-b under a filter that rejects other.
		Set<String> ssids = new LinkedHashSet<String>();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID != null && filter.accept(result.SSID)) {
					ssids.add(result.SSID);
				}
			}
		}
		return ssids.toArray(new String[ssids.size()]);
	}

	/**
	 * The configured network of that SSID, or null.
	 */
	public WifiConfiguration getWifiConfigurationBySsid(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Stored SSIDs carry quotes, so the bare name is wrapped before comparing; the
				// first match is returned.
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * A WPA-PSK configuration of the network; the router's networks are all WPA-PSK, whatever the
	 * type.
	 */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return config;
	}

	public void connectionWifi(WifiConfiguration config) {
		// addNetwork registers the configuration, and the network id it returns is enabled with
		// disableOthers true, so the other saved networks are turned off.
		connectionWifi(wifiManager.addNetwork(config));
	}

	public void connectionWifi(int networkId) {
		wifiManager.enableNetwork(networkId, true);
	}
}
