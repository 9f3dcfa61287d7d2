package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J1: the launcher's splash plays a title voice and opens the title picker; a tap skips ahead. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void setUp() {
		// The device's decoder is the host's part: every clip is a 1 s sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	@Test
	public void splashPlaysATitleVoiceThenOpensThePicker() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(played.isEmpty());
		assertNull(shadowOf(logo).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(1, played.size());
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(TitleView.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void tapsSkipAhead() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		logo.findViewById(R.id.front).performClick();
		// first tap: straight to the fade before the second image
		assertEquals(2, logo.g_animation_no);
		logo.findViewById(R.id.front).performClick();
		assertEquals(5, logo.g_animation_no);
		assertNull(shadowOf(logo).getNextStartedActivity());
		logo.findViewById(R.id.front).performClick();
		assertEquals(TitleView.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}
}
