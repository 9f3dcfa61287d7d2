package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/** love_a: the main scene's touch zones, voices, face, subtitle, shake, help and back. */
@RunWith(RobolectricTestRunner.class)
public class LoveAMainSceneTest {
	private List<DataSource> played;
	private SceneDriver d;

	@Before
	public void setUp() {
		// every voice is a 1 s sound
		played = SceneDriver.registerMedia(1000);
	}

	@After
	public void tearDown() {
		SceneDriver.close();
	}

	/** The title scene's Play, then No: the main scene, its white cover faded. */
	private void openMainScene(String chara, String... heard) {
		SceneDriver.placeVoices("love_a", chara);
		d = SceneDriver.start("love_a", chara);
		for (String voice : heard) {
			A_Data.saveBooleanData(d.activity, voice, true);
		}
		d.advance(2500);
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(Love_A_MainScene.class, 1500);
		d.advance(1000);
	}

	/** Taps the grid cell at column x, row y, and lets its voice end. */
	private void tapCell(int x, int y) {
		d.tap(10000 + y * 10 + x);
		d.advance(1200);
	}

	/** The face picture: the base's child after the touch grid (both tagged 1000). */
	private Sprite face() {
		return (Sprite) d.find(1000).getParent().getChildByIndex(1);
	}

	@Test
	public void aTapPlaysAVoiceOfTheZoneAndTheSceneAnswersHelpShakeAndBack() {
		openMainScene("a");
		assertTrue(d.shows(face(), "love_a/a/semerareru.jpg"));
		// zone 1 of the first mode holds rev_a_03 and rev_a_04, both with the mode's face
		for (int i = 0; i < 3 && !d.heard("rev_a_04"); i++) {
			d.tap(10000 + 7 * 10 + 4);
			assertTrue(d.shows(face(), "love_a/a/semerareru.jpg"));
			d.advance(1200);
		}
		assertTrue(d.heard("rev_a_04"));
		// the grid stays the mode's: a head tap still plays a zone-0 voice
		tapCell(4, 3);
		assertTrue(d.heard("rev_a_01") || d.heard("rev_a_02"));

		d.tap(2002);
		d.advance(1100);
		Sprite help = d.find(1001);
		assertTrue(help.isVisible());
		d.tap((Sprite) help.getChildByIndex(0));
		d.advance(1100);
		assertFalse(help.isVisible());

		d.shake();
		assertTrue(d.heard("rev_a_07"));
		d.advance(1200);

		d.tap(2001);
		d.waitFor(Love_A_TitleScene.class, 1500);
	}

	@Test
	public void theZoneComesFromTheTouchGridOfTheMode() {
		openMainScene("a");
		int before = played.size();
		tapCell(0, 2);
		assertEquals(before, played.size());
		tapCell(4, 11);
		assertTrue(d.heard("rev_a_05"));
		// the mode button turns to the second grid: row 5 is zone 0 in the first, zone 1 in the second
		d.tap(2000);
		assertEquals(1, A_Data.loadIntData(d.activity, "selected_mode_a", 0));
		// column 2, row 3: zone 0 in the first grid, none in the second; a tap there leaves the grid usable
		tapCell(2, 3);
		tapCell(4, 5);
		assertTrue(d.heard("rev_a_10"));
		assertFalse(d.heard("rev_a_01") || d.heard("rev_a_02") || d.heard("rev_a_03"));
	}

	@Test
	public void theSubtitleShowsTheLineWhileTheVoicePlaysWhenTranslationIsOn() {
		openMainScene("a");
		View box = d.activity.findViewById(R.id.translation);
		TextView text = (TextView) d.activity.findViewById(R.id.transration_text);
		d.tap(10000 + 11 * 10 + 4);
		assertEquals(View.INVISIBLE, box.getVisibility());
		d.advance(1200);
		A_Data.saveBooleanData(d.activity, "translation", true);
		d.tap(10000 + 11 * 10 + 4);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("くすぐったいよ。", text.getText().toString());
		d.advance(1200);
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertEquals("", text.getText().toString());
	}

	@Test
	public void aHeardVoiceIsNeverPlayedTwiceRunning() {
		openMainScene("a", "rev_a_01", "rev_a_02");
		A_Data.saveBooleanData(d.activity, "translation", true);
		TextView text = (TextView) d.activity.findViewById(R.id.transration_text);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			d.tap(10000 + 3 * 10 + 4);
			lines.add(text.getText().toString());
			d.advance(1200);
		}
		assertEquals(2, new HashSet<String>(lines).size());
		for (int i = 1; i < lines.size(); i++) {
			assertNotEquals(lines.get(i - 1), lines.get(i));
		}
	}

	@Test
	public void anUnheardVoiceIsPlayedFirstAboutThreeTimesInTen() {
		// zone 0 of the first mode: rev_a_01 heard, rev_a_02 made unheard before each tap. The
		// random pick alternates the two, so rev_a_02 comes half the time plus the unheard-first
		// share: 0.3 + 0.7 / 2 = 65 % (50 % without the rule, 100 % if it always applied).
		openMainScene("a", "rev_a_01");
		int unheardPlayed = 0;
		for (int i = 0; i < 120; i++) {
			A_Data.saveBooleanData(d.activity, "rev_a_02", false);
			tapCell(4, 3);
			if (d.heard("rev_a_02")) {
				unheardPlayed++;
			}
		}
		assertTrue("rev_a_02 played " + unheardPlayed + " times in 120", unheardPlayed > 68 && unheardPlayed < 90);
	}
}
