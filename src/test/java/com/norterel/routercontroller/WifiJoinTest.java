/*
 * Robolectric tests of the Wi-Fi handling the login screen runs when it opens: switching Wi-Fi on,
 * offering the scanned wulian networks, joining and remembering the chosen one, and showing the
 * Wi-Fi failure dialog. scanFinds fills the shadow WifiManager's scan results before the login
 * screen opens, and the shadow's configured and enabled networks record what the app joined.
 */
package com.norterel.routercontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class WifiJoinTest extends RouterTestSupport {

	private static void scanFinds(String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String ssid : ssids) {
			// Each result gets a BSSID ending in its index; security, signal and frequency are the
			// same for every entry.
			results.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0" + results.size(), "[WPA2-PSK]", -50, 2412));
		}
		shadowOf(wifiManager()).setScanResults(results);
	}

	/** Starts the app, waits for its login screen and lets the Wi-Fi checks run. */
	private static LoginActivity startLogin() throws Exception {
		LoginActivity login = openLogin(startMain()).get();
		idleFor(100);
		return login;
	}

	@Test
	public void wifiOffIsSwitchedOnAndTheChosenWulianNetworkIsJoinedThenByDefault() throws Exception {
		shadowOf(wifiManager()).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		// The repeated name and the non-wulian one are dropped, leaving wulian-a then wulian-b in
		// the choice list.
		scanFinds("wulian-a", "other", "wulian-b", "wulian-a");
		LoginActivity login = startLogin();
		assertTrue(wifiManager().isWifiEnabled());
		AlertDialog choice = latestDialog();
		assertEquals(login.getString(R.string.wifi_choice), shadowOf(choice).getTitle().toString());
		ListView list = choice.findViewById(R.id.wifi_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("wulian-a", list.getAdapter().getItem(0));
		assertEquals("wulian-b", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		((CheckBox) choice.findViewById(R.id.default_open_checkbox)).setChecked(true);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		WifiConfiguration joined = wifiManager().getConfiguredNetworks().get(0);
		assertEquals("\"wulian-b\"", joined.SSID);
		// The chosen network is configured with the app's default key and enabled, and the default
		// checkbox stores openWifi true.
		assertEquals("\"" + Constant.WIFI_DEFAULT_PASSWORD + "\"", joined.preSharedKey);
		assertTrue(shadowOf(wifiManager()).isNetworkEnabled(joined.networkId));
		assertTrue(MainActivity.MAIN.getSharedPreferences("user_info", 0).getBoolean("openWifi", false));
		// Six seconds without the phone on the network end the wait with the wifi_fail dialog.
		idleFor(6000);
		assertEquals(login.getString(R.string.wifi_fail), shadowOf(latestDialog()).getMessage().toString());

		joinWifi("wulian-b");
		submitLogin(login, "admin", "admin", false);
		waitFor(login::isFinishing);
		// With default joining stored, a new login screen on another SSID enables the existing
		// wulian-b configuration again rather than adding a second one, and shows the connecting
		// message.
		wifiManager().disableNetwork(joined.networkId);
		joinWifi("other");
		login = startLogin();
		assertTrue(shadowOf(wifiManager()).isNetworkEnabled(joined.networkId));
		assertEquals(1, wifiManager().getConfiguredNetworks().size());
		assertEquals(login.getString(R.string.wifi_connecting), shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void closingTheLoginScreenStopsItsConnectionChecks() throws Exception {
		scanFinds("wulian-a");
		ActivityController<LoginActivity> login = openLogin(startMain());
		idleFor(100);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		AlertDialog connecting = latestDialog();
		// The demo login finishes the screen; destroying it must cancel the pending connection
		// check, so after seven seconds no new dialog replaces the connecting one.
		submitLogin(login.get(), Constant.Demo.USERNAME, "", false);
		login.pause().stop().destroy();
		idleFor(7000);
		assertSame(connecting, latestDialog());
	}

	@Test
	public void noWulianNetworkShowsTheWifiDialog() throws Exception {
		// With no wulian SSID in the scan, the login screen shows wifi_fail instead of a choice
		// and stays open.
		scanFinds("other");
		LoginActivity login = startLogin();
		assertEquals(login.getString(R.string.wifi_fail), shadowOf(latestDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
	}
}
