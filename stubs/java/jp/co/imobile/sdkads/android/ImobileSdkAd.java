// Stand-in for the i-mobile ad SDK: no ad service is reached; spots register and start, and showAd puts nothing into its container.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

public class ImobileSdkAd {

	private ImobileSdkAd() { }

	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void start(String spotId) {
	}

	public static void stop(String spotId) {
	}

	public static void showAd(Activity activity, String spotId, ViewGroup container) {
	}

	public static void showAd(Activity activity, String spotId, ViewGroup container, boolean adjust) {
	}

	public static void activityDestory() {
	}
}
