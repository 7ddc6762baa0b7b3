/*
 * Robolectric tests of LoginActivity as reached from the dashboard: a right and a wrong pair,
 * empty fields, the remember option, demo mode, the Wi-Fi failure dialog and the options menu.
 * Each test starts MainActivity against the RouterStub, lets it report connected, and returns to
 * it so that it opens the login screen. Results are read back through the RouterInfo of
 * MainActivity, the user_info preferences, toasts and the latest dialog.
 */
package com.norterel.routercontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import com.norterel.model.RouterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends RouterTestSupport {

	@Test
	public void rightPairLogsInAndOnlyRememberStoresIt() throws Exception {
		ActivityController<MainActivity> main = startMain();
		LoginActivity login = openLogin(main).get();
		submitLogin(login, "admin", "admin", false);
		waitFor(login::isFinishing);
		assertTrue(main.get().getRouterInfo().isLogin());
		assertEquals("admin", main.get().getRouterInfo().getUsername());
		// Without remember, the next login screen starts with an empty username; after a login
		// with remember, both fields come back filled.
		login = openLogin(startMain()).get();
		assertEquals("", text(login, R.id.login_username_text));
		submitLogin(login, "admin", "admin", true);
		waitFor(login::isFinishing);
		login = openLogin(startMain()).get();
		assertEquals("admin", text(login, R.id.login_username_text));
		assertEquals("admin", text(login, R.id.login_password_text));
	}

	@Test
	public void emptyFieldsAndWrongPairEachShowTheirMessage() throws Exception {
		LoginActivity login = openLogin(startMain()).get();
		// A single space counts as an empty username; these field checks show their toast at once,
		// while the wrong pair needs the router's reply and so waits.
		submitLogin(login, " ", "admin", false);
		assertEquals(login.getString(R.string.username_message), ShadowToast.getTextOfLatestToast());
		submitLogin(login, "admin", "", false);
		assertEquals(login.getString(R.string.password_message), ShadowToast.getTextOfLatestToast());
		submitLogin(login, "admin", "wrong", false);
		waitFor(() -> login.getString(R.string.login_message).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// MainActivity.MAIN is the static dashboard instance whose RouterInfo the login writes
		// into.
		assertFalse(MainActivity.MAIN.getRouterInfo().isLogin());
	}

	@Test
	public void failedRequestWithRouterNotConnectedShowsTheWifiDialog() throws Exception {
		ActivityController<MainActivity> main = startMain();
		LoginActivity login = openLogin(main).get();
		// The server is stopped and a poll allowed to mark the router not connected before
		// submitting, so the failed request brings up the Wi-Fi dialog rather than finishing the
		// screen.
		router.stop();
		idleFor(5000);
		waitFor(() -> !main.get().getRouterInfo().isConnected());
		submitLogin(login, "admin", "admin", false);
		waitFor(() -> latestDialog().isShowing() && shadowOf(latestDialog()).getMessage().toString()
				.equals(login.getString(R.string.wifi_fail)));
		assertFalse(login.isFinishing());
	}

	@Test
	public void demoLogsInWithoutTheRouter() throws Exception {
		ActivityController<MainActivity> main = startMain();
		LoginActivity login = openLogin(main).get();
		router.stop();
		// The demo username logs in at once with any password and no request, so isFinishing holds
		// without waiting.
		submitLogin(login, "demo", "anything", false);
		assertTrue(login.isFinishing());
		RouterInfo info = main.get().getRouterInfo();
		assertTrue(info.isLogin() && info.isDemo() && info.isConnected());
		returnTo(main);
		idleFor(500);
		MainActivity activity = main.get();
		assertEquals(activity.getString(R.string.connected), text(activity, R.id.connected_state_textview));
		// Demo mode shows fixed values with the server down: one client, 67%, and a client row
		// with IP 127.0.0.0.
		assertEquals("1", text(activity, R.id.connecting_client_textview));
		assertEquals("67%", text(activity, R.id.battery_textView));
		ClientActivity clients = openTile(main, R.id.client_linear_layout, ClientActivity.class);
		assertEquals("1", text(clients, R.id.client_textView));
		ListView list = clients.findViewById(R.id.client_listView);
		shadowOf(list).populateItems();
		assertEquals("127.0.0.0", text(list.getChildAt(0), R.id.ip_address_textView));
	}

	@Test
	public void menuClearsDefaultWifiAndExitAsksFirst() throws Exception {
		ActivityController<LoginActivity> controller = openLogin(startMain());
		LoginActivity login = controller.get();
		// openWifi is set true first so that the clear item has something to reset to false.
		MainActivity.MAIN.getSharedPreferences("user_info", 0).edit().putBoolean("openWifi", true).commit();
		RoboMenu menu = new RoboMenu(login);
		assertTrue(login.onCreateOptionsMenu(menu));
		((RoboMenuItem) menu.findItem(Constant.Menu.CLEAR_WIFI_CONNECTION)).click();
		assertFalse(MainActivity.MAIN.getSharedPreferences("user_info", 0).getBoolean("openWifi", true));
		assertEquals(login.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		((RoboMenuItem) menu.findItem(Constant.Menu.EXIT)).click();
		assertExitAsked(login);
		// The back key raises the same exit confirmation as the menu item.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertExitAsked(login);
	}

	/**
	 * Checks the exit question, answers no, and confirms the dialog is closed and neither activity
	 * is finishing.
	 */
	private static void assertExitAsked(LoginActivity login) {
		assertEquals(login.getString(R.string.confirm_exit), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		assertFalse(latestDialog().isShowing());
		assertFalse(login.isFinishing() || MainActivity.MAIN.isFinishing());
	}
}
