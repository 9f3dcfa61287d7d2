package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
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

/** love_e, love_f and love_g: from the card to each character's main scene, and each title's own rule. */
@RunWith(RobolectricTestRunner.class)
public class LoveEFGScenesTest {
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

	/**
	 * Opens the title from its card: welcome voice and BGM, then for each character in turn (next
	 * arrow): Play, Yes for the first (its samples, then the main scene) and No for the others; a tap
	 * on a cell of zone 0 plays one of the character's two zone-0 voices; back returns.
	 */
	private void eachCharacter(String app, int card, Class<? extends KeyListenScene> titleScene,
			Class<? extends KeyListenScene> mainScene, String... charas) throws Exception {
		for (String chara : charas) {
			SceneDriver.placeVoices(app, chara);
		}
		d = SceneDriver.fromPicker(card);
		assertTrue(titleScene.isInstance(d.scene()));
		d.advance(2500);
		assertEquals(Arrays.asList(SceneDriver.raw("bgm"), SceneDriver.raw(app + "_a_concept")), played);
		for (int i = 0; i < charas.length; i++) {
			String voice = app + "_" + charas[i] + "_0";
			if (i > 0) {
				d.tap(7001);
				d.advance(500);
			}
			assertEquals(charas[i], A_Data.get_chara_code(d.activity));
			d.tap(2000);
			d.advance(1100);
			played.clear();
			d.tap(i == 0 ? 6000 : 6001);
			d.waitFor(mainScene, 8000);
			if (i == 0) {
				// the samples in turn, then the main scene's music
				int samples = played.indexOf(SceneDriver.raw("bgm02_loop"));
				assertTrue(samples >= 3);
				for (int s = 0; s < samples; s++) {
					assertEquals(SceneDriver.raw(app + "_a_check0" + (s + 1)), played.get(s));
				}
			}
			d.advance(1000);
			// column 4, row 3: zone 0 of the first grid, the free pack's voices 01 and 02
			d.tap(10000 + 3 * 10 + 4);
			assertTrue(d.heard(voice + 1) || d.heard(voice + 2));
			d.advance(1200);
			d.tap(2001);
			d.waitFor(titleScene, 1500);
			d.advance(2500);
		}
	}

	@Test
	public void loveEPlaysAVoiceOfEachOfItsFourCharacters() throws Exception {
		eachCharacter("love_e", 4, Love_E_TitleScene.class, Love_E_MainScene.class, "a", "b", "c", "d");
	}

	@Test
	public void loveFPlaysAVoiceOfEachOfItsTwoCharacters() throws Exception {
		eachCharacter("love_f", 5, Love_F_TitleScene.class, Love_F_MainScene.class, "a", "b");
	}

	@Test
	public void loveGPlaysAVoiceOfEachOfItsTwoCharacters() throws Exception {
		eachCharacter("love_g", 6, Love_G_TitleScene.class, Love_G_MainScene.class, "a", "b");
	}

	@Test
	public void afterTheProfileATapWhereTheHiddenBackButtonLiesShowsTheTopButtons() {
		for (String app : new String[] { "love_e", "love_f", "love_g" }) {
			d = SceneDriver.start(app, "a");
			d.advance(2500);
			d.openAndCloseProfile();
			d.tap(3000);
			assertTrue(app, d.find(3000).isVisible() && d.find(4000).isVisible());
			SceneDriver.close();
		}
	}

	/** The stored character's main scene of the title, through Play and No. */
	private void openMainScene(String app, String chara, Class<? extends KeyListenScene> mainScene) {
		SceneDriver.placeVoices(app, chara);
		d = SceneDriver.start(app, chara);
		d.advance(2500);
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(mainScene, 1500);
		d.advance(1000);
	}

	@Test
	public void loveESwipesThroughItsFourCharactersAndStopsAtTheLast() {
		d = SceneDriver.start("love_e", "a");
		d.advance(2500);
		// a slow swipe of more than half a page to the left shows the next character
		for (String chara : new String[] { "b", "c", "d", "d" }) {
			d.drag(300, 150, 80, 150);
			d.advance(500);
			assertEquals(chara, A_Data.get_chara_code(d.activity));
		}
		assertTrue(d.find(7000).isVisible());
		assertFalse(d.find(7001).isVisible());
		d.drag(20, 150, 240, 150);
		d.advance(500);
		assertEquals("c", A_Data.get_chara_code(d.activity));
		assertTrue(d.find(7000).isVisible() && d.find(7001).isVisible());
	}

	@Test
	public void loveFShowsTheThirdFaceAndItsTouchGridForAPackOfThatFace() {
		openMainScene("love_f", "a", Love_F_MainScene.class);
		AnimatedSprite face = (AnimatedSprite) d.scene().getChildByIndex(0).getChildByIndex(0).getChildByIndex(0);
		AnimatedSprite help = (AnimatedSprite) d.find(1001);
		// the packs of faces 1 and 2, owned, chosen with the mode button
		for (int pack = 1; pack <= 2; pack++) {
			A_Data.saveBooleanData(d.activity, "addon_purchase_f_a_" + pack, true);
			d.tap(2000);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pack);
			d.advance(100);
			assertEquals(pack, face.getCurrentTileIndex());
			assertEquals(pack, help.getCurrentTileIndex());
		}
		// column 1, row 11: zone 2 in the grids of faces 0 and 1, none in that of face 2; a tap there leaves the grid usable
		d.tap(10000 + 11 * 10 + 1);
		// column 7, row 7: zone 2 in the grid of face 2 (zone 1 in that of face 0)
		d.tap(10000 + 7 * 10 + 7);
		assertTrue(d.heard("love_f_a_15"));
	}

	@Test
	public void loveEAndGKeepTheGridUsableAfterATapWhereTheSecondFacesPackHasNoZone() {
		for (String app : new String[] { "love_e", "love_g" }) {
			openMainScene(app, "a", app.equals("love_e") ? Love_E_MainScene.class : Love_G_MainScene.class);
			// the picker's fifth pack (total_index 5) has face 1
			A_Data.saveBooleanData(d.activity, "addon_purchase_" + app.substring(5) + "_a_1_free", true);
			d.tap(2000);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
			d.advance(100);
			// column 2, row 3: zone 0 in the first grid, none in that of face 1
			d.tap(10000 + 3 * 10 + 2);
			// column 4, row 3: zone 0 of face 1, voices 24 and 25
			d.tap(10000 + 3 * 10 + 4);
			assertTrue(app, d.heard(app + "_a_24") || d.heard(app + "_a_25"));
			SceneDriver.close();
		}
	}

	@Test
	public void loveGPlaysTheFirstUnheardVoiceSometimesAndEveryTapPlaysAVoice() {
		// zone 0: love_g_a_01 heard, love_g_a_02 made unheard before each tap. The random pick
		// alternates the two, so only the unheard-first rule plays love_g_a_02 twice running (that
		// branch once played nothing and left the grid disabled).
		openMainScene("love_g", "a", Love_G_MainScene.class);
		A_Data.saveBooleanData(d.activity, "love_g_a_01", true);
		List<Boolean> unheardPlayed = new ArrayList<Boolean>();
		for (int i = 0; i < 30; i++) {
			A_Data.saveBooleanData(d.activity, "love_g_a_02", false);
			int before = played.size();
			d.tap(10000 + 3 * 10 + 4);
			assertEquals("tap " + i + " played nothing", before + 1, played.size());
			unheardPlayed.add(d.heard("love_g_a_02"));
			d.advance(1200);
		}
		assertTrue(unheardPlayed.toString(), unheardPlayed.toString().contains("true, true"));
	}
}
