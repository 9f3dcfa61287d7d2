package com.lannotro.asgard.lovetun;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;

/**
 * Makes the scenes' sprites from the images in assets/gfx/, each the size of its image. Loaded
 * textures are kept by path until resetAllTexture.
 */
public class ResourceUtil {

	private static ResourceUtil instance;

	private MultiSceneActivity mActivity;
	private final HashMap<String, BitmapTexture> mTextureCache = new HashMap<String, BitmapTexture>();

	private ResourceUtil() {
	}

	/** The one instance, bound to the activity passed (a new MainActivity after each visit to the picker). */
	public static ResourceUtil getInstance(MultiSceneActivity activity) {
		if (instance == null) {
			instance = new ResourceUtil();
		}
		instance.mActivity = activity;
		return instance;
	}

	public Sprite getSprite(String path) {
		return new Sprite(0, 0, TextureRegion.extractFromTexture(getTexture(path)));
	}

	public ButtonSprite getButtonSprite(String normal, String pressed) {
		return new ButtonSprite(0, 0, TextureRegion.extractFromTexture(getTexture(normal)),
				TextureRegion.extractFromTexture(getTexture(pressed)));
	}

	/** The image cut into columns x rows tiles; the sprite is one tile in size. */
	public AnimatedSprite getAnimatedSprite(String path, int columns, int rows) {
		return new AnimatedSprite(0, 0, TiledTextureRegion.extractFromTexture(getTexture(path), columns, rows));
	}

	public void resetAllTexture() {
		for (BitmapTexture texture : mTextureCache.values()) {
			texture.unload();
		}
		mTextureCache.clear();
	}

	private BitmapTexture getTexture(final String path) {
		BitmapTexture texture = mTextureCache.get(path);
		if (texture == null) {
			final MultiSceneActivity activity = mActivity;
			texture = new BitmapTexture(new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return activity.getAssets().open("gfx/" + path);
				}
			});
			try {
				texture.load();
			} catch (IOException e) {
				// A missing or broken image is a fault of the build: it is not hidden.
				throw new UncheckedIOException("gfx/" + path, e);
			}
			mTextureCache.put(path, texture);
		}
		return texture;
	}
}
