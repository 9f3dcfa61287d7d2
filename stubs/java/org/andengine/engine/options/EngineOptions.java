// Stand-in for AndEngine's EngineOptions, drawing nothing: keeps the camera that touches are scaled to
// and the resolution policy that sizes the render view.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
	private final Camera mCamera;
	private final IResolutionPolicy mResolutionPolicy;
	private final AudioOptions mAudioOptions = new AudioOptions();

	/** Full screen and orientation only shape a GL surface, which is not made. */
	public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation,
			IResolutionPolicy pResolutionPolicy, Camera pCamera) {
		mCamera = pCamera;
		mResolutionPolicy = pResolutionPolicy;
	}

	public IResolutionPolicy getResolutionPolicy() {
		return mResolutionPolicy;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public AudioOptions getAudioOptions() {
		return mAudioOptions;
	}
}
