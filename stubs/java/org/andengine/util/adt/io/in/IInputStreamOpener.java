// Stand-in for AndEngine's IInputStreamOpener, drawing nothing: opens an image's bytes anew.
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamOpener {
	InputStream open() throws IOException;
}
