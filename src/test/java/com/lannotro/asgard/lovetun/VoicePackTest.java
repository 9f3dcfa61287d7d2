package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import stubserver.PackRoute;
import stubserver.StubServer;

/**
 * The voice-pack download and the voice-pack picker through MainActivity with the replacement
 * server up, then the download's rules: the mirrors, all hosts down, a zip that does not open, and
 * where the files land.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePackTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final File files = context.getFilesDir();
	/** A clip opened from a file, as the media info provider sees it. */
	private static final List<DataSource> FROM_A_FILE = Arrays.asList(DataSource.toDataSource("file"));
	/** Each clip prepared. */
	private List<DataSource> played;
	private SceneDriver driver;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		DataSource.setFileDescriptorTransform((fd, offset) -> "file");
		played = SceneDriver.registerMedia(1000);
	}

	@After
	public void tearDown() {
		SceneDriver.close();
		StubServer.down.clear();
		StubServer.route("apps.example", new PackRoute());
		DataSource.reset();
	}

	@Test
	public void playFirstDownloadsTheBoughtPacksThenGoesOn() throws Exception {
		open("love_a", "a_a_1");
		driver.tap(2000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.app_name), shadowOf(prompt).getTitle());
		answerYesAndWait();
		assertTrue("the bar moved", activity.findViewById(R.id.graph).getLayoutParams().width > 0);
		String[] count = ((TextView) activity.findViewById(R.id.progress_text)).getText().toString().split("/");
		assertEquals(count[1], count[0]);
		assertTrue(new File(files, "love_a/a/rev_a_14.mp3").exists());
		assertFalse("a pack not bought stays on the server", new File(files, "love_a/a/rev_a_16.mp3").exists());

		// Play now goes on: the sound check, No, the main scene, where a tap plays a downloaded voice.
		ShadowAlertDialog.reset();
		driver.tap(2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		driver.advance(2000);
		driver.tap(6001);
		driver.waitFor(Love_A_MainScene.class, 3000);
		played.clear();
		driver.tapAt(MultiSceneActivity.camera_width / 2f, MultiSceneActivity.camera_height / 2f);
		assertEquals(FROM_A_FILE, played);
	}

	@Test
	public void pickerSwitchesOwnedPacksDownloadsBoughtOnesAndOffersTheShop() throws Exception {
		open("love_b", "b_a_1");
		// the free pack's and b_a_1's voices and the shop samples, as if downloaded before
		placeVoices("select voice from voice_collection_a where addon_index <= 1", "love_b/a/");
		placeVoices("select voice_name from addon where data_url is not null", "love_b_a/sample/");
		driver.tap(2000);
		driver.advance(2000);
		driver.tap(6001);
		driver.waitFor(KinenbiMainScene.class, 3000);

		ListAdapter packs = picker().getListView().getAdapter();
		assertEquals(4, packs.getCount());
		assertEquals("おはよう", packs.getItem(1));
		assertEquals("おやすみ" + context.getString(R.string.not_purchase), packs.getItem(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, A_Data.loadIntData(context, "selected_mode_a", 0));

		// Bought in the shop but not on the device: the prompt, the download, then the switch.
		A_Data.saveBooleanData(context, "addon_purchase_b_a_2", true);
		picker();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		driver.advance(100);
		assertEquals(context.getString(R.string.download_description), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answerYesAndWait();
		assertEquals(2, A_Data.loadIntData(context, "selected_mode_a", 0));
		picker();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, A_Data.loadIntData(context, "selected_mode_a", 0));
		played.clear();
		driver.tapAt(MultiSceneActivity.camera_width / 2f, MultiSceneActivity.camera_height / 2f);
		assertEquals(FROM_A_FILE, played);

		picker();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		driver.advance(100);
		AlertDialog shop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.purchase_goto_shop), shadowOf(shop).getMessage());
		shop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.advance(100);
		assertEquals(PurchaseView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void allHostsDownShowTheNetworkAlert() throws Exception {
		StubServer.down.addAll(Arrays.asList("apps.example", "mirror01.apps.example", "mirror02.apps.example"));
		open("love_a", null);
		driver.tap(2000);
		answerYesAndWait();
		assertEquals(context.getString(R.string.dl_connection_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(new File(files, "love_a/a/rev_a_01.mp3").exists());
		assertFalse(new File(files, "temp.zip").exists());
	}

	@Test
	public void theLastMirrorServesWhenTheOthersAreDown() throws Exception {
		StubServer.down.addAll(Arrays.asList("apps.example", "mirror01.apps.example"));
		assertEquals(Arrays.asList(0, -100), download(Arrays.asList("packs/love_a/a/a_a_1.zip"), Arrays.asList((String) null)));
		assertTrue(new File(files, "love_a/a/rev_a_14.mp3").exists());
	}

	@Test
	public void aZipThatDoesNotOpenIsReported() throws Exception {
		StubServer.route("apps.example", (exchange, path) -> StubServer.send(exchange, 200, "application/zip", "not a zip".getBytes("UTF-8")));
		List<Integer> reports = download(Arrays.asList("packs/love_a/a/a_a_1.zip"), Arrays.asList((String) null));
		// the failure is the last report: no progress or finish follows it
		assertEquals(Arrays.asList(-200), reports);
		assertFalse(new File(files, "love_a/a/rev_a_14.mp3").exists());
		assertFalse(new File(files, "temp.zip").exists());
	}

	@Test
	public void packFilesLandWhereTheVoicePlayerReadsThem() throws Exception {
		String samples = files + "/love_a_b/sample/";
		assertEquals(Arrays.asList(0, 1, -100), download(Arrays.asList("packs/love_a/b/free.zip", "packs/love_a/b/sample_a_b_1.zip"),
				Arrays.asList(null, samples)));
		assertTrue(new File(files, "love_a/b/rev_b_01.mp3").exists());
		assertTrue("the album's second voice", new File(files, "love_a/b/rev_b_01b.mp3").exists());
		assertEquals(Arrays.asList("rev_b_sample_1.mp3"), Arrays.asList(new File(samples).list()));
		assertFalse(new File(files, "temp.zip").exists());

		activity = SceneDriver.start("love_a", "b").activity;
		played.clear();
		assertTrue(activity.speak_voice("rev_b_01b", false, 0, 0, true));
		assertEquals(FROM_A_FILE, played);
	}

	/** Receives A_DownloadAssist's reports in place of MultiSceneActivity.downlaod_finish. */
	public static class Reports extends ContextWrapper {
		final List<Integer> codes = new ArrayList<Integer>();

		public Reports(Context base) {
			super(base);
		}

		public void downlaod_finish(int no) {
			codes.add(no);
		}
	}

	/** Downloads as MultiSceneActivity.download_start does; the reports, up to the last one. */
	private List<Integer> download(List<String> urls, List<String> folders) throws Exception {
		Reports reports = new Reports(context);
		new A_DownloadAssist(reports, Reports.class.getMethod("downlaod_finish", int.class), new ArrayList<String>(urls),
				new ArrayList<String>(folders), files + "/temp.zip", true, "YOUR_ZIP_PASSWORD");
		for (int i = 0; i < 400 && !reports.codes.contains(-100) && !reports.codes.contains(-300)
				&& !reports.codes.contains(-200); i++) {
			Thread.sleep(25);
			idle(25);
		}
		return reports.codes;
	}

	/** Starts MainActivity on the title's title scene, from a fresh install with the pack bought. */
	private void open(String app, String bought) {
		A_Data.init_app_data(context, app);
		if (bought != null) {
			A_Data.saveBooleanData(context, "addon_purchase_" + bought, true);
		}
		driver = SceneDriver.start(app, "a");
		activity = driver.activity;
		driver.advance(3000);
	}

	/** A silent clip at files/<folder><name>.mp3 for each name that the query on love_b.db gives. */
	private void placeVoices(String query, String folder) throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(files + "/love_b.db", null, SQLiteDatabase.OPEN_READONLY);
		SceneDriver.placeSilent(db.rawQuery(query, null), folder);
		db.close();
	}

	/** Answers Yes to the download prompt and waits until the download panel has gone again. */
	private void answerYesAndWait() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View panel = activity.findViewById(R.id.progress);
		driver.advance(10);
		for (int i = 0; i < 400 && panel.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(25);
			driver.advance(100);
		}
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	/** Taps the main scene's mode button; the picker it shows. */
	private AlertDialog picker() throws Exception {
		driver.tap(2000);
		driver.advance(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void idle(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}
}
