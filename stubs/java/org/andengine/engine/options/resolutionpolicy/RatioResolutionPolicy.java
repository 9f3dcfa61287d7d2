// Stand-in for AndEngine's RatioResolutionPolicy, drawing nothing: no GL surface is sized.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
	}
}
