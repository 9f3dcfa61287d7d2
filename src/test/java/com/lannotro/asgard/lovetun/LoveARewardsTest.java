package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** love_a: the collect-all bonus, and the review and share prompts after the opening voice. */
@RunWith(RobolectricTestRunner.class)
public class LoveARewardsTest {
	private SceneDriver d;

	@Before
	public void setUp() {
		// every voice is a 1 s sound
		SceneDriver.registerMedia(1000);
	}

	@After
	public void tearDown() {
		SceneDriver.close();
	}

	/** Stores what earlier runs left (app code first, as the picker saves it), then opens love_a's title scene. */
	private void open(String chara, String... heard) {
		Context context = RuntimeEnvironment.getApplication();
		A_Data.init_app_data(context, "love_a");
		for (String voice : heard) {
			A_Data.saveBooleanData(context, voice, true);
		}
		SceneDriver.placeVoices("love_a", chara);
		d = SceneDriver.start("love_a", chara);
		d.advance(3500);
	}

	/** Play, then No: the main scene. */
	private void toMainScene() {
		d.tap(2000);
		d.advance(1100);
		d.tap(6001);
		d.waitFor(Love_A_MainScene.class, 1500);
		d.advance(1000);
	}

	private void tapCellAndHear(int x, int y) {
		d.tap(10000 + y * 10 + x);
		d.advance(1200);
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private int purchased(String addonCode) {
		SQLiteDatabase db = A_DB.mDbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select purchased from addon where addon_code = ?", new String[] { addonCode });
		c.moveToFirst();
		int purchased = c.getInt(0);
		c.close();
		db.close();
		return purchased;
	}

	@Test
	public void hearingEveryVoiceOfTheFaceUnlocksTheBonusVoiceOnce() {
		// all face-0 voices of a's packs heard but rev_a_05 (zone 2) and rev_a_06 (zone 3)
		open("a", "rev_a_01", "rev_a_02", "rev_a_03", "rev_a_04", "rev_a_07", "rev_a_14", "rev_a_16", "rev_a_19");
		toMainScene();
		tapCellAndHear(4, 11);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tapCellAndHear(4, 13);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.activity.getString(R.string.love_a_complete_title_0), title(alert));
		assertTrue(A_Data.loadBooleanData(d.activity, "addon_purchase_a_a_comp_0", false));
		// the bonus pack's voice counts as heard and the scene may now play it
		assertTrue(A_Data.loadBooleanData(d.activity, "rev_a_18", false));
		assertEquals(0, purchased("a_a_comp_0"));
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		d.advance(100);
		tapCellAndHear(4, 13);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theSecondModeHasItsOwnBonus() {
		open("a", "rev_a_08", "rev_a_09", "rev_a_10", "rev_a_12", "rev_a_13", "rev_a_15", "rev_a_17", "rev_a_20");
		A_Data.saveIntData(d.activity, "selected_mode_a", 1);
		toMainScene();
		// zone 2 of the second mode: rev_a_11, the last face-1 voice
		tapCellAndHear(4, 10);
		assertEquals(d.activity.getString(R.string.love_a_complete_title_1), title(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(A_Data.loadBooleanData(d.activity, "addon_purchase_a_a_comp_1", false));
		assertFalse(A_Data.loadBooleanData(d.activity, "addon_purchase_a_a_comp_0", false));
		assertTrue(A_Data.loadBooleanData(d.activity, "rev_a_21", false));
	}

	@Test
	public void theFifthOpeningVoiceAsksForAReviewAndTheTenthForAShare() {
		Context context = RuntimeEnvironment.getApplication();
		A_Data.init_app_data(context, "love_a");
		A_Data.saveIntData(context, "wakeup_counter", 4);
		A_Data.saveIntData(context, "twitter_counter", 8);
		open("a");
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.activity.getString(R.string.review_title), title(review));
		review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.advance(100);
		Intent store = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(d.activity.getString(R.string.google_japan_url), store.getDataString());

		// back from the main scene, the title scene greets again: the 6th opening, the 10th count
		toMainScene();
		d.tap(2001);
		d.waitFor(Love_A_TitleScene.class, 1500);
		d.advance(3500);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.activity.getString(R.string.tweet_alert_love_a), title(share));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.advance(100);
		Intent send = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(d.activity.getString(R.string.tweet_share_message_love_a), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(-50, A_Data.loadIntData(d.activity, "twitter_counter", 0));
	}
}
