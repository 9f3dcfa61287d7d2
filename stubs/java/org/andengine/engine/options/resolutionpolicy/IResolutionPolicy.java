// Stand-in for AndEngine's IResolutionPolicy, drawing nothing: sizes the render view.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
	/** The render view's width and height within the space the layout offers. */
	int[] measure(int pAvailableWidth, int pAvailableHeight);
}
