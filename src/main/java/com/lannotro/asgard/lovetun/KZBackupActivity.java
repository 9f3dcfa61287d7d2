/*
 * Backs up and restores per-app flags and settings for seven fixed app codes. On send, a uuid from
 * KZBackup.get_uuid is split into an 18-character ID and an 8-character password. make_data then
 * writes tab-separated text files of enabled voices, purchased addons and selected preference
 * keys, and zips them with the password into love_tun.dat in the files directory; the archive is
 * passed to uploadZIP and the two codes are shown to the user. On receive, the typed codes are
 * rebuilt into a uuid, the archive is fetched through check_download and start_download, unzipped
 * over the same directory and replayed by restore_data and restore_prefs, after which
 * complete_download is called. Each remote step runs in an AsyncTask whose onPostExecute picks the
 * dialog, and the front view is shown when a send or receive starts and hidden when a dialog
 * appears.
 */
package com.lannotro.asgard.lovetun;

import LanvaVan.KZBackup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackupActivity extends Activity {

    /**
     * Base name of the archive: sending and receiving both use g_file_path plus this name plus
     * ".dat", and the same name is passed to the KZBackup upload and download calls.
     */
    private String g_send_file_name="love_tun";
    /**
     * Set in onCreate to the private files directory with a trailing slash, so file names can be
     * appended directly.
     */
    private String g_file_path;
    /**
     * Holds the most recently created dialog so that its button listeners can dismiss it.
     */
    private A_DialogAlert g_dialog;

    /**
     * App codes processed in this order by make_data and restore_data; restore_prefs relies on
     * each of them containing exactly one underscore.
     */
    ArrayList<String> app_code_arr = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzbackup_layout);

        g_file_path = getFilesDir() + "/";

        app_code_arr.add("love_a");
        app_code_arr.add("love_b");
        app_code_arr.add("love_c");
        app_code_arr.add("love_d");
        app_code_arr.add("love_e");
        app_code_arr.add("love_f");
        app_code_arr.add("love_g");

        front_end_appear(false);
    }

    public void on_click_send(View v) {
        front_end_appear(true);
        init_send_data();
    }

    /**
     * Toggles R.id.front in whichever layout is current, so both kzbackup_layout and
     * kzbackup_pass_layout must contain that id or findViewById returns null here.
     */
    private void front_end_appear(boolean flg) {
        View front = (View)findViewById(R.id.front);
        front.setVisibility(flg ? View.VISIBLE : View.GONE);
    }

    public void on_click_recieve(View v) {
        // The buttons are looked up after setContentView, since findViewById searches only the
        // current layout.
        setContentView(R.layout.kzbackup_pass_layout);
        front_end_appear(false);

        Button input_button = (Button)findViewById(R.id.input_button);
        Button cancel_button = (Button)findViewById(R.id.cancel_button);

        input_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                on_click_input();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                on_click_cancel();
            }
        });
    }

    //保存するファイルを作って、送信する
    private void init_send_data() {
        // Fetches a uuid off the main thread; "failed" is the sentinel for both a null response
        // and a missing uuid key, and onPostExecute goes on to do_send_data only when the value
        // differs from it.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                JSONObject obj = KZBackup.get_uuid();

                String uuid = "failed";

                if (obj == null) {
                    uuid = "failed";
                } else {
                    try {
                        uuid = obj.getString("uuid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return uuid;
            }

            @Override
            protected void onPostExecute(String uuid) {
                if (uuid.equals("failed")) {
                    alert(getString(R.string.data_transfer_first_data));
                } else {
                    do_send_data(uuid);
                }
            }
        }.execute("async_convert");
    }

    private void do_send_data(final String uuid) {

        // Closes the shared database before make_data clears and re-checks it once per app code.
        A_DB.close_db();

        // The Base32 form is split at fixed offsets: characters 0 to 17 become the ID and 18 to 25
        // the password, so uuidToBase32 must return at least 26 characters or substring throws.
        // on_click_input joins the two parts again in the same order.
        final String uuid_parts = KZBackup.uuidToBase32(uuid).substring(0,18);
        final String password = KZBackup.uuidToBase32(uuid).substring(18,26);

        // Builds the zip synchronously on the calling thread, so the archive already exists when
        // the upload task below reads it.
        make_data(password);

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                String status;
                String send_data_path = g_file_path + g_send_file_name + ".dat";

                // The lowercased password matches the one make_data used for the zip and the one
                // on_click_input derives from typed input.
                JSONObject obj = KZBackup.uploadZIP(send_data_path,g_send_file_name,uuid,password.toLowerCase(Locale.US));

                // A null result or a missing status key both yield "failed"; only a status of
                // exactly "success" shows the codes.
                if (obj == null) {
                    status = "failed";
                } else {
                    try {
                        status = obj.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "failed";
                    }
                }
                return status;
            }

            @Override
            protected void onPostExecute(String status) {
                if (status.equals("success")) {
                    upload_alert(uuid_parts,password);
                } else {
                    alert(getString(R.string.data_transfer_not_upload));
                }
            }
        }.execute("async_convert");
    }

    private void upload_alert(String uuid_parts,String password) {
        front_end_appear(false);

        Map<String,String> option = new HashMap<>();
        option.put("type","1.2");
        option.put("message_text_align","center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(KZBackupActivity.this, getString(R.string.attention),
                getString(R.string.data_transfer_transfer)
                        .replace("####1",uuid_parts.replace("I","8").replace("O","9"))
                        .replace("####2",password.replace("I","8").replace("O","9")),
                getString(R.string.data_transfer_complete),getString(R.string.data_transfer_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g_dialog.dismiss();
                    }
                }, null, option);
    }

    /**
     * Generic one-button notice; it hides the front view first so that view is never left visible
     * behind a result dialog.
     */
    private void alert(String message) {
        front_end_appear(false);

        Map<String,String> option = new HashMap<>();
        option.put("type","0.5");
        option.put("message_text_align","center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(KZBackupActivity.this, "お知らせ",
                message,getString(R.string.yes),null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g_dialog.dismiss();
                    }
                }, null,option);
    }

    /**
     * Writes a voice file and an addon file for each app code, plus one settings file for each
     * category that has settings, then a prefs_list.txt index, and zips them all into the .dat
     * path using the lowercased password. Every line is tab-separated and newline-terminated.
     * Voice and addon files hold key and category code, settings files hold key, value and type
     * name, and the index holds the settings file name and its category code. On a zip or IO error
     * the partial archive is deleted.
     */
    public void make_data(String password) {

        String send_data_path = g_file_path + g_send_file_name + ".dat";
        String prefs_list_str = "";

        ArrayList<String> ziparr = new ArrayList<>();

        for (String app_code : app_code_arr) {

            String voice_txt = "";
            String addon_code_txt = "";

            // Clears the database, reinitialises app data and re-checks the database for each app
            // code, in that order, before the queries below run.
            A_DB.clear_db();
            A_Data.init_app_data(KZBackupActivity.this, app_code);
            A_DB.check_db(KZBackupActivity.this);

            ArrayList<String> category = new ArrayList<>();

            SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

            Cursor c = db.query("addon_category", new String[]{"addon_type"}, null, null, null, null, null);

            // On an empty result moveToFirst leaves isAfterLast true, so the loop body is skipped.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                category.add(c.getString(c.getColumnIndex("addon_type")));
                c.moveToNext();
            }

            c.close();

            for (String code : category) {

                // init_chara_data is called for each category before the loadChara calls and the
                // category-specific tables below are used.
                A_Data.init_chara_data(KZBackupActivity.this, code);

                c = db.query("voice_collection_" + code, new String[]{"voice"}, null, null, null, null, null);
                c.moveToFirst();

                while (!c.isAfterLast()) {

                    String voice = c.getString(c.getColumnIndex("voice"));

                    Log.v("Comment", "voice:" + voice);

                    // Only voices whose stored flag is true are recorded, one voice-tab-code line
                    // each; unset keys default to false and are left out.
                    boolean flg = A_Data.loadBooleanData(KZBackupActivity.this, voice, false);

                    if (flg == true) {
                        voice_txt = voice_txt + voice + "\t" + code + "\n";
                    }

                    c.moveToNext();
                }

                c.close();

                c = db.query("addon", new String[]{"addon_code"}, "addon_code is not null and addon_type = ?", new String[]{code}, null, null, null);
                c.moveToFirst();

                while (!c.isAfterLast()) {

                    String addon_code = c.getString(c.getColumnIndex("addon_code"));

                    // Purchases are stored under an addon_purchase_ prefix, but only the bare
                    // addon code is written; restore_data adds the prefix back.
                    boolean flg = A_Data.loadBooleanData(KZBackupActivity.this, "addon_purchase_" + addon_code, false);

                    if (flg == true) {
                        addon_code_txt = addon_code_txt + addon_code + "\t" + code + "\n";
                    }

                    c.moveToNext();
                }

                c.close();

                String prefs_str = "";

                // With mylist_count 3 and no folder stored for index 1, the output has the count
                // line plus enabled and folder lines for indexes 0 and 2 only, while the count
                // line still says 3.
                int count = A_Data.loadCharaIntData(KZBackupActivity.this, "mylist_count", 0);

                if (count > 0) {

                    prefs_str = prefs_str + "mylist_count" + "\t" + count + "\t" + "Integer" + "\n";

                    for (int i = 0; i < count; i++) {

                        boolean flg = A_Data.loadCharaBooleanData(KZBackupActivity.this,"mylist_enabled"+i,false);
                        String folder = A_Data.loadCharaStringData(KZBackupActivity.this,"mylist_folder"+i,null);

                        if (folder == null) { continue; }

                        prefs_str = prefs_str + "mylist_enabled" + i + "\t" + flg + "\t" + "Boolean" + "\n";
                        prefs_str = prefs_str + "mylist_folder" + i + "\t" + folder + "\t" + "String" + "\n";
                    }
                }

                // Preferences file named after app code and category, such as love_a_xyz. Only
                // keys starting with check_list_ or fav_list_ are copied, and each value is cast
                // to boolean, so those keys must be stored as Booleans.
                SharedPreferences prefs = getSharedPreferences(app_code + "_" + code, MODE_PRIVATE);
                Map<String, ?> map = prefs.getAll();

                for (Map.Entry<String, ?> entry : map.entrySet()) {

                    String key = entry.getKey();

                    if (key.startsWith("check_list_") == false && key.startsWith("fav_list_") == false) {
                        continue;
                    }

                    if (key == null || key.equals("")) {
                        continue;
                    }

                    Object value = entry.getValue();
                    boolean enabled = (boolean) value;

                    prefs_str = prefs_str + key + "\t" + (enabled ? "true" : "false") + "\t" + "Boolean" + "\n";
                }

                // A category with no settings lines gets no file and no index entry, whereas the
                // voice and addon files are written for every app code even when empty.
                if (!prefs_str.equals("")) {

                    KZBackup.save_text_file(this, prefs_str, app_code + "_" + code + ".txt");
                    ziparr.add(g_file_path + app_code + "_" + code + ".txt");

                    prefs_list_str = prefs_list_str + app_code + "_" + code + ".txt" + "\t" + code + "\n";
                }
            }

            db.close();

            Log.v("Comment", "code:" + app_code);
            Log.v("Comment", "data:" + voice_txt);

            KZBackup.save_text_file(KZBackupActivity.this, voice_txt, app_code + "_voice_enabled.txt");
            KZBackup.save_text_file(KZBackupActivity.this, addon_code_txt, app_code + "_addon_enabled.txt");

            ziparr.add(g_file_path + app_code + "_voice_enabled.txt");
            ziparr.add(g_file_path + app_code + "_addon_enabled.txt");
        }

        KZBackup.save_text_file(KZBackupActivity.this, prefs_list_str, "prefs_list.txt");

        ziparr.add(g_file_path + "prefs_list.txt");

        try {
            File file = new File(send_data_path);
            // Deletes any earlier archive first, so a stale file from a previous run is not left
            // in place.
            file.delete();

            KZBackup.zip(ziparr, send_data_path, password.toLowerCase(Locale.US), "UTF8");

        } catch (ZipException | IOException e) {
            e.printStackTrace();
            new File(send_data_path).delete();
        }
    }

    private void on_click_input() {

        EditText secret_id = (EditText)findViewById(R.id.secret_id);
        EditText password = (EditText)findViewById(R.id.password);

        String secret = secret_id.getText().toString().replace("8","I").replace("9","O");
        String pass = password.getText().toString().replace("8","I").replace("9","O");

        if (secret.length() < 18 || pass.length() < 8
                || !secret.matches("(?i)^[ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789]+$")
                || !pass.matches("(?i)^[ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789]+$")) {

            // Input that fails the format check gets the expired-code message rather than a
            // separate format error.
            alert(getString(R.string.data_transfer_expired));

            return;
        }
        // The uuid is rebuilt from the ID followed by the lowercased password, the reverse of the
        // split in do_send_data, and that same lowercased password is used to unzip.
        do_get_data(KZBackup.uuidFromBase32(secret+pass.toLowerCase(Locale.US)),pass.toLowerCase(Locale.US));
    }

    private void on_click_cancel() {
        // Returns to the main layout, where the front view starts hidden again.
        setContentView(R.layout.kzbackup_layout);
        front_end_appear(false);
    }

    private void do_get_data(final String uuid,final String password) {

        front_end_appear(true);

        // Deletes any local archive before downloading, so an older archive cannot be unzipped in
        // place of the new one.
        final File deletefile = new File(g_file_path + g_send_file_name + ".dat");
        deletefile.delete();

        A_DB.close_db();

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A null check_download result becomes "file_not_found". Otherwise the response's
                // own status is used, and it is changed to "failed" if the download or unzip
                // fails; a JSONException is printed and leaves whatever status had already been
                // read.
                String status = "failed";
                String target_path;

                JSONObject obj = KZBackup.check_download(g_send_file_name, uuid, password);

                if (obj == null) {
                    status = "file_not_found";
                } else {

                    try {
                        status = obj.getString("status");
                        target_path = obj.getString("path");

                        if (status.equals("success")) {

                            boolean flg = KZBackup.start_download(g_file_path + g_send_file_name + ".dat", target_path);

                            if (flg) {

                                String input_path = g_file_path + g_send_file_name + ".dat";
                                String output_path = g_file_path;

                                try {
                                    // Unzips over the files directory, replacing the text files
                                    // make_data writes there, and then replays them; restore_data
                                    // therefore runs on this background thread.
                                    KZBackup.unzip(input_path, output_path, password);
                                    restore_data();
                                } catch (ZipException e) {
                                    e.printStackTrace();
                                    status = "failed";
                                }
                            } else {
                                status = "failed";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return status;
            }
            @Override
            protected void onPostExecute(String status) {

                if (status.equals("success")) {
                    // complete_download is reached only after the download, unzip and restore have
                    // all finished, and it gets the same uuid and password.
                    dl_complete(uuid,password);
                } else if (status.equals("file_not_found")) {
                    alert(getString(R.string.data_transfer_not_find_pass));
                } else {
                    alert(getString(R.string.data_transfer_not_download));
                }
            }
        }.execute("async_convert");
    }

    /**
     * Reads each app's voice and addon files as consecutive key and category pairs, matching the
     * two-column lines make_data writes, and sets each listed key to true. Keys absent from the
     * files are left unchanged, so a restore only adds flags. An odd trailing element is ignored
     * because the loop runs length / 2 times.
     */
    private void restore_data() {

        for (String app_code : app_code_arr) {

            A_Data.init_app_data(KZBackupActivity.this, app_code);

            String[] voice_arr = KZBackup.load_text_arr(KZBackupActivity.this, app_code + "_voice_enabled.txt");

            if (voice_arr != null) {
                for (int i = 0; i < voice_arr.length / 2; i++) {

                    String csv_key = voice_arr[i * 2];
                    String csv_code = voice_arr[i * 2 + 1];

                    if (csv_code == null) {
                        continue;
                    }

                    // Selects the pair's category before saving, just as make_data read each flag
                    // with its category selected.
                    A_Data.init_chara_data(KZBackupActivity.this, csv_code);

                    if (csv_key != null) {
                        A_Data.saveBooleanData(KZBackupActivity.this, csv_key, true);
                    }
                }
            }

            String[] addon_arr = KZBackup.load_text_arr(KZBackupActivity.this, app_code + "_addon_enabled.txt");

            if (addon_arr != null) {
                for (int i = 0; i < addon_arr.length / 2; i++) {

                    String csv_key = addon_arr[i * 2];
                    String csv_code = addon_arr[i * 2 + 1];

                    if (csv_code == null) {
                        continue;
                    }

                    A_Data.init_chara_data(KZBackupActivity.this, csv_code);

                    if (csv_key != null) {
                        A_Data.saveBooleanData(KZBackupActivity.this, "addon_purchase_" + csv_key, true);
                    }
                }
            }
        }

        // The index is read as file name and category pairs, and each named settings file is
        // handed to restore_prefs.
        String[] prefs_list_arr = KZBackup.load_text_arr(KZBackupActivity.this, "prefs_list.txt");

        if (prefs_list_arr != null) {
            for (int i = 0; i < prefs_list_arr.length / 2; i++) {

                String csv_key = prefs_list_arr[i * 2];
                String csv_code = prefs_list_arr[i * 2 + 1];

                if (csv_code == null || csv_key == null || csv_key.equals("")) {
                    continue;
                }

                restore_prefs(csv_code, csv_key);
            }
        }
    }

    //設定を復帰させる
    private void restore_prefs(String code_type,String save_text_path) {

        // Missing files are skipped silently. The app code is taken from the first two
        // underscore-separated parts of the file name, so love_b_xyz.txt gives love_b.
        if (new File(getFilesDir().getPath() + "/" + save_text_path).exists() == true) {

            String[] arr = KZBackup.getdata(new File(getFilesDir().getPath() + "/" + save_text_path));

            if (arr != null) {

                String[] code = save_text_path.split("_");
                String app_code = code[0] + "_" + code[1];

                A_Data.init_app_data(this, app_code);
                A_Data.init_chara_data(this, code_type);

                // Rows are key, value and type triples; types other than String, Boolean, Integer
                // and Float are skipped, and any Boolean value other than exactly "true" is saved
                // as false.
                for (int i = 0; i < arr.length / 3; i++) {

                    String csv_key = arr[i * 3];
                    String csv_val = arr[i * 3 + 1];
                    String csv_type = arr[i * 3 + 2];

                    //設定が壊れてるときはスキップ
                    if (csv_val == null || csv_key == null || csv_key.equals("") || csv_type.equals("")) {
                        continue;
                    }

                    if (csv_type.equals("String") == true) {
                        A_Data.saveCharaStringData(this, csv_key, csv_val);
                    } else if (csv_type.equals("Boolean") == true) {
                        A_Data.saveCharaBooleanData(this, csv_key, csv_val.equals("true") ? true : false);
                    } else if (csv_type.equals("Integer") == true) {
                        A_Data.saveCharaIntData(this, csv_key, Integer.parseInt(csv_val));
                    } else if (csv_type.equals("Float") == true) {
                        A_Data.saveCharaFloatData(this, csv_key, Float.parseFloat(csv_val));
                    }
                }
            }
        }
    }

    /**
     * Only a "success" status from complete_download reaches success_alert. Any other status, a
     * null response or a missing key shows the download error, even though the data has already
     * been restored by then.
     */
    private void dl_complete(final String uuid,final String password) {

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                String status = "failed";

                JSONObject obj = KZBackup.complete_download(g_send_file_name,uuid,password);

                if (obj != null) {
                    try {
                        status = obj.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return status;
            }

            @Override
            protected void onPostExecute(String status) {

                if (status.equals("success")) {
                    success_alert();
                } else {
                    alert(getString(R.string.data_transfer_not_download));
                }
            }
        }.execute("async_convert");
    }

    public void push_return(View v) {
        // Goes back to TitleView and finishes this activity, so it does not stay on the back
        // stack.
        Intent intent = new Intent(this,TitleView.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike alert, dismissing this dialog also leaves the screen through push_return.
     */
    private void success_alert() {
        front_end_appear(false);

        Map<String, String> option = new HashMap<>();
        option.put("type", "0.5");
        option.put("message_text_align", "center_vertical");

        g_dialog = new A_DialogAlert(this);

        g_dialog.dialog_message(KZBackupActivity.this, getString(R.string.attention),
                getString(R.string.data_transfer_success), getString(R.string.ok), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        push_return(null);
                    }
                }, null, option);
    }
}
