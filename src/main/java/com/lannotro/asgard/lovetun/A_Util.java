package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.content.pm.PackageManager;

import tools.Util;

/**
 * The app's Util: adds the alert with the app's OK text and the add-on app check.
 */
public class A_Util extends Util {
	/**
	 * One-button alert whose button reads R.string.ok.
	 */
	public static void tiny_alert(Context context, String title, String message) {
		tiny_alert(context, title, message, context.getString(R.string.ok));
	}

	/**
	 * True when the app with this package name is installed; the answer is also kept in "local"
	 * under the package name.
	 */
	public static boolean check_and_write_addon_flg(Context context, String package_name) {
		boolean installed;
		try {
			context.getPackageManager().getPackageInfo(package_name, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		saveBooleanData(context, package_name, installed);
		return installed;
	}
}
