/*
 * Checks that KHashMap ignores null keys and null values on put, get, containsKey and remove.
 */
package com.calrovik.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KHashMapTest
{
	@Test
	void nullKeysAndValuesAreIgnored()
	{
		KHashMap map = new KHashMap();
		assertNull(map.put(null, "v"));
		assertNull(map.put("k", null));
		map.put("k", "v");
		assertEquals("v", map.get("k"));
		assertNull(map.get(null));
		assertFalse(map.containsKey(null));
		assertNull(map.remove(null));
		// Only the ("k", "v") entry was stored; both null puts left the map unchanged.
		assertEquals(1, map.size());
	}
}
