// Stand-in for the nend interstitial ad: a load reports that no ad came (FAILED_AD_REQUEST) on the main looper; showAd shows nothing.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdInterstitial {

	public enum NendAdInterstitialStatusCode {
		SUCCESS,
		INVALID_RESPONSE_TYPE,
		FAILED_AD_REQUEST,
		FAILED_AD_INCOMPLETE,
		FAILED_AD_DOWNLOAD
	}

	public interface OnCompletionListener {
		void onCompletion(NendAdInterstitialStatusCode status);
	}

	private static OnCompletionListener listener;

	private NendAdInterstitial() { }

	public static void loadAd(Context context, String apiKey, int spotId) {
		// Reported later, so a listener set right after loadAd hears it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onCompletion(NendAdInterstitialStatusCode.FAILED_AD_REQUEST);
			}
		});
	}

	public static void setListener(OnCompletionListener completionListener) {
		listener = completionListener;
	}

	public static void showAd(Activity activity) {
	}
}
