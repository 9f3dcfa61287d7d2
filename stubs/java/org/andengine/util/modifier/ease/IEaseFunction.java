// Stand-in for AndEngine's IEaseFunction, drawing nothing.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** The eased share (0 to 1) of the way done after pSecondsElapsed of pDuration. */
	float getPercentage(float pSecondsElapsed, float pDuration);
}
