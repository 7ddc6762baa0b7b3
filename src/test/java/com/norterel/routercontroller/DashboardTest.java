/*
 * Robolectric tests of MainActivity's dashboard against the RouterStub that RouterTestSupport
 * starts: the connected-state label and its color, battery fill and charging label, client count,
 * tile navigation and the low-battery notification. The main looper is paused, so each test
 * advances virtual time with idleFor to fire the activity's polls, then calls waitFor to give the
 * HTTP replies real time to arrive. Fields of the RouterStub such as battery, charging and macs
 * are changed between polls to drive each display state.
 */
package com.norterel.routercontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends RouterTestSupport {

	@Test
	public void unreachableRouterShowsNotConnectedAndTheWifiDialog() throws Exception {
		// With the server stopped before the activity starts, the first poll fails, so the views
		// are built but the state stays not connected and the Wi-Fi dialog appears.
		router.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] {R.id.battery_frame_layout, R.id.battery_image, R.id.battery_highlight_image,
				R.id.charging_textView, R.id.battery_textView, R.id.connecting_client_textview}) {
			assertNotNull(activity.findViewById(id));
		}
		assertTrue(latestDialog().isShowing());
		idleFor(500);
		TextView state = activity.findViewById(R.id.connected_state_textview);
		assertEquals(activity.getString(R.string.not_connected), state.getText().toString());
		assertEquals(activity.getColor(R.color.red), state.getCurrentTextColor());
		// The confirm button is checked through the action of the started intent, which is the
		// value of Settings.ACTION_WIFI_SETTINGS.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void loggedInDashboardShowsRouterStateAndTilesOpenTheirScreens() throws Exception {
		// The SSID matches the name the RouterStub is built with in startRouter.
		joinWifi("wulian-router");
		ActivityController<MainActivity> main = loggedIn();
		MainActivity activity = main.get();
		idleFor(500);
		// The RouterStub starts at 67 percent, charging, with three MACs, hence 67% and 3.
		waitFor(() -> text(activity, R.id.battery_textView).equals("67%") && text(activity, R.id.connecting_client_textview).equals("3"));
		TextView state = activity.findViewById(R.id.connected_state_textview);
		assertEquals(activity.getString(R.string.connected), state.getText().toString());
		assertEquals(activity.getColor(R.color.white), state.getCurrentTextColor());
		// At 67 percent both the fill and the highlight use the green drawables, and charging true
		// keeps the label visible.
		assertEquals(R.drawable.green_fill, fill(activity));
		ImageView highlight = activity.findViewById(R.id.battery_highlight_image);
		assertEquals(R.drawable.green_highlight, shadowOf(highlight.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.charging_textView).getVisibility());
		openTile(main, R.id.network_linear_layout, NetworkActivity.class);
		openTile(main, R.id.client_linear_layout, ClientActivity.class);
		openTile(main, R.id.router_settting_linear_layout, RouterSettingActivity.class);
	}

	@Test
	public void batteryFillTurnsYellowThenRedAndChargingLabelHides() throws Exception {
		MainActivity activity = loggedIn().get();
		// Levels 30 and 10 give the yellow and red fills, and charging false hides the charging
		// label.
		router.battery = 30;
		router.charging = false;
		idleFor(500);
		waitFor(() -> text(activity, R.id.battery_textView).equals("30%"));
		assertEquals(R.drawable.yellow_fill, fill(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.charging_textView).getVisibility());
		router.battery = 10;
		// A longer idle lets a later poll pick up the new level.
		idleFor(5000);
		waitFor(() -> text(activity, R.id.battery_textView).equals("10%"));
		assertEquals(R.drawable.red_fill, fill(activity));
	}

	@Test
	public void lostRouterOnAnotherSsidTurnsNotConnected() throws Exception {
		MainActivity activity = loggedIn().get();
		// Moving to another SSID and stopping the server makes the next poll fail; the RouterInfo
		// flag drops first, and the extra five seconds let the label, its color and the client
		// count reach not connected, red and 0.
		joinWifi("other-network");
		router.stop();
		idleFor(500);
		waitFor(() -> !activity.getRouterInfo().isConnected());
		idleFor(5000);
		TextView state = activity.findViewById(R.id.connected_state_textview);
		assertEquals(activity.getString(R.string.not_connected), state.getText().toString());
		assertEquals(activity.getColor(R.color.red), state.getCurrentTextColor());
		assertEquals("0", text(activity, R.id.connecting_client_textview));
	}

	@Test
	public void lowBatteryNoticeIsPostedOnceOnEnteringEachBand() throws Exception {
		MainActivity activity = loggedIn().get();
		assertEquals("45%", noticeAfterPoll(activity, 45));
		assertEquals("45%", noticeAfterPoll(activity, 40));
		assertEquals("15%", noticeAfterPoll(activity, 15));
		assertEquals("3%", noticeAfterPoll(activity, 3));
		assertEquals("3%", noticeAfterPoll(activity, 60));
		assertEquals("45%", noticeAfterPoll(activity, 45));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 110 is the one read by noticeAfterPoll; its tap intent targets
		// MainActivity.
		Notification notice = shadowOf(manager).getNotification(110);
		assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("45%"));
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	/** Sets the stand-in's level, lets the 30 s poll run and returns the percent the notice shows. */
	private String noticeAfterPoll(MainActivity activity, int level) throws Exception {
		router.battery = level;
		idleFor(30 * 1000);
		waitFor(() -> text(activity, R.id.battery_textView).equals(level + "%"));
		// The real sleep and the extra idle give a notification posted after the label update time
		// to reach the manager before it is read.
		Thread.sleep(500);
		idleFor(0);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getNotification(110);
		// The regex keeps the first number followed by a percent sign, so ticker text such as
		// "Battery 15% left" yields 15%; with no notice yet the result is empty.
		return notice == null ? "" : notice.tickerText.toString().replaceAll(".*?(\\d+%).*", "$1");
	}

	/**
	 * The fill is read back as the drawable resource the ImageView was created from.
	 */
	private static int fill(MainActivity activity) {
		ImageView image = activity.findViewById(R.id.battery_image);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
