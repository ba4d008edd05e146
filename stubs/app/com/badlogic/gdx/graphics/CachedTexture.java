// Stand-in: a texture cache not in libGDX 1.11. This is the counted holder the cache
// (TextureCache) hands out for one path.
package com.badlogic.gdx.graphics;

/**
 * A cached texture shared by its holders; the Texture is disposed when the last holder releases it.
 */
public final class CachedTexture {

	final String path;

	private final Texture texture;

	private int holders;

	CachedTexture(String path, Texture texture) {
		this.path = path;
		this.texture = texture;
	}

	void hold() {
		holders++;
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * Drops one holder. When none is left the Texture is disposed and the cache forgets the path.
	 */
	public void release() {
		if (holders <= 0) {
			return;
		}
		holders--;
		if (holders == 0) {
			TextureCache.forget(this);
			texture.dispose();
		}
	}

}
