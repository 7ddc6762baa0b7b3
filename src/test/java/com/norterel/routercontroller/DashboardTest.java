package com.norterel.routercontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends RouterTestSupport {

	@Test
	public void unreachableRouterShowsNotConnectedAndTheWifiDialog() throws Exception {
		router.stop();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		assertTrue(latestDialog().isShowing());
		idleFor(500);
		TextView state = activity.findViewById(R.id.connected_state_textview);
		waitFor(() -> state.getText().length() > 0);
		assertEquals(activity.getString(R.string.not_connected), state.getText().toString());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.WIFI_SETTINGS", settings.getAction());
	}
}
