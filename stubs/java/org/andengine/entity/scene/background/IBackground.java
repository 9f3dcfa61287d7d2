// Stand-in for AndEngine's IBackground, drawing nothing.
package org.andengine.entity.scene.background;

public interface IBackground {
}
