// Stand-in for AndEngine's SimpleLayoutGameActivity, drawing nothing: drives the game's life cycle
// in the engine's order. In onCreate: engine options, engine, layout, render view. Once resumed
// (posted to the main looper, where the engine would have its GL surface): the first time
// resources, the first scene and setScene, then each time onResumeGame. onPause pauses the game.
package org.andengine.ui.activity;

import java.io.IOException;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class SimpleLayoutGameActivity extends Activity {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGameCreated;
	private boolean mResumed;

	private final Runnable mResumeGame = new Runnable() {
		@Override
		public void run() {
			if (!mResumed) {
				return;
			}
			if (!mGameCreated) {
				mGameCreated = true;
				try {
					onCreateResources();
					mEngine.setScene(onCreateScene());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			onResumeGame();
		}
	};

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources() throws IOException;

	protected abstract Scene onCreateScene() throws IOException;

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onCreateEngine(onCreateEngineOptions());
		setContentView(getLayoutID());
		mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
		mRenderSurfaceView.setRenderer(mEngine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		new Handler(Looper.getMainLooper()).post(mResumeGame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		if (!isGamePaused()) {
			onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		mEngine.stop();
		super.onDestroy();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public boolean isGamePaused() {
		return !mEngine.isRunning();
	}

	public void onResumeGame() {
		mEngine.start();
	}

	public void onPauseGame() {
		mEngine.stop();
	}
}
