// Stand-in for AndEngine's TiledSprite, drawing nothing: a sprite showing one tile of a tiled region.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;

public class TiledSprite extends Sprite {
	private final TiledTextureRegion mTiledTextureRegion;
	private int mCurrentTileIndex;

	public TiledSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTextureRegion(0));
		mTiledTextureRegion = pTiledTextureRegion;
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void setCurrentTileIndex(int pCurrentTileIndex) {
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= mTiledTextureRegion.getTileCount()) {
			throw new IndexOutOfBoundsException("Tile " + pCurrentTileIndex + " of " + mTiledTextureRegion.getTileCount());
		}
		mCurrentTileIndex = pCurrentTileIndex;
	}
}
