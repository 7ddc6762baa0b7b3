package com.norterel.routercontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.norterel.stub.RouterStub;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the router stand-in on this machine and points the app at it, as every job test needs.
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
	protected ActivityController<MainActivity> startMain() throws InterruptedException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(500);
		waitFor(() -> main.get().getRouterInfo().isConnected());
		return main;
	}

	/** The user comes back to the dashboard; it opens the screen that it starts, if any. */
	protected static Intent returnTo(ActivityController<? extends Activity> controller) {
		controller.pause().stop().restart().resume();
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
