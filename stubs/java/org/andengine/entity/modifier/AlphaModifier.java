// Stand-in for AndEngine's AlphaModifier, drawing nothing: moves the entity's alpha from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null);
	}

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha,
			IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
		mFromAlpha = pFromAlpha;
		mToAlpha = pToAlpha;
	}

	@Override
	protected void onSetValue(IEntity pItem, float pSecondsElapsed, float pDuration) {
		final float percentage = pDuration <= 0 ? 1 : pSecondsElapsed / pDuration;
		pItem.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * percentage);
	}
}
