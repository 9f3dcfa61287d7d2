// Stand-in for AndEngine's IEntity, drawing nothing: a node of the scene graph.
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	float getX();

	float getY();

	void setX(float pX);

	void setY(float pY);

	float getAlpha();

	void setAlpha(float pAlpha);

	boolean isVisible();

	void setVisible(boolean pVisible);

	int getTag();

	void setTag(int pTag);

	Object getUserData();

	void setUserData(Object pUserData);

	IEntity getParent();

	void setParent(IEntity pParent);

	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	boolean detachSelf();

	IEntity getChildByTag(int pTag);

	int getChildCount();

	IEntity getChildByIndex(int pIndex);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	/** Advances this entity's modifiers, then its children's, by the seconds since the last tick. */
	void onUpdate(float pSecondsElapsed);
}
