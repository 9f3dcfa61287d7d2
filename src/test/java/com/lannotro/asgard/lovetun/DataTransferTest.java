/*
 * Robolectric tests of data transfer against StubServer. A backup is taken from one install's
 * preferences, then restored after a wipe of preferences, files, database and cookies, and the
 * values are compared. follow walks the path from the title picker through WebViewController's
 * page and link. transfer starts a controller directly from an id and the token found on the
 * signed-in page. Transfers end asynchronously, so alert polls the main looper until the
 * controller's dialog appears and then reads its message.
 */
package com.lannotro.asgard.lovetun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.AppServerRoute;
import stubserver.StubServer;

/**
 * The picker's backup button opens the transfer page; its backup link uploads every title's
 * data, its restore link brings it back on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransferTest {
	/**
	 * The same host as WebViewController's page, so the links on the page pass its URL check.
	 */
	private static final String HOST = "app-server.example";
	private static final String PAGE = "https://" + HOST + "/lovetunapp/";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@After
	public void tearDown() {
		// Removing the host from down keeps aServerErrorGivesTheAlert from failing the tests that
		// run after it.
		StubServer.down.remove(HOST);
	}

	@Test
	public void backupThenRestoreOnAFreshInstall() throws Exception {
		A_Data.init_app_data(context, "love_a");
		A_Data.saveBooleanData(context, "addon_purchase_a_a_2", true);
		A_Data.saveIntDataGB(context, "coins", 120);

		Activity backup = follow("ann", "Backup");
		assertEquals(KZBackupController.class, backup.getClass());
		assertEquals(context.getString(R.string.data_backup_success), alert(backup));

		// coins reading 0 after the wipe shows that the later 120 can only come from the restore.
		fresh_install();
		assertEquals(0, A_Data.loadIntDataGB(context, "coins", 0));
		Activity restore = follow("ann", "Restore");
		assertEquals(KZRestoreController.class, restore.getClass());
		assertEquals(context.getString(R.string.data_restore_success), alert(restore));
		A_Data.init_app_data(context, "love_a");
		assertTrue(A_Data.loadBooleanData(context, "addon_purchase_a_a_2"));
		assertEquals(120, A_Data.loadIntDataGB(context, "coins", 0));
		// the completion is posted with the page's session cookie
		for (int i = 0; i < 100 && !AppServerRoute.restored.contains("ann"); i++) {
			Thread.sleep(50);
		}
		assertTrue(AppServerRoute.restored.contains("ann"));
	}

	@Test
	public void restoredValuesEqualTheBackedUpOnes() throws Exception {
		A_Data.init_app_data(context, "love_a");
		A_Data.saveBooleanData(context, "rev_a_02", true);
		A_Data.saveBooleanData(context, "rev_b_03", true);
		A_Data.saveBooleanData(context, "addon_purchase_a_a_2", true);
		A_Data.saveBooleanData(context, "addon_purchase_a_b_4", true);
		A_Data.init_chara_data(context, "b");
		A_Data.saveCharaIntData(context, "mylist_count", 2);
		A_Data.saveCharaBooleanData(context, "mylist_enabled0", true);
		A_Data.saveCharaStringData(context, "mylist_folder0", "お気に入り");
		A_Data.saveCharaBooleanData(context, "mylist_enabled1", false);
		A_Data.saveCharaStringData(context, "mylist_folder1", "night");
		A_Data.saveCharaBooleanData(context, "check_list_0_rev_b_01", true);
		A_Data.saveCharaBooleanData(context, "fav_list_1_rev_b_02", false);
		A_Data.init_app_data(context, "love_b");
		A_Data.saveBooleanData(context, "kinenbi_02", true);
		A_Data.saveBooleanData(context, "addon_purchase_b_a_3", true);
		A_Data.saveIntDataGB(context, "coins", 345);
		// The token is the myhash value that the page shows to the signed-in user.
		String token = token(sign_in(PAGE, "bob"));

		assertEquals(context.getString(R.string.data_backup_success), alert(transfer(KZBackupController.class, "bob", token)));
		Map<String, Map<String, ?>> backed_up = saved();
		fresh_install();
		assertEquals(context.getString(R.string.data_restore_success), alert(transfer(KZRestoreController.class, "bob", token)));
		// Map equality means every key and value of every non-empty love_ preference file came
		// back unchanged.
		assertEquals(backed_up, saved());
		assertEquals(345, A_Data.loadIntDataGB(context, "coins", 0));
	}

	@Test
	public void checksAndFavouritesOfTheDefaultListAloneAreRestored() throws Exception {
		// no mylist folder made: the marks are on the default list 0
		A_Data.init_app_data(context, "love_a");
		A_Data.init_chara_data(context, "a");
		A_Data.saveCharaBooleanData(context, "check_list_0_rev_a_01", true);
		A_Data.saveCharaBooleanData(context, "fav_list_0_rev_a_02", true);
		String token = token(sign_in(PAGE, "fay"));

		assertEquals(context.getString(R.string.data_backup_success), alert(transfer(KZBackupController.class, "fay", token)));
		Map<String, Map<String, ?>> backed_up = saved();
		fresh_install();
		assertEquals(context.getString(R.string.data_restore_success), alert(transfer(KZRestoreController.class, "fay", token)));
		assertEquals(backed_up, saved());
	}

	@Test
	public void aWrongTokenFailsTheUnzip() throws Exception {
		A_Data.saveIntDataGB(context, "coins", 50);
		String token = token(sign_in(PAGE, "cat"));
		String other = token(sign_in(PAGE, "dan"));
		assertEquals(context.getString(R.string.data_backup_success), alert(transfer(KZBackupController.class, "cat", token)));
		// the file is found under another token, which does not open it
		AppServerRoute.files.put("lovetun/cat_" + other, AppServerRoute.files.get("lovetun/cat_" + token));
		fresh_install();
		assertEquals(context.getString(R.string.data_transfer_not_download), alert(transfer(KZRestoreController.class, "cat", other)));
		assertEquals(0, A_Data.loadIntDataGB(context, "coins", 0));
	}

	@Test
	public void aServerErrorGivesTheAlert() throws Exception {
		// With the host down, both directions end in their failure alerts rather than a success.
		StubServer.down.add(HOST);
		assertEquals(context.getString(R.string.data_transfer_not_upload), alert(transfer(KZBackupController.class, "eve", "0a1b2c")));
		assertEquals(context.getString(R.string.data_transfer_not_download), alert(transfer(KZRestoreController.class, "eve", "0a1b2c")));
	}

	/** The picker's backup button, then the host's part: the page is loaded, signed in as user, and its link labelled label followed. */
	private Activity follow(String user, String label) throws Exception {
		TitleView title = Robolectric.buildActivity(TitleView.class).setup().get();
		((ViewGroup) title.findViewById(R.id.select_buttons)).getChildAt(0).performClick();
		Intent open = shadowOf(title).getNextStartedActivity();
		WebViewController controller = Robolectric.buildActivity(WebViewController.class, open).setup().get();
		WebView web = (WebView) ((ViewGroup) controller.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView page = shadowOf(web);
		String html = sign_in(page.getLastLoadedUrl(), user);
		// The WebView does not load pages here, so the page-finished hook is called by hand to
		// make the controller keep the cookie.
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"([^\"]*)\">" + label + "<").matcher(html);
		assertTrue(link.find());
		// The link must be taken over by the app, and the controller must finish.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		assertTrue(controller.isFinishing());
		Intent next = shadowOf(controller).getNextStartedActivity();
		// Builds whichever controller the link started, from the intent that carries myid and
		// myhash.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** Signs in on the transfer page as user, as the WebView would: its cookie is kept; gives the page. */
	private String sign_in(String page, String user) throws Exception {
		// The user query parameter signs in, and the Set-Cookie header is copied into
		// CookieManager as a WebView would keep it.
		String url = page + "?user=" + user;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String html = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		CookieManager.getInstance().setCookie(url, connection.getHeaderField("Set-Cookie"));
		return html;
	}

	private static String token(String html) {
		Matcher token = Pattern.compile("myhash=([0-9a-f]+)").matcher(html);
		assertTrue(token.find());
		return token.group(1);
	}

	private Activity transfer(Class<? extends Activity> controller, String myid, String myhash) {
		Intent intent = new Intent(context, controller).putExtra("myid", myid).putExtra("myhash", myhash);
		return Robolectric.buildActivity(controller, intent).setup().get();
	}

	/** Every title's preferences (the selected character and database version aside). */
	private Map<String, Map<String, ?>> saved() {
		Map<String, Map<String, ?>> saved = new HashMap<String, Map<String, ?>>();
		for (String file : new File(context.getDataDir(), "shared_prefs").list()) {
			String name = file.replaceFirst("\\.xml$", "");
			Map<String, ?> values = new HashMap<String, Object>(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll());
			// app_chara and version_check are dropped, and only non-empty files whose names start
			// with love_ are kept, so the comparison covers the saved data alone.
			values.keySet().removeAll(Arrays.asList("app_chara", "version_check"));
			if (name.startsWith("love_") && !values.isEmpty()) {
				saved.put(name, values);
			}
		}
		return saved;
	}

	/** Waits for the transfer to end and gives the message of the alert it shows. */
	private String alert(Activity transfer) throws Exception {
		// Up to 200 × 50 ms = 10 s; the main looper runs on each pass so the controller's posted
		// UI work, its alert included, can happen.
		for (int i = 0; i < 200 && !shownBy(ShadowDialog.getLatestDialog(), transfer); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shownBy(dialog, transfer) && dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	private static boolean shownBy(Dialog dialog, Activity activity) {
		// Walks from the dialog's context through each wrapper's base context, since the dialog
		// may hold a themed wrapper around the activity rather than the activity itself.
		for (Context c = dialog == null ? null : dialog.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
			if (c == activity) {
				return true;
			}
		}
		return false;
	}

	/** As on a new device: no preferences, files or cookies. */
	private void fresh_install() {
		A_DB.clear_db();
		for (String name : new File(context.getDataDir(), "shared_prefs").list()) {
			context.deleteSharedPreferences(name.replaceFirst("\\.xml$", ""));
		}
		delete(context.getFilesDir());
		CookieManager.getInstance().removeAllCookies(null);
	}

	/**
	 * Deletes depth-first, so each directory is empty before its own delete; the folder passed in
	 * is kept.
	 */
	private static void delete(File folder) {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				delete(file);
			}
			file.delete();
		}
	}
}
