/*
 * Wraps SharedPreferences in static save and load calls spread over three files: "local", a file
 * named by the app code kept in "local", and a file named by the app code and character code
 * joined with "_". init_app_data chooses the app file and init_chara_data, which writes into that
 * app file, chooses the character; both codes are read again on every call, so the per-app and
 * per-character calls follow whatever codes are current. Load overloads without a default fall
 * back to 0, false, 0f or "", and every save uses commit().
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A_Data
 */
public class A_Data
{
    /**
     * (アプリの設定初期化)
     *
     *
     *
     */
    public static void init_app_data( Context context, String store_name )
    {
        // The app code is stored in "local" under "preferences"; saveString with that key would
        // overwrite it and move every per-app and per-character call to another file.
        SharedPreferences.Editor editor = context.getSharedPreferences( "local", Context.MODE_PRIVATE ).edit();
        editor.putString( "preferences", store_name );
        editor.commit();
    }


    /**
     * (アプリデータコード取得)
     *
     *
     *
     */
    public static String get_app_code( Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        String value = pref.getString( "preferences", "" );


        return value;
    }


    /**
     * (アプリ設定初期化)
     *
     *
     *
     */
    public static void init_chara_data( Context context, String char_name )
    {
        // Written into the current app file, so each app code keeps its own character code and
        // init_app_data has to run first.
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE ).edit();
        editor.putString( "app_chara", char_name );
        editor.commit();
    }


    /**
     * (キャクターデータコード取得)
     *
     *
     *
     */
    public static String get_chara_code( Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        String value = pref.getString( "app_chara", "" );


        return value;
    }


    /**
     * (アプリ設定初期化)
     *
     *
     *
     */
    public static void init_title( Context context, String title )
    {
        // MyApplication stores the app name here at start. It goes in "local", so it does not
        // depend on the app code.
        SharedPreferences.Editor editor = context.getSharedPreferences( "local", Context.MODE_PRIVATE ).edit();
        editor.putString( "preferences_title", title );
        editor.commit();
    }


    /**
     * (アプリタイトル取得)
     *
     *
     *
     */
    public static String get_title( Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        // Returns "" when no title has been stored.
        String value = pref.getString( "preferences_title", "" );


        return value;
    }


    /**
     * (アプリint値保存)
     *
     *
     *
     */
    public static void saveIntData( Context context, String save_name, int flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE ).edit();
        // commit() writes to disk before returning; its success result is ignored here.
        editor.putInt( save_name, flg );
        editor.commit();
    }


    /**
     * (アプリBOOL値保存)
     *
     *
     *
     */
    public static void saveBooleanData( Context context, String save_name, boolean flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE ).edit();
        editor.putBoolean( save_name, flg );
        editor.commit();
    }


    /**
     * (アプリint値ロード)
     *
     *
     *
     */
    public static int loadIntData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // A key must be read with the type it was saved with; getInt on a key that holds a string
        // throws ClassCastException.
        int value = pref.getInt( load_name, 0 );


        return value;
    }


    /**
     * (アプリBOOL値ロード)
     *
     *
     *
     */
    public static boolean loadBooleanData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // A missing key reads as false, which looks the same as a saved false.
        boolean value = pref.getBoolean( load_name, false );


        return value;
    }


    /**
     * (アプリBOOL値ロード)
     *
     *
     *
     */
    public static boolean loadBooleanData( Context context, String load_name, boolean not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // A key never saved returns not_str unchanged, e.g. passing true makes an unsaved flag
        // read as true.
        boolean value = pref.getBoolean( load_name, not_str );


        return value;
    }


    /**
     * (アプリint値ロード)
     *
     *
     *
     */
    public static int loadIntData( Context context, String load_name, int not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // Same fallback rule for ints, e.g. not_str 3 gives 3 for a key never saved.
        int value = pref.getInt( load_name, not_str );


        return value;
    }


    /**
     * (アプリfloat値保存)
     *
     *
     *
     */
    public static void saveFloatData( Context context, String save_name, float flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE ).edit();
        editor.putFloat( save_name, flg );
        editor.commit();
    }


    /**
     * (アプリfloat値ロード)
     *
     *
     *
     */
    public static float loadFloatData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // A missing key reads as 0f, the same as a saved zero.
        float value = pref.getFloat( load_name, 0f );


        return value;
    }


    /**
     * (アプリfloat値ロード)
     *
     *
     *
     */
    public static float loadFloatData( Context context, String load_name, float not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        float value = pref.getFloat( load_name, not_str );


        return value;
    }


    /**
     * (アプリstring値保存)
     *
     *
     *
     */
    public static void saveStringData( Context context, String save_name, String data_name )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE ).edit();
        editor.putString( save_name, data_name );
        editor.commit();
    }


    /**
     * (アプリstring値ロード)
     *
     *
     *
     */
    public static String loadStringData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // The "" fallback cannot be told apart from a saved empty string; the three-argument form
        // lets the caller pick a distinct fallback.
        String value = pref.getString( load_name, "" );


        return value;
    }


    /**
     * (アプリstring値ロード)
     *
     *
     *
     */
    public static String loadStringData( Context context, String load_name, String not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ), Context.MODE_PRIVATE );
        // When not_str is null, a missing key returns null.
        String value = pref.getString( load_name, not_str );


        return value;
    }


    /**
     * (アプリint値保存)
     *
     *
     *
     */
    public static void saveCharaIntData( Context context, String save_name, int flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE ).edit();
        // The file name joins both codes, e.g. app code "app1" and character "c1" select
        // "app1_c1", so each pair of codes has its own file.
        editor.putInt( save_name, flg );
        editor.commit();
    }


    /**
     * (アプリBOOL値保存)
     *
     *
     *
     */
    public static void saveCharaBooleanData( Context context, String save_name, boolean flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE ).edit();
        editor.putBoolean( save_name, flg );
        editor.commit();
    }


    /**
     * (アプリint値ロード)
     *
     *
     *
     */
    public static int loadCharaIntData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        // Values saved for one character are not seen after init_chara_data switches to another,
        // since the file name changes with the character code.
        int value = pref.getInt( load_name, 0 );


        return value;
    }


    /**
     * (アプリBOOL値ロード)
     *
     *
     *
     */
    public static boolean loadCharaBooleanData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        boolean value = pref.getBoolean( load_name, false );


        return value;
    }


    /**
     * (アプリBOOL値ロード)
     *
     *
     *
     */
    public static boolean loadCharaBooleanData( Context context, String load_name, boolean not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        boolean value = pref.getBoolean( load_name, not_str );


        return value;
    }


    /**
     * (アプリint値ロード)
     *
     *
     *
     */
    public static int loadCharaIntData( Context context, String load_name, int not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        // Same fallback rule as loadIntData, applied to the character file.
        int value = pref.getInt( load_name, not_str );


        return value;
    }


    /**
     * (アプリchara_float値保存)
     *
     *
     *
     */
    public static void saveCharaFloatData( Context context, String save_name, float flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE ).edit();
        editor.putFloat( save_name, flg );
        editor.commit();
    }


    /**
     * (アプリchara_float値ロード)
     *
     *
     *
     */
    public static float loadCharaFloatData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        float value = pref.getFloat( load_name, 0f );


        return value;
    }


    /**
     * (アプリchara_float値ロード)
     *
     *
     *
     */
    public static float loadCharaFloatData( Context context, String load_name, float not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        float value = pref.getFloat( load_name, not_str );


        return value;
    }


    /**
     * (アプリstring値保存)
     *
     *
     *
     */
    public static void saveCharaStringData( Context context, String save_name, String data_name )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE ).edit();
        // Saving null with putString removes the key, after which the loads return their fallback.
        editor.putString( save_name, data_name );
        editor.commit();
    }


    /**
     * (アプリstring値ロード)
     *
     *
     *
     */
    public static String loadCharaStringData( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        String value = pref.getString( load_name, "" );


        return value;
    }


    /**
     * (アプリstring値ロード)
     *
     *
     *
     */
    public static String loadCharaStringData( Context context, String load_name, String not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( get_app_code( context ) + "_" + get_chara_code( context ), Context.MODE_PRIVATE );
        String value = pref.getString( load_name, not_str );


        return value;
    }


    /**
     * (汎用int値保存)
     *
     *
     *
     */
    public static void saveGIntData( Context context, String save_name, int flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( "local", Context.MODE_PRIVATE ).edit();
        // Uses the same "local" file as saveIntDataGB, so a value written by either is read by
        // both loadGIntData and loadIntDataGB.
        editor.putInt( save_name, flg );
        editor.commit();
    }


    /**
     * (汎用int値ロード)
     *
     *
     *
     */
    public static int loadGIntData( Context context, String load_name, int not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        // Independent of the app and character codes, so the value stays the same when either code
        // changes.
        int value = pref.getInt( load_name, not_str );


        return value;
    }


    /**
     * (void_int値保存)
     *
     *
     *
     */
    public static void saveIntDataGB( Context context, String save_name, int flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( "local", Context.MODE_PRIVATE ).edit();
        // Same file and keys as saveGIntData.
        editor.putInt( save_name, flg );
        editor.commit();
    }


    /**
     * (void_int値ロード)
     *
     *
     *
     */
    public static int loadIntDataGB( Context context, String load_name, int not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        int value = pref.getInt( load_name, not_str );


        return value;
    }


    /**
     * (void_string値保存)
     *
     *
     *
     */
    public static void saveString( Context context, String save_name, String flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( "local", Context.MODE_PRIVATE ).edit();
        editor.putString( save_name, flg );
        // Keys "preferences" and "preferences_title" in this file hold the app code and title, so
        // saving under those names replaces them.
        editor.commit();
    }


    /**
     * (void_string値ロード)
     *
     *
     *
     */
    public static String loadString( Context context, String load_name, String not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        // Reads the same file that get_app_code and get_title read.
        String value = pref.getString( load_name, not_str );


        return value;
    }


    /**
     * (void_BOOL値ロード)
     *
     *
     *
     */
    public static boolean loadBooleanDataGB( Context context, String load_name )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        // A missing key reads as false.
        boolean value = pref.getBoolean( load_name, false );


        return value;
    }


    /**
     * (void_BOOL値ロード)
     *
     *
     *
     */
    public static boolean loadBooleanDataGB( Context context, String load_name, boolean not_str )
    {
        // SharedPreferences
        SharedPreferences pref = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        boolean value = pref.getBoolean( load_name, not_str );


        return value;
    }


    /**
     * (void_BOOL値保存)
     *
     *
     *
     */
    public static void saveBooleanDataGB( Context context, String save_name, boolean flg )
    {
        // SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences( "local", Context.MODE_PRIVATE ).edit();
        editor.putBoolean( save_name, flg );
        // Every GB call and saveString/loadString share "local" with init_app_data and init_title,
        // so key names must not clash across them.
        editor.commit();
    }
}
