// Stand-in: a texture cache not in libGDX 1.11. The game loads its textures through a cache keyed
// by path that loads each file once and hands out counted holders; this is a small replacement.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each texture file once and hands out a {@link CachedTexture} for it; loading the same path
 * again adds a holder to the same Texture.
 */
public final class TextureCache {

	private static final Map<String, CachedTexture> cache = new HashMap<String, CachedTexture>();

	private TextureCache() {
	}

	/**
	 * @param path internal file path
	 * @param mipmap whether to build mipmaps on first load
	 * @return a holder of the path's texture; call {@link CachedTexture#release()} once per load
	 */
	public static CachedTexture load(String path, boolean mipmap) {
		CachedTexture cached = cache.get(path);
		if (cached == null) {
			cached = new CachedTexture(path, new Texture(Gdx.files.internal(path), mipmap));
			cache.put(path, cached);
		}
		cached.hold();
		return cached;
	}

	/** Called by the last release of a path. */
	static void forget(CachedTexture cached) {
		if (cache.get(cached.path) == cached) {
			cache.remove(cached.path);
		}
	}

}
