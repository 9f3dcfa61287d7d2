/*
 * Keeps one static SQLite helper and offers static calls that run a statement or read a value,
 * each opening a writable database through the helper and closing it before returning. setDatabase
 * creates the helper and, whenever the stored version code differs from the app's, deletes the
 * database file and builds it again. The other query calls go through check_db, so they still work
 * after clear_db by making a new helper. Value reads use only the first row found.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * A_DB
 */
public class A_DB
{
    // データベースインスタンス
    public static SQLiteDatabase db;


    // SQLiteヘルパー
    public static DataBaseHelper mDbHelper;


    /**
     * (データベースインスタンス セット)
     * ※ アプリ起動時に必要です
     *
     *
     *
     */
    public static void setDatabase( Context context )
    {
        // DBヘルパーのインスタンス作成
        mDbHelper = new DataBaseHelper( context );


        try
        {
            // 空データベース
            mDbHelper.createEmptyDataBase();


            // データベースインスタンスチェック
            check_db( context );


            // バージョンコードが変わったら再コピー
            String old_version = A_Data.loadStringData( context, "version_check", "" );
            // The saved version sits in the preferences file chosen by A_Data's app code, so a
            // changed app code finds no saved value and triggers a rebuild as well.
            String version = "" + A_Util.getVersionCode( context );


            // バージョンが異なる場合
            if ( !version.equals( old_version ) )
            {
                // バージョン保持
                A_Data.saveStringData( context, "version_check", version );


                // データベースの削除
                File file = new File( context.getFilesDir(), DataBaseHelper.DATABASE_NAME );
                // A first launch also lands here, since nothing saved reads as "" and never
                // matches a version such as "7". The new version is saved before the file is
                // deleted and rebuilt, so a later launch with the same code skips this branch.
                file.delete();


                // データベース再作成
                mDbHelper.createEmptyDataBase();
            }
        }
        catch ( IOException e )
        {
            // An IOException from either createEmptyDataBase call becomes an Error, which catch
            // blocks for Exception do not catch.
            throw new Error( "Unable to create database" );
        }
        catch ( SQLException sqle )
        {
            throw sqle;
        }
    }


    /**
     * (データベースインスタンス チェック)
     *
     *
     *
     */
    public static void check_db( Context context )
    {
        // A helper made here skips the version check that setDatabase performs.
        if ( mDbHelper == null )
        {
            // DBヘルパーのインスタンス作成
            mDbHelper = new DataBaseHelper( context );
        }
    }


    /**
     * (SQL実行)
     *
     *
     *
     */
    public static void execute_sql( Context context, String sql )
    {
        // データベースインスタンスチェック
        check_db( context );


        // ライタブルデータベースのインスタンス作成
        db = mDbHelper.getWritableDatabase();


        // A failing statement is only logged, so the caller gets no sign of it, and the database
        // is closed either way.
        try { db.execSQL( sql ); }
        catch ( SQLException e ) { Log.e( "ERROR", e.toString() ); }


        // データベースをクローズ
        db.close();
    }


    /**
     * (データベースをクローズ)
     *
     *
     *
     */
    public static void close_db()
    {
        // データベースをクローズ
        if ( db != null )
        {
            // Only the static db last opened by execute_sql is closed; the reads open local
            // instances and close those themselves.
            db.close();
        }
    }


    /**
     * (データベースをすべてクリア)
     *
     *
     *
     */
    public static void clear_db()
    {
        // データベースをクローズ
        if ( db != null )
        {
            db.close();
        }


        // DBヘルパーをクローズ
        if ( mDbHelper != null )
        {
            mDbHelper.close();
        }


        db = null;
        // With both cleared, the next query call builds a new helper through check_db.
        mDbHelper = null;
    }


    /**
     * (プロフィールを読み込む)
     *
     *
     *
     */
    public static String read_profile( Context context, String profile_name )
    {
        // データベースインスタンスチェック
        check_db( context );


        // ライタブルデータベースのインスタンス作成
        SQLiteDatabase db = mDbHelper.getWritableDatabase();


        // プロフィール値の取得
        Cursor c = db.query( "profile_data", new String[]{ "profile_value" }, "profile_name = ?", new String[]{ profile_name }, null, null, null ); 
        // The loop body always breaks, so only the first row is read; no row leaves "" and a NULL
        // value is also turned into "".
        c.moveToFirst();
        String data = "";
        while ( !( c.isAfterLast() ) )
        {
            data = c.getString( 0 );
            if ( data == null ) { data = ""; }


            break;
        }


        // カーソルクローズ
        c.close();


        // データベースをクローズ
        db.close();


        return data;
    }


    /**
     * (プロフィールを読み込む)
     *
     *
     *
     */
    public static int read_profile_int( Context context, String profile_name )
    {
        return read_profile_int( context, profile_name, 0 );
    }


    /**
     * (プロフィールを読み込む)
     *
     *
     *
     */
    public static int read_profile_int( Context context, String profile_name, int not_str )
    {
        String data = read_profile( context, profile_name );
        int int_data = not_str;
        // Empty text stands for no row or NULL; e.g. no row gives not_str, "12" gives 12, and
        // non-integer text makes parseInt throw NumberFormatException.
        if ( !data.isEmpty() ) { int_data = Integer.parseInt( data ); }


        return int_data;
    }


    /**
     * (プロフィールを読み込む)
     *
     *
     *
     */
    public static float read_profile_float( Context context, String profile_name )
    {
        String data = read_profile( context, profile_name );
        float float_data = 0;
        // Same rule, with 0 as the fixed fallback.
        if ( !data.isEmpty() ) { float_data = Float.parseFloat( data ); }


        return float_data;
    }


    /**
     * (プロフィールを読み込む)
     *
     *
     *
     */
    public static boolean read_profile_boolean( Context context, String profile_name )
    {
        String data = read_profile( context, profile_name );
        boolean bool_data = false;
        // True only when the stored text is exactly "0"; "1", any other text or a missing row give
        // false.
        if ( !data.isEmpty() && data.equals( "0" ) ) { bool_data = true; }


        return bool_data;
    }


    /**
     * (テーブルの存在判定)
     *
     *
     *
     */
    public static boolean check_table( Context context, String table_name )
    {
        // データベースインスタンスチェック
        check_db( context );


        // ライタブルデータベースのインスタンス作成
        SQLiteDatabase db = mDbHelper.getWritableDatabase();


        // テーブル情報の取得
        String sql_str = "PRAGMA table_info(" + table_name + ")";
        Cursor c = db.rawQuery( sql_str, null ); 
        c.moveToFirst();
        boolean flg = false;
        if ( !( c.isAfterLast() ) ) { flg = true; }


        // カーソルクローズ
        c.close();


        // データベースをクローズ
        db.close();


        return flg;
    }


    /**
     * (テーブルの内容を取得)
     *
     *
     *
     */
    public static String return_sql_result( Context context, String target, String column, String where )
    {
        // SQL文字列
        String sql_str = "select " + column + " from " + target + " where " + where;


        // データベースインスタンスチェック
        check_db( context );


        // ライタブルデータベースのインスタンス作成
        SQLiteDatabase db = mDbHelper.getWritableDatabase();


        // 結果の取得
        Cursor c = db.rawQuery( sql_str, null ); 
        c.moveToFirst();
        String str = null;
        while ( !( c.isAfterLast() ) )
        {
            // The value is looked up by the column text passed in, so it must match the result
            // column's name; with no rows the method returns null, unlike read_profile's "".
            str = c.getString( c.getColumnIndexOrThrow( column ) );


            break;
        }


        // カーソルクローズ
        c.close();


        // データベースをクローズ
        db.close();


        return str;
    }
}
