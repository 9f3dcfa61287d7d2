package com.lannotro.asgard.lovetun;

import static com.lannotro.asgard.lovetun.PurchaseViewTest.STORE;
import static com.lannotro.asgard.lovetun.PurchaseViewTest.click;
import static com.lannotro.asgard.lovetun.PurchaseViewTest.openShop;
import static com.lannotro.asgard.lovetun.PurchaseViewTest.positive;
import static com.lannotro.asgard.lovetun.PurchaseViewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import tools.BaseView;

/**
 * The video button of the coin strip (MovieView) on the voice screen and the shop. The app's
 * classes are instrumented so that their System.currentTimeMillis() follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lannotro.asgard.lovetun")
public class MovieViewTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	/** The voice screen a test opens; closed after it, so that its receivers end with it. */
	private ActivityController<MainActivity> voice;

	@After
	public void tearDown() {
		if (voice != null && !voice.get().isDestroyed()) {
			voice.pause().stop().destroy();
		}
	}

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the clock starts near 0; a day on, no video has been played within 15 minutes
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + Duration.ofDays(1).toMillis());
		A_Data.init_app_data(ctx, "love_a");
		A_Data.init_chara_data(ctx, "a");
		A_DB.setDatabase(ctx);
		A_Data.saveString(ctx, "coin_price", "{\"a_a_1\":30}");
	}

	int coins() {
		return A_Data.loadIntDataGB(ctx, "coins", 0);
	}

	/** The strip's video button, then the reward popup's delay. */
	static void playVideo(MovieView strip) {
		tap(strip, 420, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static MovieGetView popup(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof MovieGetView) return (MovieGetView) content.getChildAt(i);
		}
		return null;
	}

	@Test
	public void videoOnTheVoiceScreenEarnsCoinsThatTheShopSpends() throws Exception {
		A_Data.saveIntDataGB(ctx, "coins", 28);
		voice = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MovieView strip = voice.get().findViewById(R.id.movie_view);
		// the black count and countdown stand on a light strip over the black screen
		assertTrue(Color.luminance(((ColorDrawable) strip.getBackground()).getColor()) > 0.5f);
		playVideo(strip);
		int earned = coins() - 28;
		assertTrue("earned " + earned, earned >= 2 && earned <= 10);
		assertEquals(String.format("%04d", coins()), strip.coin_text.GetText());
		MovieGetView reward = popup(voice.get());
		assertEquals(voice.get().getString(R.string.mycoin, coins()), reward.all_coin_text.GetText());
		// the popup's close button, which lets go of the popup's sound player too
		Field se = BaseView.class.getDeclaredField("player");
		se.setAccessible(true);
		MediaPlayer sound = (MediaPlayer) se.get(reward);
		tap(reward, 320, 835);
		assertNull(popup(voice.get()));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());

		// the shop's strip shows the same total, and the coins buy the 30-coin pack
		voice.get().s_purchase_activity();
		Intent toShop = shadowOf(voice.get()).getNextStartedActivity();
		voice.pause().stop();
		PurchaseView shop = Robolectric.buildActivity(PurchaseView.class, toShop).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("%04d", coins()), ((MovieView) shop.findViewById(R.id.movie_view)).coin_text.GetText());
		click(shop, STORE, R.id.coin_buy_button);
		positive();
		assertTrue(A_Data.loadBooleanData(ctx, "addon_purchase_a_a_1", false));
		assertEquals(earned - 2, coins());
		shop.finish();
		voice.restart().resume();
		assertEquals(String.format("%04d", earned - 2), strip.coin_text.GetText());
	}

	@Test
	public void theButtonWaitsFifteenMinutesBetweenVideos() {
		playVideo((MovieView) openShop(ctx).findViewById(R.id.movie_view));
		int after_first = coins();
		assertTrue(after_first > 0);
		// back in the shop ten seconds before the end: the button plays nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14).plusSeconds(50));
		MovieView strip = openShop(ctx).findViewById(R.id.movie_view);
		// less than a minute left on the countdown
		assertTrue(strip.time_text.GetText(), strip.time_text.GetText().startsWith("00:"));
		playVideo(strip);
		assertEquals(after_first, coins());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		playVideo(strip);
		int after_second = coins();
		assertTrue(after_second > after_first);
		// a shown video is used up; the next one loads, so the same button plays again after the wait
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(10));
		playVideo(strip);
		assertTrue(coins() > after_second);
	}

	@Test
	public void coinsAreCappedAt9999() {
		A_Data.saveIntDataGB(ctx, "coins", 9998);
		PurchaseView shop = openShop(ctx);
		MovieView strip = shop.findViewById(R.id.movie_view);
		playVideo(strip);
		assertEquals(9999, coins());
		assertEquals("9999", strip.coin_text.GetText());
	}
}
