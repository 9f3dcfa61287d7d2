// Stand-in for AndEngine's RatioResolutionPolicy, drawing nothing: the render view takes the largest
// size of the given ratio that fits the space offered.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	@Override
	public int[] measure(int pAvailableWidth, int pAvailableHeight) {
		if ((float) pAvailableWidth / pAvailableHeight < mRatio) {
			return new int[] { pAvailableWidth, Math.round(pAvailableWidth / mRatio) };
		}
		return new int[] { Math.round(pAvailableHeight * mRatio), pAvailableHeight };
	}
}
