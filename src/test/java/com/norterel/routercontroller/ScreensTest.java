package com.norterel.routercontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norterel.model.RouterInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends RouterTestSupport {

	@Test
	public void networkDetailsShowTheLeaseAsDottedAddresses() throws Exception {
		// joinWifi supplies the DHCP lease and the MAC shown here; the lease integers are printed
		// low byte first, so the netmask comes out as 255.255.255.0.
		joinWifi("wulian-router");
		NetworkActivity network = openTile(loggedIn(), R.id.network_linear_layout, NetworkActivity.class);
		assertEquals(network.getString(R.string.connected), text(network, R.id.network_textView));
		assertEquals("02:11:22:33:44:55", text(network, R.id.mac_address_textView));
		// The router IP matches MainActivity.HOSTNAME set in startRouter, not the lease gateway.
		assertEquals("127.0.0.1", text(network, R.id.router_ip_textView));
		assertEquals("255.255.255.0", text(network, R.id.subnet_mask_textView));
		assertEquals("192.168.8.1", text(network, R.id.gateway_textView));
		assertEquals("8.8.8.8", text(network, R.id.dns_textView1));
		assertEquals("8.8.4.4", text(network, R.id.dns_textView2));
	}

	@Test
	public void withoutTheRouterScreensShowNotConnected() throws Exception {
		// Without a server or login, the network screen shows not connected with empty fields, the
		// settings screen finishes at once, and the client screen shows connection_fail with a
		// count of 0.
		router.stop();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		NetworkActivity network = openTile(main, R.id.network_linear_layout, NetworkActivity.class);
		assertEquals(network.getString(R.string.not_connected), text(network, R.id.network_textView));
		assertEquals("", text(network, R.id.gateway_textView));
		assertTrue(openTile(main, R.id.router_settting_linear_layout, RouterSettingActivity.class).isFinishing());
		ClientActivity clients = openTile(main, R.id.client_linear_layout, ClientActivity.class);
		waitFor(() -> clients.getString(R.string.connection_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(clients, R.id.client_textView));
	}

	@Test
	public void clientsListOneRowPerAttachedMac() throws Exception {
		// Removing the third MAC leaves two, so both the count and the row count are 2, and rows
		// keep the server's order.
		router.macs.remove(2);
		ClientActivity clients = openTile(loggedIn(), R.id.client_linear_layout, ClientActivity.class);
		waitFor(() -> text(clients, R.id.client_textView).equals("2"));
		ListView list = clients.findViewById(R.id.client_listView);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("aa:bb:cc:00:00:01", text(list.getChildAt(0), R.id.mac_address_textView));
		assertEquals("aa:bb:cc:00:00:02", text(list.getChildAt(1), R.id.mac_address_textView));
		// The failure time column is empty because ClientValue.getFormatTime always returns an
		// empty string.
		assertEquals("", text(list.getChildAt(1), R.id.failure_time_textView));
	}

	@Test
	public void clientsSkipEntriesThatAreNoObjects() throws Exception {
		ActivityController<MainActivity> main = loggedIn();
		router.stop();
		// This binds the address and port the stopped RouterStub freed, so the client screen's
		// request reaches it.
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		odd.createContext("/goform/Getmac", exchange -> {
			// Of the three entries only the one with a mac field is an object; the string and the
			// number are skipped, giving a count of 1.
			byte[] body = "{\"status\":0,\"macs\":[\"aa\",{\"mac\":\"bb\"},7]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		odd.start();
		try {
			ClientActivity clients = openTile(main, R.id.client_linear_layout, ClientActivity.class);
			waitFor(() -> text(clients, R.id.client_textView).equals("1"));
		} finally {
			// Stopping in finally frees the port even when the wait fails.
			odd.stop(0);
		}
	}

	@Test
	public void settingsLoadFromTheRouterAndCheckTheFieldsInOrder() throws Exception {
		RouterSettingActivity settings = openSettings();
		assertEquals("admin", text(settings, R.id.username_editText));
		assertEquals("admin", text(settings, R.id.password_editText));
		// Blanking all four fields and then filling them one at a time shows the order of checks:
		// Wi-Fi key, key length, SSID, username, password; "short" fails the length rule while the
		// eight-character 87654321 passes.
		for (int id : new int[] {R.id.wifikey_editText, R.id.ssid_editText, R.id.username_editText, R.id.password_editText}) {
			set(settings, id, " ");
		}
		assertSaveSays(settings, R.string.wifikey_is_required);
		set(settings, R.id.wifikey_editText, "short");
		assertSaveSays(settings, R.string.password_less);
		set(settings, R.id.wifikey_editText, "87654321");
		assertSaveSays(settings, R.string.ssid_is_required);
		set(settings, R.id.ssid_editText, "wulian-new");
		assertSaveSays(settings, R.string.username_is_required);
		set(settings, R.id.username_editText, "boss");
		assertSaveSays(settings, R.string.password_is_required);
		// No failed check reached the router, so its Wi-Fi key is unchanged.
		assertEquals("12345678", router.wifikey);

		EditText key = settings.findViewById(R.id.wifikey_editText);
		((CheckBox) settings.findViewById(R.id.wifikey_checkBox)).setChecked(true);
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, key.getInputType());
		((CheckBox) settings.findViewById(R.id.wifikey_checkBox)).setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, key.getInputType());
		EditText password = settings.findViewById(R.id.password_editText);
		((CheckBox) settings.findViewById(R.id.password_checkBox)).setChecked(true);
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
	}

	@Test
	public void settingsSendOnlyWhatChanged() throws Exception {
		// Each save sends only the fields that changed: a new Wi-Fi key brings the rejoin dialog,
		// a new SSID is stored in user_info, and a new username and password update RouterInfo
		// without any dialog.
		RouterSettingActivity settings = openSettings();
		RouterInfo info = MainActivity.MAIN.getRouterInfo();
		set(settings, R.id.wifikey_editText, "87654321");
		settings.findViewById(R.id.save_button).performClick();
		AlertDialog rejoin = latestDialog();
		assertEquals(settings.getString(R.string.wifi_update_message), shadowOf(rejoin).getMessage().toString());
		waitFor(() -> router.wifikey.equals("87654321"));
		rejoin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());

		set(settings, R.id.ssid_editText, "wulian-new");
		settings.findViewById(R.id.save_button).performClick();
		waitFor(() -> "wulian-new".equals(MainActivity.MAIN.getSharedPreferences("user_info", 0).getString("ssid", null)));
		assertEquals("wulian-new", router.ssid);

		set(settings, R.id.username_editText, "boss");
		set(settings, R.id.password_editText, "secret");
		AlertDialog before = latestDialog();
		settings.findViewById(R.id.save_button).performClick();
		waitFor(() -> "boss".equals(info.getUsername()));
		assertEquals("boss", router.username);
		assertEquals("secret", router.password);
		// The same dialog object shows that a credentials-only save opens no new dialog.
		assertSame(before, latestDialog());

		// The form still matches what was last saved, so this save sends nothing and the SSID
		// changed on the router stays as it is.
		router.ssid = "changed-elsewhere";
		settings.findViewById(R.id.save_button).performClick();

		// With the router's password changed on its side, the next credentials save fails with
		// modifyFail, the username stays boss in both places, and the unchanged SSID is still not
		// resent.
		router.password = "changed-elsewhere";
		set(settings, R.id.username_editText, "chief");
		settings.findViewById(R.id.save_button).performClick();
		waitFor(() -> settings.getString(R.string.modifyFail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("boss", info.getUsername());
		assertEquals("boss", router.username);
		assertEquals("changed-elsewhere", router.ssid);
	}

	@Test
	public void settingsSavedBeforeTheRouterRepliesAreSent() throws Exception {
		ActivityController<MainActivity> main = loggedIn();
		// The screen opens and saves while the block holds the RouterStub's monitor, so the save
		// is clicked before the screen has handled the router's reply to its load; both new values
		// must still arrive.
		synchronized (router) {
			RouterSettingActivity settings = openTile(main, R.id.router_settting_linear_layout, RouterSettingActivity.class);
			set(settings, R.id.wifikey_editText, "87654321");
			set(settings, R.id.ssid_editText, "wulian-new");
			settings.findViewById(R.id.save_button).performClick();
		}
		waitFor(() -> router.wifikey.equals("87654321") && router.ssid.equals("wulian-new"));
	}

	private RouterSettingActivity openSettings() throws Exception {
		RouterSettingActivity settings = openTile(loggedIn(), R.id.router_settting_linear_layout, RouterSettingActivity.class);
		// Waits until the form holds the RouterStub's key 12345678 and SSID wulian-router.
		waitFor(() -> text(settings, R.id.wifikey_editText).equals("12345678") && text(settings, R.id.ssid_editText).equals("wulian-router"));
		return settings;
	}

	private static void set(RouterSettingActivity settings, int id, String value) {
		((EditText) settings.findViewById(id)).setText(value);
	}

	/**
	 * The field checks run before any request, so the toast is read straight after the click
	 * without waiting.
	 */
	private static void assertSaveSays(RouterSettingActivity settings, int message) {
		settings.findViewById(R.id.save_button).performClick();
		assertEquals(settings.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
