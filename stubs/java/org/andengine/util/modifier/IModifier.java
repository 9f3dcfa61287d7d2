// Stand-in for AndEngine's IModifier, drawing nothing: a change of some item over a duration.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	float getDuration();
}
