/*
 * Robolectric tests that open the settings screen from the title scene and check what its controls
 * do. The BGM slider and on/off button act on the shared BGM_Controller.player. The voice volume,
 * translation switch and repeat count are checked in A_Data storage. Removing voices is checked to
 * delete only one category's folders. Each test starts after SceneDriver.registerMedia(1000) and
 * ends with SceneDriver.close().
 */
package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings, opened from the title scene's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@After
	public void tearDown() {
		SceneDriver.close();
	}

	@Before
	public void setUp() {
		SceneDriver.registerMedia(1000);
	}

	@Test
	public void settingsActOnTheBgmAndAreKeptForTheScreensThatReadThem() {
		// The BGM must already be playing when settings open, or the volume and on/off checks
		// below would have no player to read.
		SettingView settings = FromTitle.open("love_a", "a", 4000, SettingView.class).get();
		assertTrue(BGM_Controller.player.isPlaying());

		// BGM volume acts on the playing BGM; off stops it, on plays it again at that volume
		SeekBar bgm = settings.findViewById(R.id.bgm_seek);
		// Progress 50 must reach the player as a left volume of 0.5, so progress maps to volume as
		// progress / 100; 30 on the voice slider later gives 0.3 the same way.
		bgm.setProgress(50);
		assertEquals(0.5f, shadowOf(BGM_Controller.player).getLeftVolume(), 0.001f);
		// The first click turns BGM off: the player is released to null and the slider is
		// disabled.
		settings.findViewById(R.id.bgm_button).performClick();
		assertNull(BGM_Controller.player);
		assertFalse(bgm.isEnabled());
		// The second click builds a new player, which must start at the kept 0.5 rather than a
		// default volume.
		settings.findViewById(R.id.bgm_button).performClick();
		assertTrue(BGM_Controller.player.isPlaying());
		assertEquals(0.5f, shadowOf(BGM_Controller.player).getLeftVolume(), 0.001f);

		// voice volume, translation and the repeat count are stored
		((SeekBar) settings.findViewById(R.id.voice_seek)).setProgress(30);
		// The default of 1f differs from 0.3, so a pass shows the value was really stored.
		assertEquals(0.3f, A_Data.loadFloatData(settings, "voice_volume", 1f), 0.001f);
		ToggleButton translation = settings.findViewById(R.id.trans_button);
		translation.performClick();
		// The default passed is the opposite of the button's state, so the assertion fails unless
		// the click stored a value.
		assertEquals(translation.isChecked(), A_Data.loadBooleanData(settings, "translation", !translation.isChecked()));
		settings.on_click_repeat(null);
		// Choosing item 2 must store a repeat count of 2 (the default 5 would show nothing was
		// stored) and put "2" on the label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, A_Data.loadIntData(settings, "repeat_count", 5));
		assertEquals("2", ((TextView) settings.findViewById(R.id.repeat_count)).getText().toString());

		// the voice screen shows the translation as set
		MainActivity main = (MainActivity) MultiSceneActivity.g_activity;
		// The voice screen shows the translation view only when the toggle is on, as read back
		// from storage.
		main.transration_appear("Welcome home.");
		assertEquals(translation.isChecked(), main.findViewById(R.id.translation).getVisibility() == View.VISIBLE);

		settings.on_click_menu_return(null);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void removingVoicesDeletesOnlyTheChosenCategorysFolders() throws Exception {
		File voiceA = SceneDriver.placeSilent("love_a/a/rev_a_01.mp3");
		File sampleA = SceneDriver.placeSilent("love_a_a/sample/rev_a_sample_1.mp3");
		File voiceB = SceneDriver.placeSilent("love_a/b/rev_b_01.mp3");
		File sampleB = SceneDriver.placeSilent("love_a_b/sample/rev_b_sample_1.mp3");
		File otherTitle = SceneDriver.placeSilent("love_b/a/kinenbi_08.mp3");
		SettingView settings = FromTitle.open("love_a", "a", 4000, SettingView.class).get();

		// the warning first; cancelling the picker removes nothing
		settings.remove_voice(null);
		// Yes on the warning leads to the category picker; No on that picker must leave every
		// voice in place.
		AlbumTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlbumTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(voiceA.exists() && voiceB.exists());

		settings.remove_voice(null);
		AlbumTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Item 1 picks the b category, and the following Yes confirms. Both love_a/b and
		// love_a_b/sample must go, while category a, the other title's folder and love_a.db stay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlbumTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(voiceB.exists() || sampleB.exists());
		assertTrue(voiceA.exists() && sampleA.exists() && otherTitle.exists());
		assertTrue(new File(settings.getFilesDir(), "love_a.db").exists());
	}
}
