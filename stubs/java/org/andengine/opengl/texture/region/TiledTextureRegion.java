// Stand-in for AndEngine's TiledTextureRegion, drawing nothing: equal tiles, counted row by row.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.bitmap.BitmapTexture;

public class TiledTextureRegion {
	private final TextureRegion[] mTextureRegions;

	public TiledTextureRegion(TextureRegion... pTextureRegions) {
		mTextureRegions = pTextureRegions;
	}

	/** Cuts the whole texture into pTileColumns x pTileRows tiles. */
	public static TiledTextureRegion extractFromTexture(BitmapTexture pTexture, int pTileColumns, int pTileRows) {
		// AndEngine offers this cut as TextureRegionFactory.extractTiledFromTexture.
		final float tileWidth = (float) pTexture.getWidth() / pTileColumns;
		final float tileHeight = (float) pTexture.getHeight() / pTileRows;
		final TextureRegion[] tiles = new TextureRegion[pTileColumns * pTileRows];
		for (int row = 0; row < pTileRows; row++) {
			for (int column = 0; column < pTileColumns; column++) {
				tiles[row * pTileColumns + column] = new TextureRegion(pTexture, column * tileWidth, row * tileHeight,
						tileWidth, tileHeight);
			}
		}
		return new TiledTextureRegion(tiles);
	}

	public int getTileCount() {
		return mTextureRegions.length;
	}

	public TextureRegion getTextureRegion(int pTileIndex) {
		return mTextureRegions[pTileIndex];
	}
}
