/*
 * Checks the official page reached through the title flow. Each link button, found by its string
 * tag, must start a VIEW intent for its URL. The ad button must start the ad list activity, and
 * the return button must finish the page. For a title with a page per character, the drama link
 * must be that character's. SceneDriver registers one-second clips before each test and closes
 * every activity it built after it.
 */
package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.adcrops.customize.activity.AdcropsCustomizeViewListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The official page, opened from the title scene's Official button. */
@RunWith(RobolectricTestRunner.class)
public class OfficialTest {
	@After
	public void tearDown() {
		SceneDriver.close();
	}

	@Before
	public void setUp() {
		SceneDriver.registerMedia(1000);
	}

	@Test
	public void linksOpenThroughTheSystemTheAdListOpensAndBackCloses() {
		OfficialView official = FromTitle.open("love_a", "b", 1003, OfficialView.class).get();
		assertEquals(official.getString(R.string.drama_b_url), link(official, "0"));
		assertEquals(official.getString(R.string.web_url), link(official, "1"));
		assertEquals(official.getString(R.string.blog_url), link(official, "2"));
		assertEquals(official.getString(R.string.twitter_url), link(official, "3"));
		assertEquals(official.getString(R.string.help_url), link(official, "5"));
		official.on_ad_click(null);
		assertEquals(AdcropsCustomizeViewListActivity.class.getName(), shadowOf(official).getNextStartedActivity().getComponent().getClassName());
		official.on_click_menu_return(null);
		// The idle lets work posted by the return button run before the page is checked for
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(official.isFinishing());

		// a title with a page per character: its drama link is that character's
		official = FromTitle.open("love_e", "c", 1003, OfficialView.class).get();
		assertEquals(official.getString(R.string.drama_love_e_c_url), link(official, "0"));
	}

	/**
	 * Clicks the view with the tag anywhere in the window and returns the data URI of the intent
	 * it started, failing unless the action is VIEW; getNextStartedActivity consumes that intent,
	 * so each call reads only its own click.
	 */
	private static String link(OfficialView official, String tag) {
		View button = official.getWindow().getDecorView().findViewWithTag(tag);
		button.performClick();
		Intent view = shadowOf(official).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}
}
