// Stand-in for the Zucks interstitial ad: load() reports on the main looper that no ad came (onLoadFailure); show() shows nothing.
package net.zucks.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.zucks.listener.AdInterstitialListener;

public class AdInterstitial {

	private final AdInterstitialListener listener;

	public AdInterstitial(Context context, String frameId, AdInterstitialListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLoadFailure(new Exception("no ad"));
			}
		});
	}

	public void show() {
	}
}
