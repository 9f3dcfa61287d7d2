// Stand-in for AndEngine's IEntityModifier, drawing nothing: a modifier of an entity, with its listener.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {

	interface IEntityModifierListener {
		/** Called on the first tick that runs the modifier. */
		void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);

		/** Called on the tick at which its duration is used up. */
		void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
	}
}
