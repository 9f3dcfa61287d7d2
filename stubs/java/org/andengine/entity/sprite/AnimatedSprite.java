// Stand-in for AndEngine's AnimatedSprite, drawing nothing: the app only picks its tile by hand.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}
}
