package cn.zaldelor.animation;

import compat.util.ObjectMap;

import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.DataInputStream;
import java.util.Collection;

/**
 * Sprite sheet data, sprite sheet provides image frames for animation object.
 * @see Animation
 */
public final class SpriteSheet {
	/**
	 * Sprite sheet data cache for each different file.<br>
	 * If want to load same data file more than once,<br>
	 * actually data haven't been load from file system twice.
	 */
	private final static ObjectMap cache = new ObjectMap();
	/** Image data */
	private CachedTexture texture;
	/** Graphics resources disposed on release */
	private Texture[] layers;
	/** Sprite sheet frame count */
	private short frameCount;
	/** Source X position for each frame */
	private short srcX[];
	/** Source Y position for each frame */
	private short srcY[];
	/** Each frame width */
	private short widths[];
	/** Each frame height */
	private short heights[];
	/** For counting reference, should call {@code load} before using */
	private int refCount;
	/** File name for recycle */
	private String name;
	
	/**
	 * Package-private; outside code gets instances only through load, so every sheet is cached and
	 * reference counted.
	 */
	SpriteSheet() {
		
	}
	
	/**
	 * Load sprite sheet data given file name.
	 * @param name File name
	 * @return Sprite sheet data
	 */
	public static SpriteSheet load(String name) {
		DataInputStream in = null;
		SpriteSheet spriteSheet;
		// A cache hit returns the shared instance and adds one reference; each load must be
		// matched by one release.
		spriteSheet = (SpriteSheet) cache.get(name);
		if (spriteSheet != null) {
			spriteSheet.refCount++;
			return spriteSheet;
		}

		try {
			in = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + name).read());
			// skip header
			in.readByte();
			in.readByte();
			// The texture name length is one unsigned byte, so names are at most 255 bytes.
			byte nameBuf[] = new byte[in.readUnsignedByte()];
			in.read(nameBuf, 0, nameBuf.length);
			String textureName = new String(nameBuf, 0, nameBuf.length);
			spriteSheet = new SpriteSheet();
			// The four arrays are parallel: entry i of srcX, srcY, widths and heights together
			// describe frame i.
			spriteSheet.frameCount = in.readShort();
			spriteSheet.srcX = new short[spriteSheet.frameCount];
			spriteSheet.srcY = new short[spriteSheet.frameCount];
			spriteSheet.widths = new short[spriteSheet.frameCount];
			spriteSheet.heights = new short[spriteSheet.frameCount];
			for (int i = 0; i < spriteSheet.frameCount; i++) {
				spriteSheet.srcX[i] = in.readShort();
				spriteSheet.srcY[i] = in.readShort();
				spriteSheet.widths[i] = in.readShort();
				spriteSheet.heights[i] = in.readShort();
			}
			// These two trailing fields are read only to advance the stream.
			in.readUnsignedByte(); // unused
			in.readInt(); // unused
			
			spriteSheet.texture = TextureCache.load("data/" + textureName, true);
			// The sheet is cached only after the texture loads, so a failed load leaves nothing in
			// the cache and the count starts at 1 for the first caller.
			spriteSheet.refCount++;
			spriteSheet.name = name;
			cache.put(name, spriteSheet);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or texture failure returns null, so callers must check the result.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}

		return spriteSheet;
	}
	
	/**
	 * Clear all cached sprite sheets.
	 */
	public static void clearAll() {
		// This disposes every texture whatever its reference count. Sheets still held elsewhere
		// keep their frame arrays but lose their texture.
		java.util.Iterator<SpriteSheet> spriteSheets = ((Collection<SpriteSheet>) cache.values()).iterator();
		while (spriteSheets.hasNext()) {
			SpriteSheet spriteSheet = spriteSheets.next();
			if (spriteSheet.texture != null) {
				spriteSheet.texture.release();
				spriteSheet.texture = null;
			}
		}
		cache.clear();
	}
	
	public final int getWidth(int index) {
		// The index is not range checked, and the frame arrays are null once the last reference is
		// released.
		return widths[index];
	}

	/**
	 * Release sprite sheet data, sprite sheet won't be released<br>
	 * until reference counting equals 0.
	 */
	public final void release() {
		// Only the release that reaches exactly 0 frees anything. Further calls push the count
		// below zero and free nothing.
		refCount--;
		if (refCount == 0) {
			if (texture != null) {
				texture.release();
				texture = null;
			}
			for (int i = 0; i < frameCount; i++) {
				widths = null;
				heights = null;
				srcX = null;
				srcY = null;
			}
			// Once the entry is removed, the next load of this name reads the file again.
			cache.remove(name);
			if (layers != null) {
				for (int i = 0; i < layers.length; i++) {
					layers[i].dispose();
				}
				layers = null;
			}
		}
	}
	
	/**Draws a mirrored, rotated sprite frame.*/
	final void drawOriented(SpriteBatch batch, float x, float y, float ScaleX, float ScaleY, int index, int direction) {
		// Each direction picks a rotation (0, 90, 180 or 270) and flip flags, with origin 0,0. x
		// and y shift by the scaled size to keep the frame in place, e.g. case 6 with height 16
		// and ScaleX 2 moves x by 32. Other direction values draw nothing.
		float width = widths[index];
        float height = heights[index];
		switch (direction) {
		case 0:
			batch.draw(texture.getTexture(), x, y - height * ScaleY, 0, 0, 
					width, height, ScaleX, ScaleY, 0, 
					srcX[index], srcY[index], 
					widths[index], heights[index], false, false);
			break;
		case 6:
			batch.draw(texture.getTexture(), x + height * ScaleX, y, 0, 0, 
					width, height, ScaleX, ScaleY, 90, 
					srcX[index], srcY[index], 
					widths[index], heights[index], false, false);
			break;
		case 3:
			batch.draw(texture.getTexture(), x, y + height * ScaleY, 0, 0, 
					width, height, ScaleX, ScaleY, 180, 
					srcX[index], srcY[index], 
					widths[index], heights[index], false, false);
			break;
		case 5:
			batch.draw(texture.getTexture(), x - height * ScaleX, y, 0, 0, 
					width, height, ScaleX, ScaleY, 270, 
					srcX[index], srcY[index], 
					widths[index], heights[index], false, false);
			break;
		case 4:
			batch.draw(texture.getTexture(), x + height * ScaleX, y - width * ScaleY, 0, 0, 
					width, height, ScaleX, ScaleY, 90, 
					srcX[index], srcY[index], 
					widths[index], heights[index], true, false);
			break;
		case 2:
			batch.draw(texture.getTexture(), x - width * ScaleX, y - height * ScaleY, 0, 0, 
					width, height, ScaleX, ScaleY, 0, 
					srcX[index], srcY[index], 
					widths[index], heights[index], true, false);
			break;
		case 7:
			batch.draw(texture.getTexture(), x, y, 0, 0, 
					width, height, ScaleX, ScaleY, 90, 
					srcX[index], srcY[index], 
					widths[index], heights[index], false, true);
			break;
		case 1:
			batch.draw(texture.getTexture(), x, y, 0, 0, 
					width, height, ScaleX, ScaleY, 0, 
					srcX[index], srcY[index], 
					widths[index], heights[index], false, true);
			break;
		} // switch
	}
	
	/**Draw a frame of sprite sheet.*/
	public final void drawAt(SpriteBatch batch, int index, float x, float y) {
		drawScaledAt(batch, index, x, y, 1.0f, 1.0f);
	} // drawAt
	
	/**Draw a scaled frame of sprite sheet.*/
	public final void drawScaledAt(SpriteBatch batch, int index, float x, float y, float ScaleX, float ScaleY) {
		// Half the frame size goes in the origin slots, e.g. 8 and 12 for a 16x24 frame, where
		// drawOriented passes 0,0.
		batch.draw(texture.getTexture(), x, y, widths[index] / 2.0f, heights[index] / 2.0f, widths[index], heights[index],
				ScaleX, ScaleY, 0, srcX[index], srcY[index], widths[index], heights[index], false, false);
	} // drawScaledAt
	
	/**Draw a region of a frame of sprite sheet.*/
	final void drawRegion(SpriteBatch batch, int index, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        // The caller's width and height set the drawn size, but the source rectangle is always the
        // whole frame.
        batch.draw(texture.getTexture(), x, y, originX, originY, width, height, scaleX, scaleY, rotation, srcX[index], srcY[index], widths[index], heights[index], false, false);
	} // drawRegion
	
	public final int getHeight(int index) {
		return heights[index];
	}
} // SpriteSheet
