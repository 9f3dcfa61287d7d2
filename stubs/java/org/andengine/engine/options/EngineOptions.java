// Stand-in for AndEngine's EngineOptions, drawing nothing: keeps the camera that touches are scaled to.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();

	/** Full screen, orientation and resolution policy only shape a GL surface, which is not made. */
	public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation,
			IResolutionPolicy pResolutionPolicy, Camera pCamera) {
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public AudioOptions getAudioOptions() {
		return mAudioOptions;
	}
}
