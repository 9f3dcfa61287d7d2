/*
 * Builds a backup archive of per-app settings and uploads it as soon as the activity is created.
 * onCreate reads the myid and myhash extras, fills app_code_arr and calls do_send_data.
 * do_send_data closes A_DB and runs make_data on the UI thread, which writes tab-separated text
 * files into the files directory and zips them into one .dat file, passing the lower-cased hash to
 * KZBackup.zip. It then starts MyTask, which runs uploadZIP in the background and hands the
 * server's status string to a callback that shows a success or a failure dialog; either dialog
 * finishes the activity when dismissed.
 */
package com.lannotro.asgard.lovetun;

import LanvaVan.KZBackup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackupController extends Activity {
	final private String KZUploader = "https://app-server.example/lovetunapp/api-upload/";
	/**
	 * Files-directory path with a trailing slash; set in onCreate and used as the prefix for every
	 * text file and the .dat archive, so make_data depends on it being set first.
	 */
	public String g_file_path;
	private A_DialogAlert g_dialog;
	public String app_title = "lovetun";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kzprogress_layout);

		// The launching intent must carry extras holding myid and myhash.
		String myid = getIntent().getExtras().getString("myid");
		String myhash = getIntent().getExtras().getString("myhash");
		g_file_path = getFilesDir() + "/";

		// make_data visits apps in this order, and each code prefixes the text file names and the
		// preference file names, so the list must be filled before do_send_data runs.
		app_code_arr.add("love_a");
		app_code_arr.add("love_b");
		app_code_arr.add("love_c");
		app_code_arr.add("love_d");
		app_code_arr.add("love_e");
		app_code_arr.add("love_f");
		app_code_arr.add("love_g");
		do_send_data(myid, myhash);
	}

	private void do_send_data(String myid, String myhash) {
		A_DB.close_db();
		// make_data runs synchronously on the UI thread, so the archive is on disk before the task
		// is queued; only the upload runs in the background.
		make_data(myhash);

		Param param = new Param();
		param.send_data_path = g_file_path + app_title + ".dat";
		param.myid = myid;
		param.myhash = myhash;
		param.app_title = app_title;

		MyTask task = new MyTask(this);

		task.setOnCallBack(new MyTask.CallBackTask() {
			@Override
			public void CallBack(String result) {
				super.CallBack(result);
				// Any value other than "success", including the "failed" that MyTask returns for a
				// null response or a missing status key, shows the not-uploaded message.
				if (result.equals("success")) {
					success_alert();
				} else {
					alert(getString(R.string.data_transfer_not_upload));
				}
			}
		});
		task.execute(param);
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

	/**
	 * Example lines: a voice file holds "voice\tcategory", an addon file "addon_code\tcategory", a
	 * category prefs file "key\tvalue\tType", and prefs_list.txt
	 * "<app_code>_<category>.txt\tcategory".
	 */
	public void make_data(String myhash) {
		Context context = this;
		String send_data_path = g_file_path + app_title + ".dat";
		String prefs_list_str = "";
		ArrayList<String> ziparr = new ArrayList<>();

		for (String app_code : app_code_arr) {
			String voice_txt = "";
			String addon_code_txt = "";

			A_DB.clear_db();
			A_Data.init_app_data(context, app_code);
			A_DB.setDatabase(context);
			// The current chara code is saved here because init_chara_data is called for each
			// category below; it is put back at the end of this app's pass.
			String chara_backup = A_Data.get_chara_code(context);
			A_DB.check_db(context);

			// Categories come from the addon_type column; each one names a
			// voice_collection_<category> table and a preferences file <app_code>_<category>.
			ArrayList<String> category = new ArrayList<>();
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

			Cursor c = db.query("addon_category", new String[]{"addon_type"},
					null, null, null, null, null);
			// On an empty result isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				category.add(c.getString(c.getColumnIndex("addon_type")));
				c.moveToNext();
			}
			c.close();

			for (String code : category) {
				A_Data.init_chara_data(context, code);
				c = db.query("voice_collection_" + code,
						new String[]{"voice"}, null, null, null, null, null);
				c.moveToFirst();

				while (!c.isAfterLast()) {
					String voice = c.getString(c.getColumnIndex("voice"));
					boolean flg = A_Data.loadBooleanData(context, voice, false);
					if (flg) {
						voice_txt += voice + "\t" + code + "\n";
					}
					c.moveToNext();
				}
				c.close();

				c = db.query("addon", new String[]{"addon_code"},
						"addon_code is not null and addon_type = ?", new String[]{code}, null, null, null);
				c.moveToFirst();

				while (!c.isAfterLast()) {
					String addon_code = c.getString(c.getColumnIndex("addon_code"));
					boolean flg = A_Data.loadBooleanData(context, "addon_purchase_" + addon_code, false);
					if (flg) {
						addon_code_txt += addon_code + "\t" + code + "\n";
					}
					c.moveToNext();
				}
				c.close();

				String prefs_str = "";

				// Worked case: a count of 2 where only mylist_folder0 is set writes three lines:
				// the count, then mylist_enabled0 and mylist_folder0; index 1 is skipped.
				int count = A_Data.loadCharaIntData(context, "mylist_count", 0);
				if (count > 0) {
					prefs_str += "mylist_count" + "\t" + count + "\t" + "Integer" + "\n";
					for (int i = 0; i < count; i++) {
						boolean flg = A_Data.loadCharaBooleanData(context,
								"mylist_enabled" + i, false);
						String s = A_Data.loadCharaStringData(context,
								"mylist_folder" + i, null);
						if (s != null) {
							prefs_str += "mylist_enabled" + i + "\t" + flg
									+ "\t" + "Boolean" + "\n";
							prefs_str += "mylist_folder" + i + "\t" + s + "\t"
									+ "String" + "\n";
						}
					}
				}

				// Only check_list_ and fav_list_ keys are copied, and their values are cast to
				// boolean, so those keys must hold Boolean values.
				SharedPreferences prefs = context.getSharedPreferences(app_code + "_" + code, Context.MODE_PRIVATE);
				Map<String, ?> map = prefs.getAll();
				for (Map.Entry<String, ?> entry : map.entrySet()) {
					String key = entry.getKey();
					if (key.startsWith("check_list_") || key.startsWith("fav_list_")) {
						if(key != null && !key.equals("")) {
							Object value = entry.getValue();
							prefs_str += key + "\t" + ((boolean) value ? "true" : "false") + "\t" + "Boolean" + "\n";
						}
					}
				}

				// A category file is written and listed only if it produced at least one line.
				if (!prefs_str.equals("")) {
					KZBackup.save_text_file(context, prefs_str, app_code + "_" + code + ".txt");
					ziparr.add(g_file_path + app_code + "_" + code + ".txt");
					prefs_list_str += app_code + "_" + code + ".txt" + "\t" + code + "\n";
				}
			}

			db.close();
			// The voice and addon files are written for every app even when empty, so each app
			// always adds these two archive entries.
			KZBackup.save_text_file(context, voice_txt, app_code + "_voice_enabled.txt");
			KZBackup.save_text_file(context, addon_code_txt, app_code + "_addon_enabled.txt");

			ziparr.add(g_file_path + app_code + "_voice_enabled.txt");
			ziparr.add(g_file_path + app_code + "_addon_enabled.txt");

			A_Data.init_chara_data(context, chara_backup);
		}

		ziparr.add(g_file_path + "prefs_list.txt");
		KZBackup.save_text_file(context, prefs_list_str, "prefs_list.txt");


		//コイン
		int all_pt = A_Data.loadIntDataGB(context, "coins", 0);
		KZBackup.save_text_file(context, "" + all_pt, "coins.txt");
		ziparr.add(g_file_path + "coins.txt");

		try {
			File send_file = new File(send_data_path);
			// Any old archive is deleted first. If zipping throws, the partial archive is deleted
			// and do_send_data still goes on to start the upload.
			send_file.delete();
			KZBackup.zip(ziparr, send_data_path,
					myhash.toLowerCase(Locale.US), "UTF8");
		} catch (ZipException | IOException e1) {
			e1.printStackTrace();
			new File(send_data_path).delete();
		}
	}

	/**
	 * Overload taking a View so it can serve as a click handler; both forms just finish the
	 * activity.
	 */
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
				getString(R.string.data_backup_success), getString(R.string.ok),
				null, new View.OnClickListener() {
					public void onClick(View v) {
						g_dialog.dismiss();
						push_return();
					}
				}, null, option);
	}

	/**
	 * Filled in onCreate; field initialisers run at construction, so the list exists before
	 * onCreate adds to it.
	 */
	ArrayList<String> app_code_arr = new ArrayList<String>();

	/**
	 * Runs uploadZIP off the main thread and passes the status to the callback on the main thread;
	 * setOnCallBack must be called before execute because onPostExecute calls the callback
	 * directly.
	 */
	private static class MyTask extends AsyncTask<Param, Void, String> {
		private WeakReference<KZBackupController> activityReference;
		private CallBackTask callbacktask;

		MyTask(KZBackupController context) {
			activityReference = new WeakReference<KZBackupController>(context);
		}

		@Override
		protected String doInBackground(Param... params) {
			Param param = params[0];
			KZBackupController activity = activityReference.get();
			JSONObject json = activity.uploadZIP(
					param.send_data_path,
					param.app_title,
					param.myid,
					param.myhash);
			if (json == null) {
				return "failed";
			} else {
				// Stays "failed" when the JSON has no status key.
				String status = "failed";
				try {
					status = json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return status;
			}
		}

		@Override
		protected void onPostExecute(String result) {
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
	 * Carries the values from do_send_data to the task.
	 */
	class Param {
		String myid;
		String myhash;
		String send_data_path;
		String app_title;
	}

	/**
	 * Posts a multipart form with command, folder (the app_title field), user_login, user_token
	 * and the archive as upload_file under the name file_name, then returns the parsed JSON body,
	 * or null on any exception.
	 */
	public JSONObject uploadZIP(String souce_file, String file_name, String myid, String myhash) {
		try {
			File sourceFile = new File(souce_file);

			MultipartBody.Builder buildernew = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("command", "upload")
					.addFormDataPart("folder", app_title)
					.addFormDataPart("user_login", myid)
					.addFormDataPart("user_token", myhash)
					.addFormDataPart(
							"upload_file",
							file_name,
							RequestBody
									.create(MediaType
													.parse("application/x-gzip"),
											sourceFile));


			RequestBody requestBody = buildernew.build();

			Request request = new Request.Builder()
					.url(KZUploader)
					.post(requestBody).build();


			OkHttpClient client = new OkHttpClient();
			Response response = client.newCall(request).execute();

			// The body is parsed whatever the HTTP status; a non-JSON body throws JSONException,
			// which the generic catch turns into null.
			JSONObject json = new JSONObject(response.body().string());
			return json;
		}catch (UnknownHostException | UnsupportedEncodingException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		// Back-key presses are swallowed so the user cannot leave while the transfer runs; all
		// other keys go to the default handling.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
