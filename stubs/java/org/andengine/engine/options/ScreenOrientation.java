// Stand-in for AndEngine's ScreenOrientation, drawing nothing.
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
