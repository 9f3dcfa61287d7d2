package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

/** love_d (Syoya): its card, both characters, the sound check, its main scene and its face sheet. */
@RunWith(RobolectricTestRunner.class)
public class LoveDScenesTest {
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
	public void theCardLeadsEachCharacterThroughTheSoundCheckToAVoiceOfTheZone() throws Exception {
		SceneDriver.placeVoices("love_d", "a");
		SceneDriver.placeVoices("love_d", "b");
		SceneDriver d = SceneDriver.fromPicker(3);
		d.advance(2500);
		assertEquals(Arrays.asList(SceneDriver.raw("bgm"), SceneDriver.raw("syoya_a_concept")), played);
		// a: No goes straight to the main scene; zone 2 of the first grid holds syoya_a_05 alone
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(Syoya_MainScene.class, 1500);
		d.advance(1000);
		d.tap(10000 + 11 * 10 + 4);
		assertTrue(d.heard("syoya_a_05"));
		d.advance(1200);
		d.tap(2001);
		d.waitFor(Syoya_TitleScene.class, 1500);

		// b, by the arrow: Yes plays b's samples, then b's main scene
		d.advance(2500);
		d.tap(7001);
		d.advance(500);
		assertEquals("b", A_Data.get_chara_code(d.activity));
		d.tap(2000);
		d.advance(1100);
		played.clear();
		d.tap(6000);
		d.waitFor(Syoya_MainScene.class, 8000);
		assertEquals(Arrays.asList(SceneDriver.raw("syoya_b_check01"), SceneDriver.raw("syoya_b_check02"),
				SceneDriver.raw("syoya_b_check03"), SceneDriver.raw("syoya_b_check04"), SceneDriver.raw("bgm02_loop")), played);
		d.advance(1000);
		d.tap(10000 + 11 * 10 + 4);
		assertTrue(d.heard("syoya_b_05"));
	}

	@Test
	public void thePacksFaceChoosesTheTileOfTheFaceSheetAndTheGrid() {
		SceneDriver.placeVoices("love_d", "b");
		SceneDriver d = SceneDriver.start("love_d", "b");
		A_Data.saveBooleanData(d.activity, "addon_purchase_d_b_3", true);
		d.advance(2500);
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(Syoya_MainScene.class, 1500);
		d.advance(1000);
		// the face layer (before the touch grid, tagged 1000) holds the 2x2 face sheet
		AnimatedSprite face = (AnimatedSprite) d.find(1000).getParent().getChildByIndex(0).getChildByIndex(0);
		AnimatedSprite help = (AnimatedSprite) d.find(1001);
		assertEquals(0, face.getCurrentTileIndex());
		// row 3, column 8: no zone in the first grid, zone 1 in the fourth
		int before = played.size();
		d.tap(10000 + 3 * 10 + 8);
		assertEquals(before, played.size());

		// the picker's fourth pack, 雨の日, has face 3: the last tile of each sheet and the fourth grid
		d.tap(2000);
		d.advance(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(3, face.getCurrentTileIndex());
		assertEquals(3, help.getCurrentTileIndex());
		// row 10, column 1: zone 2 in the first grid, none in the fourth; a tap there leaves the grid usable
		d.tap(10000 + 10 * 10 + 1);
		d.tap(10000 + 3 * 10 + 8);
		assertTrue(d.heard("syoya_b_19"));
	}

	@Test
	public void afterTheProfileATapWhereTheHiddenBackButtonLiesShowsTheTopButtons() {
		SceneDriver d = SceneDriver.start("love_d", "a");
		d.advance(2500);
		d.openAndCloseProfile();
		d.tap(3000);
		assertTrue(d.find(3000).isVisible() && d.find(4000).isVisible());
	}
}
