// Stand-in for AndEngine's MoveModifier, drawing nothing: moves the entity along a line, eased.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends EntityModifier {
	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;
	private final IEaseFunction mEaseFunction;

	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY,
			IEntityModifierListener pEntityModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
		mEaseFunction = pEaseFunction;
	}

	@Override
	protected void onSetValue(IEntity pItem, float pSecondsElapsed, float pDuration) {
		final float percentage = pDuration <= 0 ? 1 : mEaseFunction.getPercentage(pSecondsElapsed, pDuration);
		pItem.setX(mFromX + (mToX - mFromX) * percentage);
		pItem.setY(mFromY + (mToY - mFromY) * percentage);
	}
}
