// Stand-in for AndEngine's DelayModifier, drawing nothing: changes nothing for its duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends EntityModifier {

	public DelayModifier(float pDuration) {
		this(pDuration, null);
	}

	public DelayModifier(float pDuration, IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
	}

	@Override
	protected void onSetValue(IEntity pItem, float pSecondsElapsed, float pDuration) {
	}
}
