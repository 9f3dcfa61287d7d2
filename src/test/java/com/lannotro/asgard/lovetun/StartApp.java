/*
 * Starts the stub server and launches the manifest's launcher activity under Robolectric. It
 * advances the main looper one second at a time, following each activity the open screen starts.
 * It then prints the last screen's class and the text of its visible views. Every media source is
 * given a fixed duration, so playback can finish without real audio.
 */
package com.lannotro.asgard.lovetun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * The README's start command (not a test: run with -Dtest=StartApp): starts the replacement server,
 * launches the manifest's launcher activity under Robolectric, lets it run for a while, and prints
 * the screen that is open with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start();
		// Every data source reports a 1000 ms duration and no preparation delay, so prepare
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; with no launcher activity, get(0) throws and the run fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(first, main).setup().get();
		// Seconds to run come from the system property start.seconds, default 25; for example
		// -Dstart.seconds=60 runs a minute.
		long seconds = Long.getLong("start.seconds", 25);
		for (long s = 0; s < seconds; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// getNextStartedActivity removes the intent it returns, so at most one started
			// activity is followed per second.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("[start] " + activity.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
				// The new activity is built with the started intent, so its extras reach it, and
				// later seconds watch it instead.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		// Runs whatever is due now after the last step before reading the screen.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[start] the open screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Invisible or gone views are skipped with their whole subtree. TextViews with text print one
	 * line each, and the indent grows two spaces per level.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[start] " + indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
