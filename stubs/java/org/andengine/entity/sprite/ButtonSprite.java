// Stand-in for AndEngine's ButtonSprite, drawing nothing: tile 0 normal, tile 1 pressed. A touch
// inside it is always taken; if enabled, down presses it and an up inside it while pressed clicks.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class ButtonSprite extends TiledSprite {
	private static final int TILE_NORMAL = 0;
	private static final int TILE_PRESSED = 1;

	private boolean mEnabled = true;
	private boolean mPressed;
	private OnClickListener mOnClickListener;

	public ButtonSprite(float pX, float pY, TextureRegion pNormalTextureRegion, TextureRegion pPressedTextureRegion) {
		super(pX, pY, new TiledTextureRegion(pNormalTextureRegion, pPressedTextureRegion));
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
		if (!pEnabled) {
			setPressed(false);
		}
	}

	public void setOnClickListener(OnClickListener pOnClickListener) {
		mOnClickListener = pOnClickListener;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (!mEnabled) {
			return true;
		}
		if (pSceneTouchEvent.isActionDown()) {
			setPressed(true);
		} else if (pSceneTouchEvent.isActionCancel()) {
			setPressed(false);
		} else if (pSceneTouchEvent.isActionUp() && mPressed) {
			setPressed(false);
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	private void setPressed(boolean pPressed) {
		mPressed = pPressed;
		setCurrentTileIndex(pPressed ? TILE_PRESSED : TILE_NORMAL);
	}

	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
