// Stand-in for AndEngine's EaseQuadOut, drawing nothing: fast at first, slowing to the end.
package org.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
	private static EaseQuadOut sInstance;

	private EaseQuadOut() {
	}

	public static EaseQuadOut getInstance() {
		if (sInstance == null) {
			sInstance = new EaseQuadOut();
		}
		return sInstance;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		if (pDuration <= 0) {
			return 1;
		}
		final float percentage = pSecondsElapsed / pDuration;
		return -percentage * (percentage - 2);
	}
}
