// Stand-in for AndEngine's Background, drawing nothing: a plain colour behind a scene.
package org.andengine.entity.scene.background;

public class Background implements IBackground {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;
	private final float mAlpha;

	public Background(float pRed, float pGreen, float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Background(float pRed, float pGreen, float pBlue, float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}
}
