/*
 * Checks KStringTools' path, number, array and sorting helpers, and KTimeTools' time parsing and
 * formatting.
 */
package com.calrovik.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KStringToolsTest {

	@Test
	void pathsAreNormalisedAndSplit() {
		// Backslashes become slashes, doubled separators collapse and a trailing one is dropped;
		// "/" alone is kept.
		assertEquals("C:/Windows/system32", KStringTools.parsePath("C:\\Windows\\\\system32\\"));
		assertEquals("/", KStringTools.parsePath("/"));
		// The parent of a drive's entry is the drive letter, of a top-level entry "/", and of "/"
		// the empty string.
		assertEquals("C:", KStringTools.getParentPath("C:\\Windows"));
		assertEquals("/", KStringTools.getParentPath("/publicfile"));
		assertEquals("", KStringTools.getParentPath("/"));
		assertEquals("a.b.TXT", KStringTools.getName("D:\\docs\\a.b.TXT"));
		assertEquals("TXT", KStringTools.getFileExt("/docs/a.b.TXT"));
		// A dot in a folder name is not taken as an extension.
		assertEquals("", KStringTools.getFileExt("/docs.d/readme"));
	}

	@Test
	void numbersParseOrGiveZero() {
		// Surrounding spaces are trimmed; null and non-numeric text give 0.
		assertEquals(8080, KStringTools.toInt(" 8080 "));
		assertEquals(0, KStringTools.toInt(null));
		assertEquals(0, KStringTools.toInt("80a"));
		assertEquals(5000000000L, KStringTools.toLong("5000000000"));
		assertFalse(KStringTools.isInt("1.5"));
	}

	@Test
	void arraysAreJoinedClearedAndSorted() {
		String[] a = KStringTools.stringsAppend(null, "x");
		a = KStringTools.stringsAdd(a, new String[] { "", null, "y", "x" });
		// a is ["x", "", null, "y", "x"]; clearing drops the empty and null entries, and with true
		// also drops later duplicates.
		assertArrayEquals(new String[] { "x", "y", "x" }, KStringTools.stringsClear(a));
		assertArrayEquals(new String[] { "x", "y" }, KStringTools.stringsClear(a, true));
		// When nothing is left after clearing, the result is null, not an empty array.
		assertNull(KStringTools.stringsClear(new String[] { "" }));
		assertEquals(2, KStringTools.stringsAdd(null, new String[][] { { "1" }, { "2" } }).length);
		assertEquals("s1,s2", KStringTools.strings2string(new String[] { "s1", "s2" }));
		// Runs of digits compare as numbers, so 2 sorts before 10.
		assertArrayEquals(new String[] { "file2.txt", "file10.txt" }, KStringTools.sortName(new String[] { "file10.txt", "file2.txt" }));
		String id = KStringTools.getRandomId();
		// The id must contain at least one letter.
		assertNotEquals(id.toLowerCase(), id.toUpperCase());
	}

	@Test
	void timesRoundTrip() throws Exception {
		long t = KTimeTools.String2Long("2012-03-04 05:06:07");
		assertEquals("2012-03-04 05:06:07", KTimeTools.Long2String(t));
		// Without seconds the time is 7 s, that is 7000 ms, earlier than 05:06:07.
		assertEquals(t - 7000, KTimeTools.String2Long("2012-03-04 05:06", "yyyy-MM-dd HH:mm"));
		// parseTime cuts off the seconds.
		assertEquals("2012-03-04 05:06", KTimeTools.parseTime(KTimeTools.Long2String(t)));
	}
}
