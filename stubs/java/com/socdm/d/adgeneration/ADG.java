// Stand-in for the ADG (Ad Generation) ad view: an empty view group; each start() reports no ad (NO_AD) on the main looper, pause() drops a report not yet made.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class ADG extends ViewGroup {

	public enum AdFrameSize {
		RECT
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ADGListener listener;
	private final Runnable noAd = new Runnable() {
		@Override
		public void run() {
			if (listener != null) listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
		}
	};

	public ADG(Context context) {
		super(context);
	}

	public void setLocationId(String locationId) {
	}

	public void setAdFrameSize(AdFrameSize size) {
	}

	public void setAdListener(ADGListener adListener) {
		listener = adListener;
	}

	public void start() {
		handler.removeCallbacks(noAd);
		handler.post(noAd);
	}

	public void pause() {
		handler.removeCallbacks(noAd);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
