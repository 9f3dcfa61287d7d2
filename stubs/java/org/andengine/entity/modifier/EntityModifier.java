// Stand-in for AndEngine's EntityModifier, drawing nothing: runs over its duration, tick by tick,
// telling its listener when it starts and when it finishes.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mEntityModifierListener;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected EntityModifier(float pDuration, IEntityModifierListener pEntityModifierListener) {
		mDuration = pDuration;
		mEntityModifierListener = pEntityModifierListener;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierStarted(this, pItem);
			}
		}
		final float secondsUsed = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
		mSecondsElapsed += secondsUsed;
		onSetValue(pItem, mSecondsElapsed, mDuration);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierFinished(this, pItem);
			}
		}
		return secondsUsed;
	}

	/** Applies the value for pSecondsElapsed of pDuration to the entity. */
	protected abstract void onSetValue(IEntity pItem, float pSecondsElapsed, float pDuration);
}
