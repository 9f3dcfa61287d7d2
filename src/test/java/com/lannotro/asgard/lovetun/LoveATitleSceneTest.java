package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/** love_a: the title scene opened from the picker's card, and the sound check. */
@RunWith(RobolectricTestRunner.class)
public class LoveATitleSceneTest {
	private List<DataSource> played;

	@Before
	public void setUp() {
		// every voice is a 1 s sound
		played = SceneDriver.registerMedia(1000);
	}

	@After
	public void tearDown() {
		SceneDriver.close();
	}

	@Test
	public void titleSceneGreetsChoosesACharacterAndReturnsToThePicker() throws Exception {
		SceneDriver d = SceneDriver.fromPicker(0);
		assertTrue(d.scene() instanceof Love_A_TitleScene);
		// the white cover fades for 1 s, the welcome voice follows 1 s later
		d.advance(2500);
		assertEquals(Arrays.asList(SceneDriver.raw("bgm"), SceneDriver.raw("a_concept")), played);

		d.tap(7001);
		d.advance(500);
		assertEquals("b", A_Data.get_chara_code(d.activity));
		assertTrue(d.find(7000).isVisible());
		assertFalse(d.find(7001).isVisible());
		// a slow swipe to the right brings the first character back
		d.drag(60, 150, 260, 150);
		d.advance(500);
		assertEquals("a", A_Data.get_chara_code(d.activity));
		assertFalse(d.find(7000).isVisible());

		d.tap(1000);
		d.advance(1100);
		d.tap(5100);
		assertTrue(d.find(5000).isVisible());
		d.tap(5000);
		assertFalse(d.find(5000).isVisible());

		// a quick tap on the picture, here where the hidden back button lies, shows back and settings
		assertFalse(d.find(3000).isVisible());
		d.tap(3000);
		assertTrue(d.find(3000).isVisible());
		assertTrue(d.find(4000).isVisible());
		d.tap(4000);
		SceneDriver.follow(d.activity, SettingView.class);
		d.leaveAndComeBack();
		assertTrue(d.scene() instanceof Love_A_TitleScene);
		d.tap(3000);
		d.advance(1500);
		SceneDriver.follow(d.activity, TitleView.class);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void yesPlaysTheSampleVoicesThenOpensTheMainScene() throws Exception {
		SceneDriver.placeVoices("love_a", "a");
		SceneDriver d = SceneDriver.fromPicker(0);
		d.advance(2500);
		d.tap(2000);
		d.advance(1100);
		assertEquals(1f, d.find(6000).getAlpha(), 0f);
		played.clear();
		d.tap(6000);
		d.advance(5000);
		assertTrue(d.scene() instanceof Love_A_TitleScene);
		d.waitFor(Love_A_MainScene.class, 3000);
		List<DataSource> expected = new ArrayList<DataSource>();
		for (int i = 1; i <= 5; i++) {
			expected.add(SceneDriver.raw("rev_a_check0" + i));
		}
		expected.add(SceneDriver.raw("bgm02_loop"));
		assertEquals(expected, played);
	}

	@Test
	public void noOpensTheMainSceneAtOnceForTheCharacterChosen() throws Exception {
		SceneDriver.placeVoices("love_a", "b");
		SceneDriver d = SceneDriver.fromPicker(0);
		d.advance(2500);
		d.tap(7001);
		d.advance(500);
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(Love_A_MainScene.class, 1500);
		// a cell of zone 2 in the first mode: b's only voice there
		d.tap(10000 + 11 * 10 + 4);
		assertTrue(A_Data.loadBooleanData(d.activity, "rev_b_05", false));
	}
}
