// Stand-in for AndEngine's Sprite, drawing nothing: a rectangle showing a texture region, sized
// from the region unless set; as a touch area it is hit inside its scene bounds and takes no touch.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends Entity implements ITouchArea {
	private final TextureRegion mTextureRegion;
	private float mWidth;
	private float mHeight;
	private int mBlendFunctionSource;
	private int mBlendFunctionDestination;

	public Sprite(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY);
		mTextureRegion = pTextureRegion;
		mWidth = pTextureRegion.getWidth();
		mHeight = pTextureRegion.getHeight();
	}

	public TextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setWidth(float pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(float pHeight) {
		mHeight = pHeight;
	}

	/**
	 * Only stored, unlike AndEngine, which blends with these GL factors when drawing.
	 */
	public void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}

	/**
	 * Tests only scene position and size, unlike AndEngine's Sprite, which also applies the
	 * entity's rotation and scale.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		final float[] position = getScenePosition();
		return pX >= position[0] && pX < position[0] + mWidth && pY >= position[1] && pY < position[1] + mHeight;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		final float[] position = getScenePosition();
		return new float[] { pX - position[0], pY - position[1] };
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}
