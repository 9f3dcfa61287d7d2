package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The launcher's splash plays a title voice and opens the title picker; a tap skips ahead. */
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
		// Robolectric runs each fade to its end as the main looper idles, so the whole splash
		// passes within setup().
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, played.size());
		assertEquals(R.drawable.splash3_1136, shadowOf(((ImageView) logo.findViewById(R.id.background)).getDrawable()).getCreatedFromResId());
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(TitleView.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void tapsSkipAhead() {
		// Not yet shown: the fades wait, and each tap moves the splash on.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).create().start().resume().get();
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
