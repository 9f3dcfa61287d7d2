// Stand-in for AndEngine's AudioOptions, drawing nothing: the app plays its sound through MediaPlayer.
package org.andengine.engine.options;

public class AudioOptions {
	private boolean mNeedsSound;

	public AudioOptions setNeedsSound(boolean pNeedsSound) {
		mNeedsSound = pNeedsSound;
		return this;
	}
}
