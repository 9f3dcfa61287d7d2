// Stand-in for AndEngine's BitmapTexture, drawing nothing: load() decodes the image to learn its
// pixel size (there is no GL texture to upload it to, so the pixels are not kept); unload() forgets it.
package org.andengine.opengl.texture.bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.util.adt.io.in.IInputStreamOpener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTexture {
	private final IInputStreamOpener mInputStreamOpener;
	private int mWidth;
	private int mHeight;
	private boolean mLoaded;

	public BitmapTexture(IInputStreamOpener pInputStreamOpener) {
		mInputStreamOpener = pInputStreamOpener;
	}

	/** Decodes the image; throws when it cannot be opened or is not an image. */
	public void load() throws IOException {
		if (mLoaded) {
			return;
		}
		final Bitmap bitmap;
		final InputStream in = mInputStreamOpener.open();
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("Not a decodable image");
		}
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		bitmap.recycle();
		mLoaded = true;
	}

	public void unload() {
		mLoaded = false;
	}

	public boolean isLoadedToHardware() {
		return mLoaded;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
