/*
 * Drives the shop for title love_a, character a. Share and review packs unlock through a
 * confirmation dialog. A store pack is marked owned only by a successful purchase callback, or
 * bought by exchanging coins. The tests also cover the sample preview, playback of an owned row
 * and the music pausing in the background. Setup stores the app and character, copies the
 * database, sets pack prices and records every media source prepared. The static helpers, also
 * used by MovieViewTest, idle the main looper after acting, so posted UI work lands before any
 * assertion.
 */
package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tools.Util;

/** The shop of love_a, character a: a store pack a_a_1 (30 coins), a share pack a_a_2, a review pack a_a_4. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseViewTest {
	/**
	 * Adapter positions of the three rows, in list order.
	 */
	static final int STORE = 0, SHARE = 1, REVIEW = 2;
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Every data source the shadow player prepared, in order; tests clear it before an action and
	 * count what that action played.
	 */
	final List<DataSource> played = new ArrayList<DataSource>();

	/** The voice screen a test opens; closed after it, so that its receivers end with it. */
	private ActivityController<MainActivity> voice;

	@After
	public void tearDown() {
		// Only a test that opened the voice screen sets this, and a screen already destroyed is
		// left alone.
		if (voice != null && !voice.get().isDestroyed()) {
			voice.pause().stop().destroy();
		}
	}

	@Before
	public void setUp() {
		// Called once per prepared source; each clip reports one second, so players end quickly on
		// the looper's clock.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		// as TitleView and MainActivity leave them: app and character saved, the database copied
		A_Data.init_app_data(ctx, "love_a");
		A_Data.init_chara_data(ctx, "a");
		A_DB.setDatabase(ctx);
		// Prices are a JSON object keyed by pack code; a_a_1 costs 30, which the exchange test's
		// 29 and 30 coins fall either side of.
		A_Data.saveString(ctx, "coin_price", "{\"a_a_1\":30}");
	}

	static PurchaseView openShop(Context ctx) {
		// setup runs create, start and resume; the idle then runs posted work such as filling the
		// list.
		PurchaseView shop = Robolectric.buildActivity(PurchaseView.class, new Intent(ctx, PurchaseView.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shop;
	}

	static View row(PurchaseView shop, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = shop.findViewById(R.id.purchase_view);
		// getChildAt counts only visible children, so the first visible position is subtracted;
		// with all rows on screen it is 0 and the position is the index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A click on a row's button, which the user can only make while the button shows. */
	static void click(PurchaseView shop, int position, int button) {
		View view = row(shop, position).findViewById(button);
		// performClick ignores visibility, so the assertion keeps a test from pressing a button
		// the user could not see.
		assertTrue(view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void positive() {
		// Throws if no dialog has been shown yet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a canvas view (MovieView and its popups) at a point of the 640-wide design. */
	static void tap(View view, float x, float y) {
		// Scales the 640-wide design to the display: on a 1280-pixel-wide display per is 2, so
		// point (320, 677) becomes (640, 1354).
		float per = Util.getDisplaySize(view.getContext()).x / 640f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * per, y * per, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * per, y * per, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T overlay(PurchaseView shop, Class<T> type) {
		ViewGroup content = shop.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			// Overlays are added straight to the content view; null when none of the type is
			// there, which tests use to check an overlay closed.
			if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
		}
		return null;
	}

	boolean owned(String code) {
		// Ownership is a boolean preference keyed by "addon_purchase_" plus the code, false when
		// unset.
		return A_Data.loadBooleanData(ctx, "addon_purchase_" + code, false);
	}

	@Test
	public void shareUnlocksAPackThatTheVoiceScreenPickerThenOffers() {
		voice = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// the title scene's Shop button
		voice.get().s_purchase_activity();
		Intent toShop = shadowOf(voice.get()).getNextStartedActivity();
		// The voice screen is stopped as the system would stop it when the shop covers it.
		voice.pause().stop();
		PurchaseView shop = Robolectric.buildActivity(PurchaseView.class, toShop).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, ((ListView) shop.findViewById(R.id.purchase_view)).getCount());
		assertEquals("おはようボイス", ((TextView) row(shop, STORE).findViewById(R.id.title)).getText().toString());
		assertEquals("30コインで交換", ((Button) row(shop, STORE).findViewById(R.id.coin_buy_button)).getText().toString());
		// The share row offers no coin exchange and is not yet bought.
		assertEquals(View.INVISIBLE, row(shop, SHARE).findViewById(R.id.coin_buy_button).getVisibility());
		assertEquals(View.INVISIBLE, row(shop, SHARE).findViewById(R.id.shop_bought).getVisibility());

		click(shop, SHARE, R.id.buy_button);
		assertEquals(shop.getString(R.string.twitter_addon_share_title_love_a_a), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Confirming marks the pack owned, and only then is the send intent read.
		positive();
		assertTrue(owned("a_a_2"));
		Intent share = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(shop.getString(R.string.twitter_addon_share_message_love_a_a), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.VISIBLE, row(shop, SHARE).findViewById(R.id.shop_bought).getVisibility());
		assertEquals(View.INVISIBLE, row(shop, SHARE).findViewById(R.id.buy_button).getVisibility());

		// back on the voice screen, the mode button's picker offers the pack as owned
		shop.finish();
		// Returning from the shop restarts and resumes the same voice screen instance.
		voice.restart().resume();
		voice.get().show_picker();
		shadowOf(Looper.getMainLooper()).idle();
		ListView picker = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> packs = new ArrayList<String>();
		// Owned packs appear by name alone, unowned ones with the not_purchase text appended.
		for (int i = 0; i < picker.getAdapter().getCount(); i++) packs.add(picker.getAdapter().getItem(i).toString());
		assertTrue(packs.toString(), packs.contains("おやすみ"));
		assertTrue(packs.toString(), packs.contains("おはよう" + shop.getString(R.string.not_purchase)));
	}

	@Test
	public void reviewUnlocksThePackAndOpensTheMarket() {
		PurchaseView shop = openShop(ctx);
		click(shop, REVIEW, R.id.buy_button);
		assertEquals(shop.getString(R.string.review_addon_share_title_love_a_a), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		positive();
		assertTrue(owned("a_a_4"));
		Intent market = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lannotro.asgard.lovetun", market.getDataString());
		assertEquals(View.VISIBLE, row(shop, REVIEW).findViewById(R.id.shop_bought).getVisibility());
	}

	@Test
	public void previewPlaysTheSampleAndAnOwnedRowPlaysItsVoice() throws Exception {
		// The sample is placed in files/ as if downloaded, so the preview has a file to play.
		SceneDriver.placeSilent("love_a_a/sample/rev_a_sample_1.mp3");
		PurchaseView shop = openShop(ctx);
		// Cleared after opening so that only the preview's source is counted.
		played.clear();
		click(shop, STORE, R.id.preview_button);
		// the downloaded sample is played, not a raw resource
		assertEquals(1, played.size());
		// A raw resource's source starts with android.resource, so this shows the file in files/
		// was used.
		assertFalse(played.get(0).toString().startsWith("android.resource"));

		// a row plays its voice only once the pack is owned
		ListView list = shop.findViewById(R.id.purchase_view);
		played.clear();
		list.performItemClick(row(shop, STORE), STORE, STORE);
		assertTrue(played.isEmpty());
		A_Data.saveBooleanData(ctx, "addon_purchase_a_a_1", true);
		// refresh rebinds the rows after the ownership flag changes, so the second click finds the
		// pack owned.
		shop.refresh();
		list.performItemClick(row(shop, STORE), STORE, STORE);
		assertEquals(1, played.size());
	}

	@Test
	public void eachTimeTheShopGoesToTheBackgroundTheMusicPauses() {
		// Starts the shared looping music player at full volume.
		BGM_Controller.set_player(ctx, "bgm", 1f, true);
		ActivityController<PurchaseView> shop = Robolectric.buildActivity(PurchaseView.class, new Intent(ctx, PurchaseView.class)).setup();
		// home, back to the shop, home again
		for (int i = 0; i < 2; i++) {
			assertTrue(BGM_Controller.player.isPlaying());
			shop.pause().stop();
			assertFalse(BGM_Controller.player.isPlaying());
			shop.restart().start().resume();
		}
		// The player is static, so it is stopped here to keep it out of later tests.
		BGM_Controller.stop_bgm();
	}

	@Test
	public void theStoreLeavesThePackUnpaid() {
		PurchaseView shop = openShop(ctx);
		// set-up and the inventory query are done: nothing owned, no price
		assertFalse(owned("a_a_1"));
		// An empty price means the inventory query stored none.
		assertEquals("", A_Data.loadStringData(ctx, "addon_price_a_a_1"));
		click(shop, STORE, R.id.buy_button);
		assertFalse(owned("a_a_1"));
		assertEquals(View.VISIBLE, row(shop, STORE).findViewById(R.id.buy_button).getVisibility());
		// a result coming back to the activity is not the store's
		shop.onActivityResult(A_PurchaseActivity.RC_REQUEST, android.app.Activity.RESULT_OK, new Intent());
		assertFalse(owned("a_a_1"));
		// a store that does answer success (made here, in the test) is what marks the pack owned
		shop.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "test"), new Purchase("a_a_1", 0, ""));
		assertTrue(owned("a_a_1"));
		assertEquals(View.VISIBLE, row(shop, STORE).findViewById(R.id.shop_bought).getVisibility());
	}

	@Test
	public void theExchangeNeedsEnoughCoinsAndDeductsThem() {
		// One coin short of the 30-coin price.
		A_Data.saveIntDataGB(ctx, "coins", 29);
		PurchaseView shop = openShop(ctx);
		click(shop, STORE, R.id.coin_buy_button);
		NoCoinView noCoin = overlay(shop, NoCoinView.class);
		assertFalse(owned("a_a_1"));
		assertEquals(29, A_Data.loadIntDataGB(ctx, "coins", 0));
		// the overlay's close button
		tap(noCoin, 320, 677);
		assertNull(overlay(shop, NoCoinView.class));

		A_Data.saveIntDataGB(ctx, "coins", 30);
		click(shop, STORE, R.id.coin_buy_button);
		// With exactly 30 coins no overlay appears; a confirmation dialog shows instead.
		assertNull(overlay(shop, NoCoinView.class));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// closing the confirmation exchanges nothing
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(30, A_Data.loadIntDataGB(ctx, "coins", 0));
		click(shop, STORE, R.id.coin_buy_button);
		positive();
		assertTrue(owned("a_a_1"));
		// 30 coins minus the 30-coin price leaves 0, which the strip shows as "0".
		assertEquals(0, A_Data.loadIntDataGB(ctx, "coins", 0));
		assertEquals("0", ((MovieView) shop.findViewById(R.id.movie_view)).coin_text.GetText());
		assertEquals(shop.getString(R.string.coin_purchased), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, row(shop, STORE).findViewById(R.id.shop_bought).getVisibility());
	}
}
