package cn.zaldelor.animation;

import com.badlogic.gdx.graphics.CachedTexture;

/**Tile layer with an x-wise and an y-wise tile number.*/
final class TileLayer {
	/**Rows of this layer.*/
	short rows;
	/**Columns of this layer.*/
	short cols;
	/**Texture of this layer.*/
	CachedTexture texture;
	/**X offset of this layer.*/
	short offsetX;
	/**Y offset of this layer.*/
	short offsetY;
	/**Cells of this layer.*/
	short[][] cells;
	/**Owner of this layer.*/
	TileMap owner;	
} // TileLayer
