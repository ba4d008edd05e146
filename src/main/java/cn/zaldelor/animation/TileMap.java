/*
 * Reads a binary tile map from data/. The file holds a signed byte layer count, then for each
 * layer four shorts, a length-prefixed texture name and rows × cols short cells, then an optional
 * mask layer of byte cells. The map's width and height come from the last layer read, and any read
 * error prints the trace and makes load return null.
 */
package cn.zaldelor.animation;

import com.badlogic.gdx.graphics.TextureCache;

import java.io.DataInputStream;

/**
 * Tile Map data.
 */
public final class TileMap {
	/** Background tile map data, may more than one layer */
	private TileLayer layers[];
	/** Mask layer, only one layer */
	private MaskLayer overlay;
	/** Map width */
	private int width;
	/** Map height */
	private int height;
	
	/**
	 * Read tile map from a data file.
	 * @param name File name
	 * @return Tile map data
	 */
	public static TileMap load(String name) {
		DataInputStream in = null;
		TileMap tileMap;

		try {
			in = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + name).read());
			tileMap = new TileMap();
			// readByte is signed, so a count byte above 127 gives a negative size; the array
			// allocation then throws, and load returns null.
			int layerCount = in.readByte();
			tileMap.layers = new TileLayer[layerCount];
			for (int index = 0; index < layerCount; index++) {
				tileMap.layers[index] = new TileLayer();
				tileMap.layers[index].offsetX = in.readShort();
				tileMap.layers[index].offsetY = in.readShort();
				tileMap.layers[index].rows = in.readShort();
				tileMap.layers[index].cols = in.readShort();
				// Width pairs offsetY with cols and height pairs offsetX with rows. For example,
				// offsetY 32 and cols 20 give a width of 640.
				tileMap.width = tileMap.layers[index].offsetY * tileMap.layers[index].cols;
				tileMap.height = tileMap.layers[index].offsetX * tileMap.layers[index].rows;
				byte nameBuf[] = new byte[in.readUnsignedByte()];
				in.read(nameBuf, 0, nameBuf.length);
				String textureName = new String(nameBuf, 0, nameBuf.length);
				tileMap.layers[index].texture = TextureCache.load("data/" + textureName, false);
				tileMap.layers[index].cells = new short[tileMap.layers[index].rows][tileMap.layers[index].cols];
				for (int row = 0; row < tileMap.layers[index].rows; row++) {
					for (int col = 0; col < tileMap.layers[index].cols; col++) {
						tileMap.layers[index].cells[row][col] = in.readShort();
					}
				}
				tileMap.layers[index].owner = tileMap;
			}
			// A true flag means a mask layer follows with the same four-short header, no texture
			// and one byte per cell; its size then overrides width and height.
			if (in.readBoolean()) {
				tileMap.overlay = new MaskLayer();
				tileMap.overlay.offsetX = in.readShort();
				tileMap.overlay.offsetY = in.readShort();
				tileMap.overlay.rows = in.readShort();
				tileMap.overlay.cols = in.readShort();
				tileMap.width = tileMap.overlay.cols * tileMap.overlay.offsetY;
				tileMap.height = tileMap.overlay.rows * tileMap.overlay.offsetX;
				tileMap.overlay.cells = new byte[tileMap.overlay.rows][tileMap.overlay.cols];
				for (int row = 0; row < tileMap.overlay.rows; row++) {
					for (int col = 0; col < tileMap.overlay.cols; col++) {
						tileMap.overlay.cells[row][col] = in.readByte();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}

		return tileMap;
	}
} // TileMap
