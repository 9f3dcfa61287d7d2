// Stand-in for AndEngine's IResolutionPolicy, drawing nothing.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
