package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/** love_b (Kinenbi): its card, the sound check and its main scene. */
@RunWith(RobolectricTestRunner.class)
public class LoveBScenesTest {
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
	public void theCardLeadsThroughTheSoundCheckToAVoiceOfTheZoneAndItsFace() throws Exception {
		SceneDriver.placeVoices("love_b", "a");
		SceneDriver d = SceneDriver.fromPicker(1);
		d.advance(2500);
		assertEquals(Arrays.asList(SceneDriver.raw("bgm"), SceneDriver.raw("kinenbi_concept")), played);
		d.tap(2000);
		d.advance(1100);
		played.clear();
		d.tap(6000);
		d.waitFor(KinenbiMainScene.class, 8000);
		assertEquals(Arrays.asList(SceneDriver.raw("kinenbi_check01"), SceneDriver.raw("kinenbi_check02"),
				SceneDriver.raw("kinenbi_check03"), SceneDriver.raw("kinenbi_check04"), SceneDriver.raw("bgm02_loop")), played);
		d.advance(1000);

		// zone 1 of the grid holds kinenbi_03 (face tere) and kinenbi_04 (face egao)
		d.tap(10000 + 7 * 10 + 4);
		boolean third = A_Data.loadBooleanData(d.activity, "kinenbi_03", false);
		assertNotEquals(third, A_Data.loadBooleanData(d.activity, "kinenbi_04", false));
		// the voice's face, tagged 1000 like the grid behind it and found first
		assertTrue(d.shows(d.find(1000), "love_b/a/love_b_face_" + (third ? "tere" : "egao") + ".png"));
		d.advance(1200);

		d.tap(2001);
		d.waitFor(KinenbiTitleScene.class, 1500);
	}

	@Test
	public void afterTheProfileATapWhereTheHiddenBackButtonLiesShowsTheTopButtons() {
		SceneDriver d = SceneDriver.start("love_b", "a");
		d.advance(2500);
		d.openAndCloseProfile();
		d.tap(3000);
		assertTrue(d.find(3000).isVisible() && d.find(4000).isVisible());
	}
}
