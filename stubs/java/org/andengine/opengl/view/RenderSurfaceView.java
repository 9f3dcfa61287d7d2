// Stand-in for AndEngine's RenderSurfaceView, drawing nothing: a plain view, sized by the engine's
// resolution policy, that scales touches from its pixels to camera coordinates (origin top-left,
// y down) and hands them to the engine.
package org.andengine.opengl.view;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setRenderer(Engine pEngine) {
		mEngine = pEngine;
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		if (mEngine == null) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
			return;
		}
		final int[] size = mEngine.getEngineOptions().getResolutionPolicy().measure(
				MeasureSpec.getSize(pWidthMeasureSpec), MeasureSpec.getSize(pHeightMeasureSpec));
		setMeasuredDimension(size[0], size[1]);
	}

	/** Nothing is rendered, so there is no surface to pause. */
	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
		if (mEngine == null) {
			return false;
		}
		final int action;
		switch (pMotionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			action = TouchEvent.ACTION_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			action = TouchEvent.ACTION_MOVE;
			break;
		case MotionEvent.ACTION_UP:
			action = TouchEvent.ACTION_UP;
			break;
		case MotionEvent.ACTION_CANCEL:
			action = TouchEvent.ACTION_CANCEL;
			break;
		default:
			return true;
		}
		final Camera camera = mEngine.getCamera();
		final float scaleX = getWidth() > 0 ? camera.getWidth() / getWidth() : 1;
		final float scaleY = getHeight() > 0 ? camera.getHeight() / getHeight() : 1;
		mEngine.onTouchEvent(new TouchEvent(action, camera.getXMin() + pMotionEvent.getX() * scaleX,
				camera.getYMin() + pMotionEvent.getY() * scaleY));
		return true;
	}
}
