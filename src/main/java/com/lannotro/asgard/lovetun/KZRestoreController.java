/*
 * Downloads a user's backup archive and writes its contents back into the app's settings. onCreate
 * reads myid and myhash and fills app_code_arr; do_get_data then deletes any old .dat file, closes
 * A_DB and starts MyTask. In the background, MyTask downloads the archive from a URL built from
 * both ids, unzips it into the files directory using the hash and calls restore_data. restore_data
 * reads the voice, addon, prefs-list and coin text files and saves their values through A_Data.
 * Back on the main thread, success posts restore_complete and shows a success dialog, and failure
 * shows an error dialog; every dialog finishes the activity.
 */
package com.lannotro.asgard.lovetun;

import LanvaVan.KZBackup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class KZRestoreController extends Activity {
	private A_DialogAlert g_dialog;
	public String myid;
	public String myhash;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kzprogress_layout);

		// The launching intent must carry extras holding myid and myhash.
		myid = getIntent().getExtras().getString("myid");
		myhash = getIntent().getExtras().getString("myhash");

		// These codes must match the backup side, because restore_data looks for
		// <app_code>_voice_enabled.txt and <app_code>_addon_enabled.txt for each one.
		app_code_arr.add("love_a");
		app_code_arr.add("love_b");
		app_code_arr.add("love_c");
		app_code_arr.add("love_d");
		app_code_arr.add("love_e");
		app_code_arr.add("love_f");
		app_code_arr.add("love_g");

		do_get_data();
	}

	private void do_get_data() {
		String file_path = getFilesDir() + "/";
		String folder = "lovetun";
		// The path ends in <folder>/<myid>_<myhash>; for example, myid "u1" and myhash "ab" give
		// .../user_data/<folder>/u1_ab.
		String KZDownloader = "https://app-server.example/wp-content/uploads/user_data/"
				+ folder
				+ "/"
				+ myid
				+ "_"
				+ myhash;
		// Removes any archive left from an earlier run before the download writes to the same
		// path.
		File delete_file = new File(file_path + folder + ".dat");
		delete_file.delete();

		A_DB.close_db();

		Param param = new Param();
		param.download_url = KZDownloader;
		param.file_path = file_path;
		param.app_title = folder;
		param.myhash = myhash;
		MyTask task = new MyTask(this);

		task.setOnCallBack(new MyTask.CallBackTask() {
			@Override
			public void CallBack(String result) {
				super.CallBack(result);
				// Only "success" triggers the restore-complete notice and the success dialog.
				if (result.equals("success")) {
					restore_complete();
					success_alert();
				}else if(result.equals("file_not_found")) {
					alert(getString(R.string.data_transfer_not_find_pass));
				}else{
					alert(getString(R.string.data_transfer_not_download));
				}
			}
		});
		task.execute(param);
	}

	/**
	 * Blocking call meant for the background thread. It returns true only when the response is 2xx
	 * and the body was written to dl_file; a non-2xx response or an IOException returns false. The
	 * response is closed on both paths.
	 */
	public boolean start_download(String dl_file, String target_url) {
		boolean flg = false;
		File downloadedFile = new File(dl_file);
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(target_url)
				.addHeader("Content-Type", "application/x-gzip")
				.build();

		try {
			Response response = client.newCall(request).execute();

			Log.v("Comment", "message:" + response.message());

			if(response.isSuccessful()){
				// The sink is closed in finally, so the file is released even if writeAll throws;
				// that IOException reaches the outer catch and flg stays false.
				BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile));
				try {
					sink.writeAll(response.body().source());
				} finally {
					sink.close();
					response.close();
				}
				flg = true;
			} else {
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flg;
	}


	/**
	 * Posts an empty form in the background through run, so the stored cookie is sent, and only
	 * logs the reply.
	 */
	private void restore_complete() {
		new MyAsyncTask() {

			@Override
			protected String doInBackground(Void... params) {
				String res = null;
				try {
					FormBody.Builder builder = new FormBody.Builder()
							;
					RequestBody post = builder
							.build();
					res = run("https://app-server.example/lovetunapp/api_restorecomplete/", post);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					Log.v("Comment", "Success:" + result);
				} catch (NullPointerException e) {
					Log.v("Comment", "error3");
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Sends the POST synchronously with a client whose cookie jar ignores response cookies and
	 * attaches one cookie parsed from the stored userinfo_cookie string. It returns the body text
	 * and throws IOException on network failure.
	 */
	public String run(String url, RequestBody post) throws IOException {
		Request request = new Request.Builder()
				.url(url)
				.post(post)
				.build();

		OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {

			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {

				String strCookie = A_Data.loadString(KZRestoreController.this, "userinfo_cookie", "");
				// An empty stored string means the request carries no cookie.
				if(!strCookie.isEmpty()) {
					return Arrays.asList(Cookie.parse(url, strCookie));
				}

				return Collections.emptyList();
			}
		}).build();

		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	public void push_return(View v) {
		push_return();
	}

	public void push_return() {
		finish();
	}

	private void success_alert() {
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.5");
		option.put("message_text_align", "center_vertical");
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this,
				getString(R.string.attention),
				getString(R.string.data_restore_success), getString(R.string.ok),
				null, new View.OnClickListener() {
					public void onClick(View v) {
						g_dialog.dismiss();
						push_return();
					}
				}, null, option);
	}

	private void alert(String str) {
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.5");
		option.put("message_text_align", "center_vertical");
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this,
				getString(R.string.attention),
				str, getString(R.string.yes),
				null, new View.OnClickListener() {
					public void onClick(View v) {
						g_dialog.dismiss();
						push_return();
					}
				}, null, option);
	}

	ArrayList<String> app_code_arr = new ArrayList<String>();

	/**
	 * Runs on MyTask's background thread. The voice and addon files come back as flat arrays of
	 * key, category pairs; for example, ["v01","c1","v02","c2"] gives two pairs, and an odd
	 * trailing element is ignored. Each pair switches to its category and sets the flag to true;
	 * flags missing from the file are left untouched.
	 */
	private void restore_data() {
		Context context = this;

		for(String app_code : app_code_arr) {
			A_Data.init_app_data(context, app_code);
			String chara_backup = A_Data.get_chara_code(context);
			String[] voice_arr = KZBackup.load_text_arr(context, app_code + "_voice_enabled.txt");
			if(voice_arr != null) {
				for (int i = 0; i < voice_arr.length / 2; i++) {
					String csv_key = voice_arr[i * 2];
					String csv_code = voice_arr[i * 2 + 1];
					if (csv_code != null) {
						A_Data.init_chara_data(context, csv_code);
						if(csv_key != null) A_Data.saveBooleanData(context, csv_key, true);
					}
				}
			}

			String[] addon_arr = KZBackup.load_text_arr(context, app_code + "_addon_enabled.txt");
			if(addon_arr != null) {
				for (int i = 0; i < addon_arr.length / 2; i++) {
					String csv_key = addon_arr[i * 2];
					String csv_code = addon_arr[i * 2 + 1];
					if (csv_code != null) {
						A_Data.init_chara_data(context, csv_code);
						if(csv_key != null) A_Data.saveBooleanData(context, "addon_purchase_" + csv_key, true);
					}
				}
			}
			// Puts back the chara code saved before this app's pairs switched categories.
			A_Data.init_chara_data(context, chara_backup);
		}

		// Each pair is a file name then a category, as written by the backup side; both go to
		// restore_prefs.
		String[] prefs_list_arr = KZBackup.load_text_arr(context, "prefs_list.txt");
		if(prefs_list_arr != null) {
			for (int i = 0; i < prefs_list_arr.length / 2; i++) {

				String csv_key = prefs_list_arr[i * 2];
				String csv_code = prefs_list_arr[i * 2 + 1];

				if (csv_code != null) {
					if (csv_key != null && !csv_key.equals("")) {
						restore_prefs(csv_code, csv_key);
					}
				}
			}
		}

		//コイン
		String[] coins = KZBackup.load_text_arr(context, "coins.txt");
		// The first entry of coins.txt holds the saved total.
		if (coins != null && coins.length > 0) {
			A_Data.saveIntDataGB(context, "coins", Integer.parseInt("" + coins[0]));
		}
	}

	/**
	 * The app code is taken from the first two underscore-separated parts of the file name, so
	 * "love_a_c1.txt" gives "love_a"; this relies on app codes containing exactly one underscore.
	 * A missing file or a null array restores nothing.
	 */
	private void restore_prefs(String code_type, String save_text_path) {
		Context context = this;
		final File file = new File(getFilesDir().getPath() + "/" + save_text_path);
		if (file.exists()) {
			String[] arr = KZBackup.getdata(file);
			if (arr != null) {
				String[] code = save_text_path.split("_");
				String app_code = code[0] + "_" + code[1];

				A_Data.init_app_data(context, app_code);
				String chara_backup = A_Data.get_chara_code(context);

				A_Data.init_chara_data(context, code_type);
				// The array holds key, value, type triples; for example, "mylist_count", "2",
				// "Integer" calls saveCharaIntData with 2. Unknown types are skipped, and the
				// backup side writes only String, Boolean and Integer.
				for (int i = 0; i < arr.length / 3; i++) {

					String csv_key = arr[i * 3];
					String csv_val = arr[i * 3 + 1];
					String csv_type = arr[i * 3 + 2];

					if (csv_val != null) {
						if (csv_key != null && !csv_key.equals("")) {
							if (!csv_type.equals("")) {
								if (csv_type.equals("String")) {
									A_Data.saveCharaStringData(context, csv_key,
											csv_val);
								} else if (csv_type.equals("Boolean")) {
									A_Data.saveCharaBooleanData(context, csv_key,
											csv_val.equals("true"));
								} else if (csv_type.equals("Integer")) {
									A_Data.saveCharaIntData(context, csv_key,
											Integer.parseInt(csv_val));
								} else if (csv_type.equals("Float")) {
									A_Data.saveCharaFloatData(context, csv_key,
											Float.parseFloat(csv_val));
								}
							}
						}
					}
				}

				A_Data.init_chara_data(context, chara_backup);
			}
		}
	}

	private static class MyTask extends AsyncTask<Param, Void, String> {
		private WeakReference<KZRestoreController> activityReference;
		private CallBackTask callbacktask;

		MyTask(KZRestoreController context) {
			activityReference = new WeakReference<KZRestoreController>(context);
		}

		@Override
		protected String doInBackground(Param... params) {
			KZRestoreController activity = activityReference.get();
			Param param = params[0];
			String status = "success";
			// Download, unzip and restore all run on this thread; restore_data runs only when
			// unzipping succeeds, and a ZipException or a failed download yields "failed".
			boolean flg = activity.start_download(param.file_path + param.app_title + ".dat", param.download_url);

			if(flg) {
				String input_path = param.file_path
						+ param.app_title + ".dat";
				String output_path = param.file_path;
				try {
					KZBackup.unzip(input_path, output_path, param.myhash);
					activity.restore_data();
				} catch (ZipException e) {
					e.printStackTrace();
					status = "failed";
				}
			}else{
				status = "failed";
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			// setOnCallBack must be called before execute, because the callback is called here
			// directly.
			callbacktask.CallBack(result);
		}

		public void setOnCallBack(CallBackTask _cbj) {
			callbacktask = _cbj;
		}

		/**
		 * Base callback with an empty body; callers override CallBack.
		 */
		public static class CallBackTask {

			public void CallBack(String result) {

			}
		}
	}

	/**
	 * Carries the download settings from do_get_data to the task.
	 */
	class Param {
		String myhash;
		String download_url;
		String file_path;
		String app_title;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		// Back-key presses are swallowed while the restore runs; other keys go to the default
		// handling.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
