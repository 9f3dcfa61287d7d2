package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

/** love_c (AmeMuchi): its card, the sound check, its main scene and its two faces. */
@RunWith(RobolectricTestRunner.class)
public class LoveCScenesTest {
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
	public void theCardLeadsThroughTheSoundCheckToAVoiceOfTheZone() throws Exception {
		SceneDriver.placeVoices("love_c", "a");
		SceneDriver d = SceneDriver.fromPicker(2);
		d.advance(2500);
		assertEquals(Arrays.asList(SceneDriver.raw("bgm"), SceneDriver.raw("amemuchi_concept")), played);
		d.tap(2000);
		d.advance(1100);
		played.clear();
		d.tap(6000);
		d.waitFor(AmeMuchiMainScene.class, 8000);
		assertEquals(Arrays.asList(SceneDriver.raw("amemuchi_check01"), SceneDriver.raw("amemuchi_check02"),
				SceneDriver.raw("amemuchi_check03"), SceneDriver.raw("amemuchi_check04"), SceneDriver.raw("bgm02_loop")), played);
		d.advance(1000);

		// zone 1 of the ame grid holds amemuchi_03 and amemuchi_04
		d.tap(10000 + 7 * 10 + 4);
		assertNotEquals(d.heard("amemuchi_03"), d.heard("amemuchi_04"));
		d.advance(1200);

		d.tap(2001);
		d.waitFor(AmeMuchiTitleScene.class, 1500);
	}

	@Test
	public void aPackAboveTheFourthIndexShowsTheMuchiFaceItsGridAndItsHelp() {
		SceneDriver.placeVoices("love_c", "a");
		SceneDriver d = SceneDriver.start("love_c", "a");
		A_Data.saveBooleanData(d.activity, "addon_purchase_c_a_5", true);
		d.advance(2500);
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(AmeMuchiMainScene.class, 1500);
		d.advance(1000);
		// the face layer (before the touch grid, tagged 1000) holds the ame face, then the muchi face
		Sprite muchi = (Sprite) d.find(1000).getParent().getChildByIndex(0).getChildByIndex(1);
		AnimatedSprite help = (AnimatedSprite) d.find(1001);
		assertFalse(muchi.isVisible());
		// row 5, column 1: no zone in the ame grid, zone 1 in the muchi grid
		int before = played.size();
		d.tap(10000 + 5 * 10 + 1);
		assertEquals(before, played.size());

		// the picker lists いつもの, おはよう, おやすみ, 雨の日 (total_index 5)
		d.tap(2000);
		d.advance(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(muchi.isVisible());
		assertEquals(1, help.getCurrentTileIndex());
		// row 3, column 2: zone 0 in the ame grid, none in the muchi grid; a tap there leaves the grid usable
		d.tap(10000 + 3 * 10 + 2);
		d.tap(10000 + 5 * 10 + 1);
		assertTrue(d.heard("amemuchi_20"));
		d.advance(1200);

		d.tap(2000);
		d.advance(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(muchi.isVisible());
		assertEquals(0, help.getCurrentTileIndex());
	}

	@Test
	public void afterTheProfileATapWhereTheHiddenBackButtonLiesShowsTheTopButtons() {
		SceneDriver d = SceneDriver.start("love_c", "a");
		d.advance(2500);
		d.openAndCloseProfile();
		d.tap(3000);
		assertTrue(d.find(3000).isVisible() && d.find(4000).isVisible());
	}
}
