// Stand-in for AndEngine's LimitedFPSEngine, drawing nothing: an engine ticking the given times a second.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

public class LimitedFPSEngine extends Engine {

	public LimitedFPSEngine(EngineOptions pEngineOptions, int pFramesPerSecond) {
		super(pEngineOptions, pFramesPerSecond);
	}
}
