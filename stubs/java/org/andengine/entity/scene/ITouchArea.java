// Stand-in for AndEngine's ITouchArea, drawing nothing: something a scene hands touches to.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
	/** Whether the scene point lies inside this area. */
	boolean contains(float pX, float pY);

	/** The scene point in this area's own coordinates. */
	float[] convertSceneToLocalCoordinates(float pX, float pY);

	/** Returns true when the area took the touch, so nothing below it gets it. */
	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
