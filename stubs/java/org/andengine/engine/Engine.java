// Stand-in for AndEngine's Engine, drawing nothing: while started, an update tick on the main looper
// runs the tasks queued by runOnUpdateThread and advances the current scene's entity modifiers by
// the seconds elapsed; touches from the render view go to the current scene.
package org.andengine.engine;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Engine {
	private static final int UPDATES_PER_SECOND = 60;

	private final EngineOptions mEngineOptions;
	private final long mTickMilliseconds;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private Scene mScene;
	private boolean mRunning;
	private long mLastTickTime;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTickTime) / 1000f);
			mLastTickTime = now;
			if (mRunning) {
				mHandler.postDelayed(this, mTickMilliseconds);
			}
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		this(pEngineOptions, UPDATES_PER_SECOND);
	}

	protected Engine(EngineOptions pEngineOptions, int pUpdatesPerSecond) {
		mEngineOptions = pEngineOptions;
		mTickMilliseconds = 1000 / pUpdatesPerSecond;
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(Scene pScene) {
		mScene = pScene;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTickTime = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, mTickMilliseconds);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/** Runs the task on the next tick (the app changes the scene graph only there). */
	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	protected void onUpdate(float pSecondsElapsed) {
		final ArrayList<Runnable> runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
	}

	/** Hands a touch, already in camera coordinates, to the current scene. */
	public boolean onTouchEvent(TouchEvent pTouchEvent) {
		return mScene != null && mScene.onSceneTouchEvent(pTouchEvent);
	}
}
