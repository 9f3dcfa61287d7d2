// Stand-in for AndEngine's TextureRegion, drawing nothing: a rectangle of a texture.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.bitmap.BitmapTexture;

public class TextureRegion {
	private final BitmapTexture mTexture;
	private final float mTextureX;
	private final float mTextureY;
	private final float mWidth;
	private final float mHeight;

	public TextureRegion(BitmapTexture pTexture, float pTextureX, float pTextureY, float pWidth, float pHeight) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/** The region covering the whole texture. */
	public static TextureRegion extractFromTexture(BitmapTexture pTexture) {
		// AndEngine offers this through TextureRegionFactory.extractFromTexture rather than on
		// TextureRegion.
		return new TextureRegion(pTexture, 0, 0, pTexture.getWidth(), pTexture.getHeight());
	}

	public BitmapTexture getTexture() {
		return mTexture;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}
}
