/*
 * Opens a prebuilt SQLite file shipped in the app's assets, named from the app code plus ".db".
 * createEmptyDataBase must run before the first getWritableDatabase or getReadableDatabase call.
 * It copies the asset into the app's private files directory when no database there can be opened.
 * Both getters then open that file directly instead of the helper's own managed database. Each
 * getter call returns a new connection, which the caller must close.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
	 /**
	  * Static and overwritten by every constructor call, so all instances share the name set by
	  * the latest one. For example, app code "love_a" gives "love_a.db".
	  */
	 public static String DATABASE_NAME;

	 /**
	  * Name passed to the base helper; the overridden getters never use it.
	  */
	 private static final String DB_NAME = "main";

	 private final Context mContext;

	 private SQLiteDatabase mDataBase;

	 public DataBaseHelper(final Context context) {
	 super(context, DB_NAME,null, 1);
	 this.mContext = context;

	 DATABASE_NAME = A_Data.get_app_code(context) + ".db";
	 Log.v("Comment", "db_name:" + DATABASE_NAME);
	 }

	 /**
	  * A copy failure surfaces as an Error rather than as the declared IOException.
	  */
	 public void createEmptyDataBase() throws IOException {
	 boolean dbExist = checkDataBaseExists();
	 if (!dbExist) {
	 try {
	 copyDataBaseFromAsset();
	 } catch (IOException e) {
	     throw new Error("Error copying database");

	 }
	 }

	 }

	 /**
	  * The database counts as present only if the file opens read-only. A missing or unreadable
	  * file throws SQLiteException, which is treated as absent.
	  */
	 private boolean checkDataBaseExists() {
	 SQLiteDatabase checkDb = null;

	 try {
	 final File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
	 checkDb = SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(),
	 null, SQLiteDatabase.OPEN_READONLY);
	 } catch (SQLiteException e) {
	 }
	 if (checkDb != null) {
	 checkDb.close();
	 }
	 return checkDb == null ? false : true;
	 }

	 /**
	  * Streams the asset in 1024-byte chunks into a private file of the same name, overwriting any
	  * existing file. Both streams are closed even if a write fails.
	  */
	 private void copyDataBaseFromAsset() throws IOException {
	 final InputStream mInput = mContext.getAssets().open(DATABASE_NAME);
	 final OutputStream mOutput = mContext.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);

	 final byte[] buffer = new byte[1024] ;

	 int size;

	 try {
	 while ((size = mInput.read(buffer)) > 0) {
	 mOutput.write(buffer, 0, size);
	 }

	 mOutput.flush();
	 } finally {
	 mOutput.close();
	 mInput.close();
	 }
	 }
	 @Override
	 public SQLiteDatabase getWritableDatabase() {
	 SQLiteDatabase mDatabase = null;
	 try {
	 final File filePath = mContext.getFileStreamPath(DATABASE_NAME);
	 mDatabase = SQLiteDatabase.openDatabase(filePath.getAbsolutePath(),
	 null, SQLiteDatabase.OPEN_READWRITE);
	 return mDatabase;
	 } catch (SQLiteException e) {
	 throw new Error("Error opening database");
	 }
	 }

	 	@Override
	 	public SQLiteDatabase getReadableDatabase() {
	 		SQLiteDatabase mDatabase = null;
	 		try {
	 			final File filePath = mContext.getFileStreamPath(DATABASE_NAME);
	 			mDatabase = SQLiteDatabase.openDatabase(filePath.getAbsolutePath(),
	 		    null, SQLiteDatabase.OPEN_READONLY);
	 			return mDatabase;
	 		} catch (SQLiteException e) {
	 			throw new Error("Error opening database");
	 		}
	}
	 @Override
	 public void onCreate(final SQLiteDatabase db) {
	 }

	 @Override
	 public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
	 final int newVersion) {
	 }

	 @Override
	 public synchronized void close() {
	 if (mDataBase != null)
	 mDataBase.close();

	 super.close();

	 }
	 }
