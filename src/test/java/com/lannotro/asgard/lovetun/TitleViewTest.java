/*
 * Tests of the title picker against the stub server: paging by swipe and buttons over pages 0 to
 * 12, the one-time tutorial, the fetched ad shares and coin prices, the partner card, and banner
 * choice in OfficialView. The fetches' background step runs inline, so their results are stored in
 * the "local" preferences when setup() returns. Robolectric draws nothing, so the helpers feed
 * touch events and drawn frames to make scrolls move and settle. tearDown undoes hosts marked down
 * and routes replaced by a test.
 */
package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiRoute;
import stubserver.StubServer;

/** The title picker, with the replacement server answering its two fetches. */
@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {
	private static final String PARTNER = "jp.sugarapps.situationkareshi";
	/**
	 * The preferences where TitleView keeps the tutorial flag, ad shares, coin prices and the
	 * partner flag; tests read and seed them directly.
	 */
	private final SharedPreferences local = RuntimeEnvironment.getApplication().getSharedPreferences("local", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The fetches' background step runs at once, so their results are in when setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Tests mark hosts down and replace the api.example route; both are reset so the next test
		// gets normal answers.
		StubServer.down.clear();
		StubServer.route("api.example", new ApiRoute());
	}

	@Test
	public void pagingBySwipeAndButtonsThenACardOpensItsTitle() {
		// Without this flag the tutorial overlay opens over the cards, as the tutorial test shows.
		local.edit().putBoolean("tutorial", true).commit();
		TitleView title = Robolectric.buildActivity(TitleView.class).setup().get();
		assertPage(title, 0);
		// each card's header names it: page 0 is love_a's, page 2 love_g's
		assertEquals(R.drawable.love_a_title_header, header(title, 0));
		assertEquals(R.drawable.love_g_title_header, header(title, 2));
		// Dragging from x 300 to 100 moves content left, one page forward.
		swipe(title, 300, 100);
		assertPage(title, 1);
		title.findViewById(R.id.next_button).performClick();
		assertPage(title, 2);
		title.findViewById(R.id.prev_button).performClick();
		assertPage(title, 1);
		title.findViewById(R.id.next_button).performClick();
		assertPage(title, 2);
		// page 2 is the love_g card: its app code is saved, and the white fade ends in MainActivity
		card(title, 2).performClick();
		assertEquals("love_g", A_Data.get_app_code(title));
		assertEquals(6, A_Data.loadGIntData(title, "select_title", -1));
		// Nothing starts at the click itself: the fade runs first, while the front view is
		// clickable.
		assertNull(shadowOf(title).getNextStartedActivity());
		assertTrue(title.findViewById(R.id.front).isClickable());
		// After 2000 ms the fade has ended, MainActivity has been started and the title is
		// finishing.
		idle(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		assertTrue(title.isFinishing());
	}

	@Test
	public void tutorialShowsThreePagesOnceAndCloses() {
		TitleView title = Robolectric.buildActivity(TitleView.class).setup().get();
		MovieTutorialView tutorial = tutorial(title);
		// The tutorial starts on page 0. Each of the first two taps turns a page, and the frames
		// between taps let its scroll settle.
		assertEquals(0, tutorial.count);
		for (int page = 1; page <= 2; page++) {
			tapTutorialButton(title);
			assertEquals(page, tutorial.count);
			frame(title);
		}
		// The third tap closes the tutorial and removes it from the layout. A fresh TitleView then
		// shows none, so the tutorial is shown only once.
		tapTutorialButton(title);
		assertNull(tutorial.getParent());
		assertNull(tutorial(Robolectric.buildActivity(TitleView.class).setup().get()));
	}

	@Test
	public void startFetchesStoreSharesAndCoinPrices() throws Exception {
		// With the inline executor, both fetches have stored their results by the time setup
		// returns.
		Robolectric.buildActivity(TitleView.class).setup();
		assertEquals(50, local.getInt("android_imobile", -1));
		assertEquals(30, local.getInt("android_nend", -1));
		JSONObject prices = new JSONObject(local.getString("coin_price", "{}"));
		// Each of the 14 pack codes must have a positive price in the stored JSON.
		for (String code : "a_a_1 a_b_1 b_a_1 c_a_1 d_a_1 d_b_1 e_a_1 e_b_1 e_c_1 e_d_1 f_a_1 f_b_1 g_a_1 g_b_1".split(" ")) {
			assertTrue(code, prices.getInt(code) > 0);
		}
	}

	@Test
	public void partnerCardOpensTheInstalledAppElseItsLink() {
		local.edit().putBoolean("tutorial", true).commit();
		TitleView title = Robolectric.buildActivity(TitleView.class).setup().get();
		// Card 5 is the partner card. Without the partner app installed, it opens the link in a
		// view intent and stores false under the package name.
		card(title, 5).performClick();
		Intent link = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://bit.ly/1iPr6UR", link.getDataString());
		assertFalse(local.getBoolean(PARTNER, true));
		// the card is not a title: no fade into the voice screen follows
		idle(2000);
		assertNull(shadowOf(title).getNextStartedActivity());
		assertFalse(title.isFinishing());

		PackageInfo partner = new PackageInfo();
		partner.packageName = PARTNER;
		// Once the package manager reports the app, the card starts its LogoActivity, stores true
		// and finishes the title.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
		title = Robolectric.buildActivity(TitleView.class).setup().get();
		card(title, 5).performClick();
		assertEquals(PARTNER + ".LogoActivity", shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		assertTrue(local.getBoolean(PARTNER, false));
		assertTrue(title.isFinishing());
	}

	@Test
	public void screensShowOneBannerByTheFetchedShares() {
		local.edit().putBoolean("tutorial", true).commit();
		// Clicking card 0 saves love_a as the app code before OfficialView opens.
		card(Robolectric.buildActivity(TitleView.class).setup().get(), 0).performClick();
		A_Data.init_chara_data(RuntimeEnvironment.getApplication(), "a");
		ActivityController<OfficialView> official = Robolectric.buildActivity(OfficialView.class).setup();
		assertEquals(1, bannersShown(official.get()));
		official.pause();
		// Pausing the screen hides its banner.
		assertEquals(0, bannersShown(official.get()));
	}

	// The rules the tests above rest on.

	@Test
	public void pageAndIndicatorStayInRangeAtBothEnds() {
		local.edit().putBoolean("tutorial", true).commit();
		TitleView title = Robolectric.buildActivity(TitleView.class).setup().get();
		// At page 0 a backward swipe stays at 0, and prev stays hidden.
		swipe(title, 100, 300);
		assertPage(title, 0);
		assertEquals(View.INVISIBLE, title.findViewById(R.id.prev_button).getVisibility());
		// Twelve next clicks reach page 12, the last, where next hides.
		for (int page = 1; page <= 12; page++) {
			title.findViewById(R.id.next_button).performClick();
			assertPage(title, page);
		}
		assertEquals(View.INVISIBLE, title.findViewById(R.id.next_button).getVisibility());
		swipe(title, 300, 100);
		assertPage(title, 12);
		title.findViewById(R.id.prev_button).performClick();
		assertPage(title, 11);
		assertEquals(View.VISIBLE, title.findViewById(R.id.next_button).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.prev_button).getVisibility());
		// next, tapped right after a drag onto the last page, before the snap hides it
		drag(title, 300, 100);
		title.findViewById(R.id.next_button).performClick();
		assertPage(title, 12);
	}

	@Test
	public void bannerChoiceAtTheShareBoundaries() {
		A_Data.init_app_data(RuntimeEnvironment.getApplication(), "love_a");
		A_Data.init_chara_data(RuntimeEnvironment.getApplication(), "a");
		OfficialView official = Robolectric.buildActivity(OfficialView.class).setup().get();
		// shares in percent: all to i-mobile, all to nend, none to either (the rest goes to the third)
		int[][] shares = {{100, 0, R.id.imobile}, {0, 100, R.id.nend}, {0, 0, R.id.fluct}};
		for (int[] share : shares) {
			local.edit().putInt("android_imobile", share[0]).putInt("android_nend", share[1]).commit();
			// The banner is removed before each set, so a pass shows the new shares chose exactly
			// one banner.
			official.remove_banner_ad();
			official.set_banner_ad(true);
			assertEquals(1, bannersShown(official));
			assertEquals(View.VISIBLE, official.findViewById(share[2]).getVisibility());
		}
		official.remove_banner_ad();
		// set_banner_ad(false) shows no banner at all.
		official.set_banner_ad(false);
		assertEquals(0, bannersShown(official));
	}

	@Test
	public void failedOrErrorFetchKeepsStoredValues() throws Exception {
		// Preset values: with both hosts down, every stored value must survive unchanged.
		local.edit().putInt("android_imobile", 10).putInt("android_nend", 20).putString("coin_price", "{\"a_a_1\":1}").commit();
		StubServer.down.add("ads.example");
		StubServer.down.add("api.example");
		Robolectric.buildActivity(TitleView.class).setup();
		assertEquals(10, local.getInt("android_imobile", -1));
		assertEquals(20, local.getInt("android_nend", -1));
		assertEquals("{\"a_a_1\":1}", local.getString("coin_price", null));

		StubServer.down.clear();
		// The server answers 200 but with status "error", so coin_price keeps its old value.
		// ads.example is up again, so the shares are replaced by the server's 50.
		StubServer.route("api.example", (exchange, path) -> StubServer.send(exchange, 200, "application/json",
				"{\"status\":\"error\",\"data\":{\"a_a_1\":2}}".getBytes(StandardCharsets.UTF_8)));
		Robolectric.buildActivity(TitleView.class).setup();
		assertEquals("{\"a_a_1\":1}", local.getString("coin_price", null));
		assertEquals(50, local.getInt("android_imobile", -1));
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A second of display frames: Robolectric draws none itself, and a scroll moves as the views are drawn. */
	private static void frame(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// 25 steps of 40 ms give one second. Each step draws the decor view into a new bitmap of
		// its size, which moves any running scroll.
		for (int i = 0; i < 25; i++) {
			idle(40);
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** A slow drag across the cards (above the next/prev buttons), then the snap after release. */
	private static void swipe(Activity activity, float fromX, float toX) {
		drag(activity, fromX, toX);
		frame(activity);
	}

	/** The drag and release alone: the snap is still to come. */
	private static void drag(Activity activity, float fromX, float toX) {
		// All events share one down time, so they form a single gesture at y 150.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 150, 0));
		// Ten moves 50 ms apart at even steps; from 300 to 100 they fall at 280, 260, and so on
		// down to 100.
		for (int i = 1; i <= 10; i++) {
			idle(50);
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 150, 0));
		}
		// The 300 ms hold before release comes after the last move.
		idle(300);
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 150, 0));
	}

	/** The indicator marks the page, the scroll view rests on it, and prev/next hide at the ends. */
	private static void assertPage(TitleView title, int page) {
		// Frames first, so the scroll has settled before the position is read.
		frame(title);
		String dots = ((TextView) title.findViewById(R.id.indicator)).getText().toString();
		// Counts the ○ marks before the ●; with "○ ○ ● ○" the page is 2. Every other character,
		// spaces included, is removed before counting.
		assertEquals(page, dots.substring(0, dots.indexOf('●')).replaceAll("[^○]", "").length());
		// The scroll must rest exactly on a page boundary; with a width of 480, page 2 needs
		// scrollX 960.
		assertEquals(page * title.horizontalScrollView.getWidth(), title.horizontalScrollView.getScrollX());
		assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE, title.findViewById(R.id.prev_button).getVisibility());
		assertEquals(page == 12 ? View.INVISIBLE : View.VISIBLE, title.findViewById(R.id.next_button).getVisibility());
	}

	private static int header(TitleView title, int page) {
		// The container's children are the cards in page order.
		View view = ((ViewGroup) title.findViewById(R.id.relativeayout)).getChildAt(page);
		// getCreatedFromResId gives the resource the header image was loaded from.
		return shadowOf(((ImageView) view.findViewById(R.id.title_image)).getDrawable()).getCreatedFromResId();
	}

	private static View card(TitleView title, int page) {
		return ((ViewGroup) title.findViewById(R.id.relativeayout)).getChildAt(page).findViewById(R.id.click_button);
	}

	private static MovieTutorialView tutorial(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The tutorial, when shown, is the last child added to the content view; otherwise null is
		// returned.
		View top = content.getChildAt(content.getChildCount() - 1);
		return top instanceof MovieTutorialView ? (MovieTutorialView) top : null;
	}

	/** A tap on the tutorial's next/close button (640-wide design at 20,778, 600x71). */
	private static void tapTutorialButton(Activity activity) {
		// Design coordinates are scaled to the real width: a 320-wide decor gives 0.5, so the tap
		// lands at (160, 405). That point is inside the button, 20 to 620 wide and 778 to 849
		// high.
		float per = activity.getWindow().getDecorView().getWidth() / 640f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 320 * per, 810 * per, 0));
		// The release 80 ms after the press makes a tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 320 * per, 810 * per, 0));
	}

	private static int bannersShown(Activity activity) {
		int shown = 0;
		// Counts which of the three banner views are visible; a correct screen shows one or none.
		for (int id : new int[] {R.id.imobile, R.id.nend, R.id.fluct}) {
			shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}
}
