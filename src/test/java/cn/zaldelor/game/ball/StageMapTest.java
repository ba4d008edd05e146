/*
 * Exercises StageMap without the rest of the game. A fresh map opens only cell (0, 0), and
 * expandGrid marks a level passed and opens the next one. Write followed by read into a new map
 * must keep the scores and the enabled flag.
 */
package cn.zaldelor.game.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Progress: which levels are open, their best scores, and the saved form. */
public class StageMapTest {

	@Test
	public void passingALevelOpensTheNextOneThenTheNextChapter() {
		StageMap map = new StageMap();
		assertEquals(0, map.getCell(0, 0));
		assertEquals(-1, map.getCell(0, 1));
		assertFalse(map.isCellSet(0, 0));

		// Passing (0, 0) sets it and turns (0, 1) from -1 into 0, an open level with no score.
		map.expandGrid(0, 0);
		assertTrue(map.isCellSet(0, 0));
		assertEquals(0, map.getCell(0, 1));

		assertNull(map.getRow(1));
		// Passing index 5, the last level of chapter 0, creates row 1 with its first cell open.
		map.expandGrid(0, 5);
		assertEquals(0, map.getCell(1, 0));

		// Passing the last level of chapter index 2 adds no row 3.
		map.expandGrid(2, 5);
		assertNull(map.getRow(3));
	}

	@Test
	public void bestScoresAndThePaidFlagSurviveSavingAndLoading() throws Exception {
		StageMap map = new StageMap();
		map.expandGrid(0, 0);
		// The stored value is (1234 << 4) | 2 = 19746. After the round trip getCell reports 1234,
		// so the low four bits are not part of the score.
		map.setCell(0, 1, (1234 << 4) | 2);
		map.setCell(5, 0, 99);
		map.disable();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		map.write(new DataOutputStream(bytes));
		StageMap loaded = new StageMap();
		loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertEquals(1234, loaded.getCell(0, 1));
		assertEquals(0, loaded.getCell(0, 0));
		assertNull(loaded.getRow(5));
		assertFalse(loaded.isEnabled());
		// 0 from (0, 0) plus 1234 from (0, 1).
		assertEquals(1234, loaded.sumScores(0));
	}
}
