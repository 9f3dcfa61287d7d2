/*
 * Robolectric tests of the album reached from a title scene: tapping rows, playing the checked run
 * with pause and stop, locked voices, the repeat count, and my lists. Each test marks voices as
 * heard in the title's preferences before opening the album. It then drives the list and its
 * dialogs through the helpers below and moves the main looper on by hand, so clips end when the
 * test expects. played is filled by the media provider set in setUp, not by the album.
 */
package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The album, opened from the title scene's Album button. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/** The voice of the row that plays, noted as each clip is prepared. */
	private final List<String> played = new ArrayList<String>();
	/**
	 * Stays null until a test opens the album, so clips prepared while the title scene runs are
	 * not recorded.
	 */
	private CollectionView album;

	@After
	public void tearDown() {
		SceneDriver.close();
	}

	@Before
	public void setUp() throws Exception {
		// Each time a clip other than the BGM is prepared while the album is open, the row marked
		// selected is noted. It is the row that is recorded, not the clip, so a row's second clip
		// records the row again.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			if (album != null && !source.equals(SceneDriver.raw("bgm"))) {
				played.add(playing());
			}
			return SceneDriver.length(source, 1000);
		});
		for (String voice : new String[] { "rev_a_01", "rev_a_01b", "rev_a_02", "rev_a_03", "rev_a_14" }) {
			SceneDriver.placeSilent("love_a/a/" + voice + ".mp3");
		}
	}

	@Test
	public void rowsPlayTheCheckedRunInTurnAndTheCharacterIsKept() {
		// rev_b_01 is marked heard ahead of the switch to character b further down, and its file
		// is placed for the tap at the end.
		heard("love_a", "rev_a_02");
		heard("love_a", "rev_b_01");
		SceneDriver.placeSilent("love_a/b/rev_b_01.mp3");
		ActivityController<CollectionView> screen = FromTitle.open("love_a", "a", 1002, CollectionView.class);
		album = screen.get();
		assertEquals("おかえりなさい。", title("rev_a_01"));
		assertEquals("頭、なでてくれるの？", title("rev_a_02"));
		assertEquals("？？？？？？", title("rev_a_03"));

		// a row plays its voice, then its second voice, then stops
		tap("rev_a_01");
		idle(1000);
		// Both entries are rev_a_01 because the row stays selected while its second clip is
		// prepared.
		assertEquals(Arrays.asList("rev_a_01", "rev_a_01"), played);
		idle(1600);
		assertNull(playing());

		// the checked voices play in turn; pause holds, play goes on, stop ends
		played.clear();
		check("rev_a_14", R.id.check);
		check("rev_a_02", R.id.check);
		album.findViewById(R.id.album_play).performClick();
		idle(1600);
		// The run keeps list order, not the order of checking: rev_a_14 was checked first, yet
		// rev_a_02 plays first.
		assertEquals(Arrays.asList("rev_a_02", "rev_a_14"), played);
		album.on_click_pause(null);
		// Five seconds pass with nothing new prepared, which shows that the pause holds.
		idle(5000);
		assertEquals(2, played.size());
		album.findViewById(R.id.album_play).performClick();
		idle(1600);
		// Play after a pause prepares rev_a_02 again, as the third entry.
		assertEquals("rev_a_02", played.get(2));
		album.on_click_stop(null);
		idle(5000);
		assertEquals(3, played.size());
		assertNull(playing());

		// the character button: the choice is kept and the album shows that character
		((View) album.findViewById(R.id.select_head_icon).getParent()).performClick();
		// The character button is the parent of the head icon. Its click starts SelectCharaView,
		// which is built here from that intent and tapped on the view tagged "1".
		Intent choose = shadowOf(album).getNextStartedActivity();
		assertEquals(SelectCharaView.class.getName(), choose.getComponent().getClassName());
		SelectCharaView select = Robolectric.buildActivity(SelectCharaView.class, choose).setup().get();
		select.getWindow().getDecorView().findViewWithTag("1").performClick();
		assertTrue(select.isFinishing());
		assertEquals("b", A_Data.get_chara_code(album));
		// After the album goes through stop and restart, row 0 holds character b's first voice and
		// the head title shows b's name.
		screen.pause().stop().restart().start().resume();
		assertEquals("rev_b_01", item(0).voice_str);
		assertEquals(R.drawable.love_a_album_chara_name_b,
				shadowOf(((ImageView) album.findViewById(R.id.select_head_title)).getDrawable()).getCreatedFromResId());

		// back from the choice, leaving the app stops the voice and pauses the BGM
		tap("rev_b_01");
		assertEquals("rev_b_01", playing());
		assertTrue(BGM_Controller.player.isPlaying());
		// Pausing the album clears the playing row and pauses the BGM as well.
		screen.pause();
		assertNull(playing());
		assertFalse(BGM_Controller.player.isPlaying());
	}

	@Test
	public void aLockedVoiceNeitherPlaysNorTakesACheck() {
		// Only rev_a_14 is heard, so tapping the unheard rev_a_03 prepares nothing even after
		// three seconds.
		heard("love_a", "rev_a_14");
		album = FromTitle.open("love_a", "a", 1002, CollectionView.class).get();
		tap("rev_a_03");
		idle(3000);
		assertEquals(0, played.size());

		// a heading's check takes the open voices under it only; check all takes every open voice
		CheckBox part = album.getWindow().getDecorView().findViewWithTag("1");
		part.performClick();
		// The heading tagged "1" checks rev_a_14 but not rev_a_15 or rev_a_01, which is what the
		// asserts pin down.
		assertEquals(Arrays.asList(false, true, false), Arrays.asList(checked("rev_a_01"), checked("rev_a_14"), checked("rev_a_15")));
		album.findViewById(R.id.album_allcheck).performClick();
		assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(checked("rev_a_01"), checked("rev_a_14"), checked("rev_a_15"), checked("rev_a_03")));
		album.findViewById(R.id.album_play).performClick();
		// Twenty seconds covers the whole run, and the locked voices are never prepared.
		idle(20000);
		assertTrue(played.contains("rev_a_14"));
		assertTrue(!played.contains("rev_a_03") && !played.contains("rev_a_15"));
	}

	@Test
	public void theRunRepeatsAsManyTimesAsSet() {
		// love_b: its own album layout; its voices ship as raw clips. The settings keep the count.
		heard("love_b", "kinenbi_02");
		// repeat_count is stored as 1 and the run plays twice, so the count is the number of
		// passes after the first: 2 voices × 2 passes gives 4 entries.
		RuntimeEnvironment.getApplication().getSharedPreferences("love_b", Context.MODE_PRIVATE).edit().putInt("repeat_count", 1).commit();
		album = FromTitle.open("love_b", "a", 1002, CollectionView.class).get();
		check("kinenbi_01", R.id.check);
		check("kinenbi_02", R.id.check);
		ImageView play = album.findViewById(R.id.album_play);
		play.performClick();
		// While the run plays the button shows the stop drawable, and it returns to play once the
		// run has ended.
		assertEquals(R.drawable.kinenbi_album_stop_style, shadowOf(play.getDrawable()).getCreatedFromResId());
		idle(20000);
		assertEquals(Arrays.asList("kinenbi_01", "kinenbi_02", "kinenbi_01", "kinenbi_02"), played);
		assertNull(playing());
		assertEquals(R.drawable.kinenbi_album_play_style, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myListsCopyTheMarksUpToTheLimit() {
		heard("love_a", "rev_a_02");
		album = FromTitle.open("love_a", "a", 1002, CollectionView.class).get();
		check("rev_a_01", R.id.check);
		check("rev_a_02", R.id.fav);
		// The new list becomes current at index 1 and still shows rev_a_01 checked, so the marks
		// were copied into it.
		addList("朝");
		assertEquals(1, A_Data.loadCharaIntData(album, "g_now_mylist_index", 0));
		assertTrue(checked("rev_a_01"));
		// The all-favourites button narrows the list to the one fav row, rev_a_02, and the second
		// click undoes it.
		album.findViewById(R.id.album_all_fav).performClick();
		assertEquals(1, list().getCount());
		assertEquals("rev_a_02", item(0).voice_str);
		album.findViewById(R.id.album_all_fav).performClick();

		// the new list's marks are its own: list 0 keeps its check
		check("rev_a_01", R.id.check);
		// Clicking rev_a_01 again unchecks it in list 1 only: after switching back to list 0
		// through item 0, it is checked.
		album.change_mylist(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(checked("rev_a_01"));

		// four lists besides the first at most
		addList("2");
		addList("3");
		addList("4");
		// With five lists counted, the plus button shows the limit message and mylist_count stays
		// at 5.
		album.mylist_plus(null);
		assertEquals(album.getString(R.string.add_list_limit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(5, A_Data.loadCharaIntData(album, "mylist_count", 0));

		// rename list 1, then remove it: a list can be added again
		AlertDialog rename = openList(1);
		((EditText) rename.findViewById(R.id.dialog_edittext)).setText("夜");
		press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("夜", A_Data.loadCharaStringData(album, "mylist_folder1"));
		// Negative then confirm removes list 1 and makes list 0 current; the list added next
		// becomes index 5.
		press(openList(1), DialogInterface.BUTTON_NEGATIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, A_Data.loadCharaIntData(album, "g_now_mylist_index", 0));
		addList("5");
		assertEquals(5, A_Data.loadCharaIntData(album, "g_now_mylist_index", 0));
	}

	/** The my-list button and its name dialog. */
	private void addList(String name) {
		album.mylist_plus(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(name);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** The lists button: picks the list at that place, then its name dialog. */
	private AlertDialog openList(int place) {
		album.change_mylist(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(place);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A dialog button; the dialog hands its click on through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click only reaches the dialog's listener once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean checked(String voice) {
		return ((CheckBox) rowView(voice).findViewById(R.id.check)).isChecked();
	}

	static void heard(String app, String voice) {
		RuntimeEnvironment.getApplication().getSharedPreferences(app, Context.MODE_PRIVATE).edit().putBoolean(voice, true).commit();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ListView list() {
		return album.findViewById(R.id.collection_view);
	}

	private CollectionItem item(int position) {
		return (CollectionItem) list().getItemAtPosition(position);
	}

	/**
	 * Gives the adapter position of the voice, and fails the test when the voice is not listed.
	 */
	private int row(String voice) {
		for (int i = 0; i < list().getCount(); i++) {
			if (voice.equals(item(i).voice_str)) {
				return i;
			}
		}
		throw new AssertionError(voice + " is not listed");
	}

	/**
	 * Gives the first row whose selected flag is set, or null when none is, which the tests read
	 * as nothing playing.
	 */
	private String playing() {
		for (int i = 0; i < list().getCount(); i++) {
			if (item(i).selected) {
				return item(i).voice_str;
			}
		}
		return null;
	}

	private View rowView(String voice) {
		// A new row view is built from the adapter without a recycled view, so it shows the
		// adapter's current state rather than what is on screen.
		return list().getAdapter().getView(row(voice), null, list());
	}

	private String title(String voice) {
		return ((TextView) rowView(voice).findViewById(R.id.title)).getText().toString();
	}

	private void tap(String voice) {
		list().performItemClick(rowView(voice), row(voice), row(voice));
	}

	/**
	 * Returns the box state after the click, since performClick toggles it.
	 */
	private boolean check(String voice, int box) {
		CheckBox check = rowView(voice).findViewById(box);
		check.performClick();
		return check.isChecked();
	}
}
