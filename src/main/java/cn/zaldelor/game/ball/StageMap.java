/*
 * Holds a sparse grid that starts at row 0, column 0 and grows one cell at a time through
 * expandGrid, within 3 rows of 6 columns. It reports per-row counts and sums from the packed cell
 * values. read and write share one stream layout, which also carries the enabled and completed
 * flags.
 */
package cn.zaldelor.game.ball;

import compat.util.ObjectMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Iterator;

/**
 * Rows keyed by row number, each mapping a column to a packed int. getCell and sumScores use
 * value >> 4 and countMarked tests value & 15; for example 0x21 gives 2 and counts as marked.
 */
public final class StageMap {

	private boolean enabled;

	private boolean completed;

	/**
	 * Maps Integer row numbers to ObjectMaps of Integer column to Integer packed value.
	 */
	private ObjectMap cells;

	public final ObjectMap getRow(int rowIndex) {
		return (ObjectMap) cells.get(rowIndex);
	}

	public final void read(DataInputStream input) {
		try {
			enabled = input.readBoolean();
			completed = input.readBoolean();
			// Layout: two flags, the row count, then for each row its cell count, that many column
			// and value int pairs, and finally its row number.
			int mapSize = input.readInt();

			// Existing rows are dropped first; if the stream fails midway, the exception is
			// printed and only the rows read so far remain.
			cells.clear();

			for (int row = 0; row < mapSize; row++) {
				ObjectMap rowMap = new ObjectMap();
				int innerMapSize = input.readInt();

				for (int inner = 0; inner < innerMapSize; inner++) {
					int key = input.readInt();
					int value = input.readInt();
					rowMap.put(key, value);

				}

				int rowNumber = input.readInt();
				cells.put(rowNumber, rowMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void setCell(int row, int col, int value) {
		ObjectMap rowMap = (ObjectMap) cells.get(row);
		// A row that does not exist yet is ignored, while a missing column in an existing row is
		// added.
		if (rowMap != null) {
			rowMap.put(Integer.valueOf(col), Integer.valueOf(value));
		}
	}

	public final void disable() {
		enabled = false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void expandGrid(int row, int col) {
		// Opens the cell after (row, col) with value 0 and never overwrites one that exists: (0,
		// 2) opens (0, 3), (0, 5) wraps to (1, 0), and (2, 5) adds nothing.
		if (col + 1 < 6) {
			ObjectMap rowMap = (ObjectMap) cells.get(row);
			if (rowMap != null && rowMap.get(col + 1) == null) {
				rowMap.put(col + 1, 0);
			}
		} else if (row + 1 < 3) {
			ObjectMap rowMap = (ObjectMap) cells.get(row + 1);
			// A missing next row is created holding only column 0.
			if (rowMap == null) {
				rowMap = new ObjectMap();
				rowMap.put(0, 0);
				cells.put(row + 1, rowMap);
			} else if (rowMap.get(0) == null) {
				rowMap.put(0, 0);
			}
		}
	}

	public final int getCell(int row, int col) {
		ObjectMap rowMap = (ObjectMap) cells.get(row);
		if (rowMap == null) {
			return -1;
		} else {
			Integer value = (Integer) rowMap.get(col);
			if (value == null) {
				return -1;
			} else {
				return value.intValue() >> 4;
			}
		}

	}

	public final int countMarked(int row) {
		int count = 0;
		ObjectMap rowMap = (ObjectMap) cells.get(row);

		if (rowMap != null) {
			Iterator keyIterator = rowMap.keySet().iterator();

			while (keyIterator.hasNext()) {
				Integer col = (Integer) keyIterator.next();
				Integer value = (Integer) rowMap.get(col);
				// Only values whose low 4 bits equal exactly 1 are counted, so 0x12 is not marked.
				if ((value.intValue() & 15) == 1) {
					count++;
				}
			}

			return count;
		} else {
			return 0;
		}
	}

	public final boolean isCellSet(int row, int col) {
		ObjectMap rowMap = (ObjectMap) cells.get(row);
		if (rowMap == null) {
			return false;
		} else {
			// Looks up col + 1, so this reports whether the cell after col has been opened, for
			// example by expandGrid.
			return rowMap.get(Integer.valueOf(col + 1)) != null;
		}
	}

	public final int sumScores(int row) {
		int count = 0;

		ObjectMap rowMap = (ObjectMap) cells.get(row);

		if (rowMap != null) {
			Iterator keyIterator = rowMap.keySet().iterator();

			while (keyIterator.hasNext()) {

				Integer col = (Integer) keyIterator.next();
				Integer value = (Integer) rowMap.get(col);
				count += value.intValue() >> 4;
			}

			return count;
		} else {
			return 0;
		}
	}

	public final void write(DataOutputStream output) {
		try {
			output.writeBoolean(enabled);
			output.writeBoolean(completed);
			// Exceptions here are rethrown unchecked, whereas read only prints them.
			output.writeInt(cells.size());

			Iterator rowKeyIterator = cells.keySet().iterator();
			while (rowKeyIterator.hasNext()) {
				Integer rowIndex = (Integer) rowKeyIterator.next();
				ObjectMap rowMap = (ObjectMap) cells.get(rowIndex);
				output.writeInt(rowMap.size());

				Iterator colKeyIterator = rowMap.keySet().iterator();
				while (colKeyIterator.hasNext()) {
					Integer colIndex = (Integer) colKeyIterator.next();
					output.writeInt(colIndex.intValue());
					Integer cellValue = (Integer) rowMap.get(colIndex);
					output.writeInt(cellValue.intValue());
				}

				output.writeInt(rowIndex.intValue());
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public StageMap() {
		cells = new ObjectMap();

		// Both loops run once, leaving a single row 0 whose column 0 holds 0.
		for (int row = 0; row <= 0; row++) {
			ObjectMap rowMap = new ObjectMap();

			for (int col = 0; col <= 0; col++) {
				rowMap.put(0, 0);
			}

			cells.put(0, rowMap);
		}

		enabled = true;
	}
}
