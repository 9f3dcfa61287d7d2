/*
 * Sets up in-app purchase store names and keys, and registers product codes from the addon table
 * with SkuManager. It fills addon_code and addon_mode, which are shared static collections. init
 * needs A_DB.mDbHelper to be ready, because it opens the database through it and closes it when
 * done.
 */
package com.lannotro.asgard.lovetun;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.SkuManager;

public final class InAppConfig {

	public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	public static String[] STORE_NAMES;
	public static Map<String, String> STORE_KEYS_MAP;

	public static HashMap<String, String> addon_mode = new HashMap<String, String>();
	public static ArrayList<String> addon_code = new ArrayList<String>();

	public static void init(ArrayList<String> _code) {
		STORE_NAMES = new String[]{
				"com.google.play",
				"com.amazon.apps"
		};
		STORE_KEYS_MAP = new HashMap<String, String>();
		STORE_KEYS_MAP.put("com.google.play", GOOGLE_PLAY_KEY);


		addon_code.clear();
		addon_mode.clear();
		String where = "";
		// Each code adds another addon_type condition joined by "and", each with purchase_type 0.
		// An empty list adds no condition, so every row with a non-null addon_code is read.
		for(int i = 0;i < _code.size(); i++)
		{
			where += " and addon_type = '" + _code.get(i) + "' and purchase_type = 0 ";
		}
		InAppConfig.addon_code = new ArrayList<String>();

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// "group by" yields one row per code, and rows come back ordered by addon_type, then
		// addon_index.
		Cursor c = db.rawQuery("select addon_code,addon_index,addon_type from addon where addon_code is not null " + where + "group by addon_code order by addon_type,addon_index;", null);

		c.moveToFirst();
		SkuManager skuManager = SkuManager.getInstance();
		while (c.isAfterLast() == false) {
			// Codes are lowercased before they are mapped and stored, so lookups must use
			// lowercase codes.
			String code = (c.getString(0)).toLowerCase();
			// A code already mapped for Google Play is skipped, so repeated init calls do not map
			// it twice. Otherwise the same name is used as the SKU on both stores.
			if(skuManager.getSku("com.google.play", code).isEmpty())
			{
				skuManager.mapSku(code, "com.google.play", code);		// googleストアのコードにマッピングする
				skuManager.mapSku(code, "com.amazon.apps",code);
			}
			InAppConfig.addon_code.add(code);
			// addon_mode maps each code to the addon_index column value, stored as a string.
			InAppConfig.addon_mode.put(code, c.getString(1));
			c.moveToNext();
		}
		c.close();
		db.close();
	}

	private InAppConfig() { }
}
