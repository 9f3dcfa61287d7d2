// Stand-in for the VAMP rewarded-video SDK: no video is fetched or played. load() reports on the main looper a load started,
// succeeded and an ad received; from then on isReady() is true. show() uses the loaded ad up (isReady() is false until
// the next load()) and reports the video completed, then closed (or a failure when nothing was loaded).
package jp.supership.vamp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VAMP {

	private static final String AD_NETWORK = "stand-in";

	private final String placementId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VAMPListener listener;
	private AdvancedListener advancedListener;
	private boolean ready = false;

	private VAMP(String placementId) {
		this.placementId = placementId;
	}

	public static VAMP getVampInstance(Activity activity, String placementId) {
		return new VAMP(placementId);
	}

	public void setVAMPListener(VAMPListener vampListener) {
		listener = vampListener;
	}

	public void setAdvancedListner(AdvancedListener listener) {
		advancedListener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (advancedListener != null) advancedListener.onLoadStart(placementId, AD_NETWORK);
				ready = true;
				if (advancedListener != null) advancedListener.onLoadResult(placementId, true, AD_NETWORK, "");
				if (listener != null) listener.onReceive(placementId, AD_NETWORK);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (!ready) {
					listener.onFail(placementId, VAMPError.NOT_LOADED);
					return;
				}
				ready = false;
				listener.onComplete(placementId, AD_NETWORK);
				listener.onClose(placementId, AD_NETWORK);
			}
		});
	}
}
