package com.norterel.routercontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norterel.stub.RouterStub;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the router stand-in on this machine and points the app at it, as every test needs;
 * the helpers walk the app's own way from MainActivity to its screens.
 */
public abstract class RouterTestSupport {
	protected RouterStub router;

	@Before
	public void startRouter() throws Exception {
		MainActivity.HOSTNAME = "127.0.0.1";
		router = new RouterStub("admin", "admin", "12345678", "wulian-router", 67, true,
				Arrays.asList("aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02", "aa:bb:cc:00:00:03"));
		router.start();
	}

	@After
	public void stopRouter() {
		router.stop();
	}

	/** Idles the paused main looper until the condition holds, for the replies of the stand-in. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the dashboard and lets its first battery poll mark the router connected. */
	protected static ActivityController<MainActivity> startMain() throws InterruptedException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(500);
		waitFor(() -> main.get().getRouterInfo().isConnected());
		return main;
	}

	/** The user comes back to the activity; returns what it starts then, if anything. */
	protected static Intent returnTo(ActivityController<? extends Activity> controller) {
		controller.pause().stop().restart().resume();
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	/** Back on the connected dashboard, it opens the login screen. */
	protected static ActivityController<LoginActivity> openLogin(ActivityController<MainActivity> main) {
		Intent intent = returnTo(main);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		idleFor(0);
		return login;
	}

	protected static void submitLogin(LoginActivity login, String username, String password, boolean remember) {
		((TextView) login.findViewById(R.id.login_username_text)).setText(username);
		((TextView) login.findViewById(R.id.login_password_text)).setText(password);
		((CheckBox) login.findViewById(R.id.remember_checkBox)).setChecked(remember);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Logs in with the stand-in's admin pair and returns to the dashboard. */
	protected static ActivityController<MainActivity> loggedIn() throws InterruptedException {
		ActivityController<MainActivity> main = startMain();
		LoginActivity login = openLogin(main).get();
		submitLogin(login, "admin", "admin", false);
		waitFor(login::isFinishing);
		returnTo(main);
		return main;
	}

	/** Opens the screen of a dashboard tile. */
	protected static <T extends Activity> T openTile(ActivityController<MainActivity> main, int tileId, Class<T> type) {
		main.get().findViewById(tileId).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The phone is on the Wi-Fi network of that SSID, with its DHCP lease. */
	protected static void joinWifi(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x00FFFFFF;
		dhcp.gateway = 0x0108A8C0;
		dhcp.dns1 = 0x08080808;
		dhcp.dns2 = 0x04040808;
		shadowOf(wifiManager()).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifiManager()).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	protected static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
