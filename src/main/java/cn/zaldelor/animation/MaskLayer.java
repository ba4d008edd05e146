package cn.zaldelor.animation;

/**Mask layer of a tile map, one byte per cell.*/
final class MaskLayer {
	/**Rows of this layer.*/
	short rows;
	/**Columns of this layer.*/
	short cols;
	/**X offset of this layer.*/
	short offsetX;
	/**Y offset of this layer.*/
	short offsetY;
	/**Cells of this layer.*/
	byte[][] cells;	
} // MaskLayer
