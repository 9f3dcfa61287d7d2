/*
 * Backs up and restores app data: preferences are dumped to a tab-separated text file in internal
 * storage, files are packed into AES-256 encrypted ZIP archives, and archives are uploaded to or
 * fetched from a remote HTTP service through OkHttp. read_and_save_all_preferences writes a key, a
 * value and a type per line, and getdata with restore_preference_from_csv parses that layout back
 * into typed save*Data calls. Preference stores are named from plist_name plus a caller-given
 * suffix. The network calls block the calling thread, and the JSON-returning ones give null on
 * failure. The UUID helpers convert between the canonical text form and compact encodings of its
 * 16 bytes.
 */
package LanvaVan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants; calls share no state except the files and preference
 * stores they touch.
 */
public class KZBackup {

    /**
     * Prefix for every preference store name built below and also a path segment of the server
     * directory, so changing it moves both the local stores and the remote endpoints.
     */
    public static final String plist_name = "com.lannotro.asgard.lovetun";

    private static final String KZBaseURL = "https://backup.example/";
    private static final String TAG = "KZBackup";

    /**
     * Server directory for this app; start_download appends its target_path here, and the endpoint
     * constants below are files in it.
     */
    private static final String KZDlBase = KZBaseURL + plist_name + "/";
    private static final String KZDlCheck = KZDlBase + "dl_check.php";
    private static final String KZDlComp = KZDlBase + "dl_comp.php";

    private static final String KZUploader = KZDlBase + "uploader.php";
    private static final String KZUtil = KZDlBase + "util.php";

    /**
     * Settings applied to every entry that zip adds: deflate at normal level, encrypted with AES
     * using a 256-bit key.
     */
    private static final int compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL;
    private static final int compressionMethod = Zip4jConstants.COMP_DEFLATE;
    private static final int encryptionMethod = Zip4jConstants.ENC_METHOD_AES;
    private static final int aesKeyStrength = Zip4jConstants.AES_STRENGTH_256;

    /**
     * Adds each path in src_list to the archive at output, with directories going in through
     * addFolder so their contents come along. coding must not be null, since isEmpty is called on
     * it; an empty string keeps the library's default file-name charset. The same password
     * protects every entry.
     */
    public static void zip(ArrayList<String> src_list, String output, String password, String coding) throws ZipException, IOException {

        ZipFile zipFile = new ZipFile(output);
        if(!coding.isEmpty()){
            zipFile.setFileNameCharset(coding);
        }
        ZipParameters parameters = new ZipParameters();
        // set compression method to deflate compression
        parameters.setCompressionMethod(compressionMethod);

        // Set the compression level. This value has to be in between 0 to 9
        parameters.setCompressionLevel(compressionLevel);
        // Encryption has to be switched on here, otherwise entries are stored unencrypted and the
        // method and key strength set next have no effect.
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(encryptionMethod);
        parameters.setAesKeyStrength(aesKeyStrength);
        parameters.setPassword(password);
        for(String str : src_list) {
            File loaded_file = new File(str);
            if (loaded_file.isDirectory()) {
                // Add folder to the zip file
                zipFile.addFolder(loaded_file, parameters);
            } else {
                // Add file to the zip file
                zipFile.addFile(loaded_file, parameters);
            }
        }
    }

    /**
     * Extracts every entry of zip_path into extract_path. The password is applied only when the
     * archive reports encryption, so a plain archive extracts whatever password is passed, null
     * included.
     */
    public static void unzip(String zip_path, String extract_path, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zip_path);
        // If zip file is password protected then set the password
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }

        // Extract all files
        zipFile.extractAll(extract_path);
    }



    public static void read_and_save_all_preferences(Context con, SharedPreferences sp, String save_text_path) {
        try {

            // The file is deleted first because it is then opened in append mode; without the
            // delete a second call would add lines after the old ones.
            File del_file = new File(con.getApplicationContext().getFilesDir().getPath() + '/' + save_text_path);
            del_file.delete();

            OutputStream outs;
            outs = con.getApplicationContext().openFileOutput(save_text_path, Context.MODE_APPEND);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outs, "UTF-8"));

            // Values of types other than the five checked below, such as string sets, keep an
            // empty type and are skipped.
            Map<String, ?> keys = sp.getAll();

            String value_type;

            for(Map.Entry<String, ?> entry : keys.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                value_type = "";

                if (value instanceof String) {
                    value_type = "String";
                } else if (value instanceof Integer) {
                    value_type = "Integer";
                } else if (value instanceof Float) {
                    value_type = "Float";
                } else if (value instanceof Boolean) {
                    value_type = "Boolean";
                } else if (value instanceof Long) {
                    value_type = "Long";
                }

                // Only entries with a known type are written, and empty strings are dropped too,
                // so a key holding "" is absent after a restore. Each line is key, value and type
                // separated by tabs, for example score\t42\tInteger\n for an int 42 under score.
                // Keys and values must not contain tab, CR or LF, because getdata treats these as
                // field separators.
                if (value != null && !value.equals("") && !value_type.equals("")) {
                    String res_data = String.format("%s\t%s\t%s\n", key, value, value_type);
                    writer.append(res_data);
                }
            }

            // Closing the PrintWriter flushes it and closes the underlying file stream.
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content of save_text_path in internal storage with msg encoded as UTF-8;
     * deleting and then appending gives overwrite behaviour.
     */
    public static void save_text_file(Context con, String msg, String save_text_path) {
        try {

            File del_file = new File(con.getApplicationContext().getFilesDir().getPath() + '/' + save_text_path);
            del_file.delete();

            OutputStream outs;
            outs = con.getApplicationContext().openFileOutput(save_text_path, Context.MODE_APPEND);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outs, "UTF-8"));

            writer.append(msg);
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tab-split fields from getdata, or null when the file is missing, empty or cannot
     * be read.
     */
    public static String[] load_text_arr(Context con, String save_text_path) {


        String[] dat;

        File this_app_folder = new File(con.getApplicationContext().getFilesDir().getPath() + '/' + save_text_path);
        if (this_app_folder.exists()) {
            dat = getdata(new File(con.getApplicationContext().getFilesDir().getPath() + '/' + save_text_path));
            if (dat != null) {
                return dat;
            }
        }

        return null;
    }

    /**
     * Rebuilds the store preference_name from a file written by read_and_save_all_preferences.
     * Returns false when the file is missing or getdata yields null, otherwise true, even when no
     * record had a known type.
     */
    public static boolean restore_preference_from_csv(Context con, String preference_name, String save_text_path) {

        String[] dat;

        File this_app_folder = new File(con.getApplicationContext().getFilesDir().getPath() + '/' + save_text_path);
        if (this_app_folder.exists()) {
            dat = getdata(new File(con.getApplicationContext().getFilesDir().getPath() + '/' + save_text_path));
            if (dat != null) {

                // Records are key, value, type triples
                for (int i = 0; i < dat.length / 3; i++) {
                    // Integer division drops a trailing incomplete record: 7 fields give 2 records
                    // and the seventh is ignored. Fields must stay aligned, since one missing
                    // field shifts every later triple.
                    String csv_key = dat[i * 3];
                    String csv_value = dat[i * 3 + 1];
                    String csv_type = dat[i * 3 + 2];

                    switch (csv_type) {
                        case "String":
                            // saveStringData always names the store plist_name + "_" +
                            // preference_name, while the other savers use plist_name alone for an
                            // empty name, so with an empty preference_name strings land in a
                            // different store from the other types.
                            KZBackup.saveStringData(con.getApplicationContext(), preference_name, csv_key, csv_value);
                            break;
                        case "Long":
                            // Parse errors are not caught, so a malformed number throws
                            // NumberFormatException out of this method, and keys handled earlier
                            // stay saved.
                            KZBackup.saveLongData(con.getApplicationContext(), preference_name, csv_key, Long.parseLong(csv_value));
                            break;
                        case "Boolean":
                            KZBackup.saveBooleanData(con.getApplicationContext(), preference_name, csv_key, Boolean.parseBoolean(csv_value));
                            break;
                        case "Integer":
                            KZBackup.saveIntData(con.getApplicationContext(), preference_name, csv_key, Integer.parseInt(csv_value));
                            break;
                        case "Float":
                            KZBackup.saveFloatData(con.getApplicationContext(), preference_name, csv_key, Float.parseFloat(csv_value));
                            break;
                        default:
                            break;
                    }
                }

            } else {
                return false;
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * Reads the whole file and splits it into fields, treating tab, CR and LF alike. Returns null
     * for an empty file, or on IOException after printing its stack trace.
     */
    public static String[] getdata(File csvFile) {
        String strrec[] = null;
        InputStream ins = null;
        try {
            ins = new FileInputStream(csvFile);

            // The buffer is sized from available, the byte count the stream reports as readable
            // without blocking.
            if (ins.available() == 0) {
                return null;
            }

            byte[] csvdata = new byte[ins.available()];

            while (ins.read(csvdata) != -1) ;

            String tmp = new String(csvdata);

            // Line breaks become tabs so that lines and fields split the same way, and CRLF
            // becomes two tabs. Each replace pass turns a run of n tabs into ceil(n/2), so three
            // passes collapse runs of up to eight tabs to one. For example key\tv\tString\r\n
            // becomes key\tv\tString\t, which splits into three fields because split drops
            // trailing empty strings.
            tmp = tmp.replace("\n", "\t");
            tmp = tmp.replace("\r", "\t");
            tmp = tmp.replace("\t\t", "\t");
            tmp = tmp.replace("\t\t", "\t");
            tmp = tmp.replace("\t\t", "\t");

            strrec = tmp.split("\t");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strrec;
    }


    /**
     * Writes one int into the store plist_name + "_" + tgt, or plist_name alone when tgt is empty;
     * tgt settings gives plist_name_settings. tgt must not be null, since equals is called on it.
     * apply updates memory at once and writes to disk in the background. The other int, boolean,
     * long and float helpers pick the store the same way.
     */
    public static void saveIntData(Context t,String tgt,String name, int data)
    {

        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }

        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        Editor editor_lt = data_lt.edit();
        editor_lt.putInt(name, data);
        editor_lt.apply();
    }
    public static void saveBooleanData(Context t,String tgt,String name, boolean data)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }

        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        Editor editor_lt = data_lt.edit();
        editor_lt.putBoolean(name, data);
        editor_lt.apply();
    }
    public static void saveLongData(Context t,String tgt,String name, long data)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }

        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        Editor editor_lt = data_lt.edit();
        editor_lt.putLong(name, data);
        editor_lt.apply();
    }
    public static void saveFloatData(Context t,String tgt,String name, float data)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }

        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        Editor editor_lt = data_lt.edit();
        editor_lt.putFloat(name, data);
        editor_lt.apply();
    }

    /**
     * Reads from the store saveIntData writes for the same tgt and returns def when the key is
     * absent; a key stored under another type makes getInt throw ClassCastException.
     */
    public static int loadIntData(Context t,String tgt, String name, int def)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }
        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        int data = data_lt.getInt(name, def);
        return data;
    }

    public static float loadFloatData(Context t,String tgt, String name, float def)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }
        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        float data = data_lt.getFloat(name, def);
        return data;
    }

    public static boolean loadBooleanData(Context t,String tgt, String name, boolean def)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }
        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        boolean data = data_lt.getBoolean(name, def);
        return data;
    }

    public static long loadLongData(Context t,String tgt, String name, long def)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt.equals("")) {
            data_path = plist_name;
        }
        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        long data = data_lt.getLong(name, def);
        return data;
    }


    /**
     * There is no empty-tgt case here, so an empty tgt writes to plist_name followed by an
     * underscore, and a null tgt gives a name ending in null.
     */
    public static void saveStringData(Context t,String tgt, String name, String data)
    {
        SharedPreferences data_lt = t.getSharedPreferences(plist_name + "_" + tgt, Activity.MODE_PRIVATE);
        Editor editor_lt = data_lt.edit();
        editor_lt.putString(name, data);
        editor_lt.apply();
    }

    /**
     * The bare plist_name is used only when tgt is null; an empty tgt reads plist_name plus an
     * underscore, the same store saveStringData writes. A missing key returns an empty string.
     */
    public static String loadStringData(Context t,String tgt, String name)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt == null) {
            data_path = plist_name;
        }
        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        String data = data_lt.getString(name, "");
        return data;
    }

    /**
     * Picks the store like the overload above, but the caller supplies the default.
     */
    public static String loadStringData(Context t,String tgt, String name, String def)
    {
        String data_path = plist_name + "_" + tgt;
        if(tgt == null) {
            data_path = plist_name;
        }
        SharedPreferences data_lt = t.getSharedPreferences(data_path, Activity.MODE_PRIVATE);
        String data = data_lt.getString(name, def);
        return data;
    }


    /* Upload ZIP to Server */
    public static JSONObject uploadZIP(String souce_file, String file_name, String uuid, String password){
        // Posts the file as a multipart form, with uuid and password fields, to the uploader
        // endpoint and parses the reply body as JSON. Every exception, including a reply that is
        // not JSON or a missing file, is logged and turns into null, so callers cannot tell
        // failures apart.
        try {

            File sourceFile = new File(souce_file);
            Log.d(TAG,"File...::::" + sourceFile + " : " + sourceFile.exists());

            MultipartBody.Builder buildernew = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uuid", uuid)
                    .addFormDataPart("password", password)
                    .addFormDataPart("upload_file", file_name, RequestBody.create(MediaType.parse("application/x-gzip"), sourceFile));

            RequestBody requestBody = buildernew.build();

            Request request = new Request.Builder()
                    .url(KZUploader)
                    .post(requestBody)
                    .build();

            // A new client is built per call, and execute blocks until the server answers, so this
            // must run off the main thread; Android throws NetworkOnMainThreadException otherwise.
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            // The reply is parsed whatever its HTTP status, so an error response reaches the
            // caller only as JSON or as null.
            JSONObject map = new JSONObject(response.body().string());
            return map;

        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e(TAG, "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Other Error: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Downloads KZDlBase + target_path into the local path dl_file and returns true only for a
     * successful response whose body was fully written. IOExceptions are printed and give false,
     * and a failure while writing can leave a partial file behind.
     */
    public static boolean start_download(String dl_file, String target_path){

        File downloadedFile = new File(dl_file);

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(KZDlBase + target_path)
                .addHeader("Content-Type","application/x-gzip")
                .build();
        try {
            Response response = client.newCall(request).execute();
            Log.v("Comment","message:"+response.message());

            if (response.isSuccessful()){
                // The body is streamed to the file rather than held in memory; the finally block
                // closes both the sink and the response even if writing fails.
                BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile));
                try {
                    sink.writeAll(response.body().source());
                } finally {
                    sink.close();
                    response.close();
                }
                return true;
            }
            // A response that was not successful is closed here to release its connection.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Posts uuid, password and target_file to the check endpoint and returns its JSON reply, or
     * null on a network or parse failure; the call blocks.
     */
    public static JSONObject check_download(String target_file, String uuid, String password){

        MultipartBody.Builder buildernew = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("password", password)
                .addFormDataPart("download_file", target_file);

        RequestBody requestBody = buildernew.build();

        Request request = new Request.Builder()
                .url(KZDlCheck)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            JSONObject map = new JSONObject(response.body().string());
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests an identifier from the util endpoint with the command uuid and returns the reply's
     * JSON as it is, or null on failure.
     */
    public static JSONObject get_uuid(){
        MultipartBody.Builder buildernew = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("command", "uuid");

        RequestBody requestBody = buildernew.build();

        Request request = new Request.Builder()
                .url(KZUtil)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            JSONObject map = new JSONObject(response.body().string());
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same form as check_download, posted to the completion endpoint instead.
     */
    public static JSONObject complete_download(String target_file, String uuid, String password){

        MultipartBody.Builder buildernew = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("password", password)
                .addFormDataPart("download_file", target_file);

        RequestBody requestBody = buildernew.build();

        Request request = new Request.Builder()
                .url(KZDlComp)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            JSONObject map = new JSONObject(response.body().string());
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Packs the UUID's 128 bits big-endian into 16 bytes and encodes them as URL-safe Base64
     * without line breaks. 16 bytes give 24 characters, the last two being == padding, which is
     * removed here, so the result has 22 characters. Text that is not a UUID makes fromString
     * throw IllegalArgumentException.
     */
    public static String uuidToBase64(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        String base64 = new String(Base64.encode(bb.array(), Base64.URL_SAFE | Base64.NO_WRAP));
        return base64.replaceFirst("==$", "");
    }

    /**
     * Reverses uuidToBase64 by reading the decoded bytes as two big-endian longs, most significant
     * first; fewer than 16 decoded bytes make getLong throw BufferUnderflowException.
     */
    public static String uuidFromBase64(String str) {
        byte[] bytes = Base64.decode(str, Base64.URL_SAFE);
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();
    }


    /**
     * Input case does not matter, since it is lowercased before decodeModified; the decoded bytes
     * are read as two big-endian longs like the Base64 variant.
     */
    public static String uuidFromBase32(String str) {
        str = str.toLowerCase(Locale.US);
        Base32 base32 = new Base32();
        byte[] bytes = base32.decodeModified(str);
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();
    }

    /**
     * Uses the same 16-byte layout as uuidToBase64, encodes it with Base32 and uppercases the
     * result with a fixed locale, so the output does not depend on the device language.
     */
    public static String uuidToBase32(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        Base32 base32 = new Base32();
        byte[] bytes = base32.encode(bb.array());
        String base32String = new String (bytes);
        return base32String.toUpperCase(Locale.US);
    }


    /**
     * Reads the Base58-decoded bytes as two big-endian longs; fewer than 16 bytes make getLong
     * throw BufferUnderflowException.
     */
    public static String uuidFromBase58(String str) {
        Base58 base58 = new Base58();
        byte[] bytes = base58.decode(str);
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();
    }

    /**
     * Passes the same 16-byte layout as the other encoders to Base58.
     */
    public static String uuidToBase58(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        Base58 base58 = new Base58();
        String base58String = base58.encode(bb.array());
        return new String (base58String);
    }


    /**
     * Builds the password from the first 8 characters of the uppercased Base32 form of a random
     * UUID's 16 bytes.
     */
    public static String random_password(){
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        Base32 base32 = new Base32();
        byte[] bytes = base32.encode(bb.array());
        String base32String = new String (bytes);
        return base32String.toUpperCase(Locale.US).substring(0,8);
    }

}
